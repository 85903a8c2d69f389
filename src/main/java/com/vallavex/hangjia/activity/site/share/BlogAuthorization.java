/*
 * Runs a browser-based authorization flow in a full-screen WebView. It builds a request URL from
 * intent extras, loads it, and checks each page start for the callback URI. On the first callback,
 * it reads the URL fragment's name=value pairs. If an access token is among them, it returns the
 * token data and the receipt time as the activity result and finishes. Two specific denial URLs
 * close the activity with no result set.
 */
package com.vallavex.hangjia.activity.site.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallavex.hangjia.thirdpartylogin.F;
import com.vallavex.hangjia.thirdpartylogin.KeyAndValueParameters;
import com.vallavex.hangjia.thirdpartylogin.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BlogAuthorization extends Activity{
	private static final String TAG = "BlogAuthorization";
	private WebView wv;
	private String client_id;
	private String response_type;
	private String redirect_uri;
	private String display;
	private String callback_uri;
	private String oauth_uri;
	/**
	 * Starts false and turns true at the first page whose URL starts with callback_uri. Later
	 * callback pages are then ignored, even if the first one held no token.
	 */
	private boolean isLoaded;
	/**
	 * Read from the extras and sent in the request, then overwritten if the callback fragment
	 * carries a scope pair.
	 */
	private String scope;
	/**
	 * openid, openkey and user_id stay null unless the fragment has them, and are then put into
	 * the result as null.
	 */
	private String openid;
	private String openkey;
	private String user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		F.out(TAG);
		isLoaded = false;
		// Bundle.getString returns null for any key the intent did not supply.
		Bundle bundle = getIntent().getExtras();
		client_id = bundle.getString("client_id");
		response_type = bundle.getString("response_type");
		redirect_uri = bundle.getString("redirect_uri");
		display = bundle.getString("display");
		oauth_uri = bundle.getString("oauth_uri");
		callback_uri = bundle.getString("callback_uri");
		scope = bundle.getString("scope");
		// The view is configured before loading so that its client sees the very first page start.
		wv = new WebView(this);
		setWebView(wv);
		KeyAndValueParameters parameters = new KeyAndValueParameters();
		parameters.add("client_id", client_id);
		parameters.add("response_type", response_type);
		parameters.add("redirect_uri", redirect_uri);
		parameters.add("display", display);
		parameters.add("scope", scope);
		
		// The URL is built from oauth_uri and the five pairs added just above.
		String url = Tools.encodeUrl(oauth_uri, parameters);
		wv.loadUrl(url);
		setContentView(wv);
	}

	public void setWebView(WebView webview) {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setLoadsImagesAutomatically(true);
		webview.getSettings().setPluginsEnabled(true);
		webview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in this same view and returning true keeps every redirect inside
				// it, so onPageStarted sees the callback.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				F.out("isLoaded====" + isLoaded);
				F.out("url******" + url);
				if (url.contains("error_code=21330")
						|| url
								.equals("http://graph.renren.com/oauth/login_success.html#error=login_denied&error_description=The+end-user+denied+logon.")) {
					
					// finish() does not end this method; the callback check below still runs for
					// the same URL.
					finish();
				}
				if (!isLoaded && url.startsWith(callback_uri)) {
					isLoaded = true;
					F.out("onPageStarted=====" + url);
					String access_token = "";
					String expires_in = "";
					String uid = "";
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					// the token data comes in the URL fragment; a callback without one carries none
					String str = url.contains("#") ? url.split("#", -1)[1] : "";
					// For example, "access_token=abc&expires_in=3600&uid=7" sets the three locals
					// to "abc", "3600" and "7". A part "a=b=c" splits into three elements, and
					// only "b" is used as the value.
					String[] results = str.split("&");
					for (int i = 0; i < results.length; i++) {
						// an empty value is kept as ""; a part with no value at all is skipped
						String[] temp = results[i].split("=", -1);
						if (temp.length < 2) {
							continue;
						}
						BasicNameValuePair n_v = new BasicNameValuePair(
								temp[0], temp[1]);
						nvps.add(n_v);
						if (temp[0].equals("access_token")) {
							access_token = temp[1];
							F.out("access_token======" + temp[1]);
						} else if (temp[0].equals("expires_in")) {
							expires_in = temp[1];
							F.out("expires_in======" + temp[1]);
						} else if (temp[0].equals("uid")) {
							uid = temp[1];
							F.out("uid======" + temp[1]);
						}
else if (temp[0].equals("scope")) {
							scope = temp[1];
							F.out("scope" + scope);
						} else if (temp[0].equals("openid")) {
							openid = temp[1];
							F.out("openidwb" + openid);
						} else if (temp[0].equals("openkey")) {
							openkey = temp[1];
							F.out("openkeywb" + openkey);
						} else if (temp[0].equals("user_id")) {
							user_id = temp[1];
							F.out("userid" + user_id);
						}
					}

					// Without a token, no result is set and the page stays open, and isLoaded
					// blocks any second parse.
					if (!TextUtils.isEmpty(access_token)) {
						Intent intent = new Intent(BlogAuthorization.this,
								MBlogSettingActivity.class);
						intent.putExtra("access_token", access_token);
						intent.putExtra("expires_in", expires_in);
						intent.putExtra("uid", uid);
						// The receipt time in milliseconds is given next to expires_in, since
						// expires_in is relative.
						intent.putExtra("access_token_time", System
								.currentTimeMillis());
						intent.putExtra("openid", openid);
						intent.putExtra("openkey", openkey);
						intent.putExtra("id", user_id);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view,
					final SslErrorHandler handler, SslError error) {
				// Cancelling stops the load on any certificate error, so that page is never shown.
				handler.cancel();
			}

		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Clearing the cache with true also removes its disk files. It must come before destroy(),
		// after which the view cannot be used.
		wv.clearCache(true);
		wv.destroy();
		super.onDestroy();
	}

}
