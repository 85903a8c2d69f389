/*
 * Runs a web-based authorization flow in a WebView and hands the resulting token back to the
 * calling activity. onCreate reads the provider settings from the intent extras, builds the
 * authorization URL from them and loads it. The WebViewClient then watches every page start. Once
 * a URL beginning with callback_uri starts loading, its fragment is split into name=value pairs.
 * If access_token is non-empty, the token, expires_in, uid and the current time go back in a
 * RESULT_OK intent and the activity finishes. The counter qq_show_url_num and the flags isDo and
 * isLoaded are shared across these callbacks.
 */
package com.vallavex.hangjia.thirdpartylogin;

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

import com.vallavex.hangjia.activity.more.Login;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OAuthActivity extends Activity {

	private static final String TAG = "OAuthActivity";

	// 第三方传入参数
	private String oauth_uri, callback_uri;

	// 授权页面地址参数
	private String client_id;
	private String response_type;
	private String redirect_uri;
	private String display;
	private String scope;

	private String oauth_url;

	// 网页界面
	private WebView wv;

	/**
	 * Counts page starts whose URL contains the show-page address; onPageStarted compares it with
	 * 3.
	 */
	private int qq_show_url_num = 0;

	/**
	 * Set once the switch to loginUrl has happened, so that switch runs at most once per activity.
	 */
	private boolean isDo = false;

	// QQ登录页面地址
	private final String loginUrl = "http://openapi.qzone.qq.com/oauth/show?which=Login&"
			+ "display=mobile&"
			+ "which=ConfirmPage&"
			+ "display=mobile&"
			+ "client_id=YOUR_QQ_APP_ID&"
			+ "response_type=token&"
			+ "redirect_uri=http%3A%2F%2Fpassport.sample-site.example%2FqzoneLogin.do%3Fmethod%3Dcallback&"
			+ "display=mobile&src=1";

	/**
	 * Becomes true at the first callback URL, so later page starts are not parsed again, even if
	 * no token was found there.
	 */
	private boolean isLoaded;

	// 页面布局
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		F.out("OAuthActivity");
		isLoaded = false;

		// Expects the extras to carry these keys; Bundle.getString returns null for any key that
		// is absent.
		Bundle b = this.getIntent().getExtras();

		this.client_id = b.getString("client_id");
		this.response_type = b.getString("response_type");
		this.redirect_uri = b.getString("redirect_uri");
		this.display = b.getString("display");
		this.oauth_uri = b.getString("oauth_uri");
		this.callback_uri = b.getString("callback_uri");
		this.scope = b.getString("scope");

		wv = new WebView(this);
		setWebView(wv);

		KeyAndValueParameters kavp = new KeyAndValueParameters();// 授权地址的参数
		kavp.add("client_id", this.client_id);
		kavp.add("response_type", this.response_type);
		kavp.add("redirect_uri", this.redirect_uri);
		kavp.add("display", this.display);
		// scope is optional: a null or empty value leaves it out of the URL.
		if (!TextUtils.isEmpty(scope)) {
			kavp.add("scope", this.scope);
		}
		this.oauth_url = Tools.encodeUrl(this.oauth_uri, kavp);
		wv.loadUrl(oauth_url);// 设置要加载的url
		setContentView(wv);// 设置webview
	}

	public void setWebView(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Uses a cached copy whenever one exists, even an expired one, and goes to the network
		// only otherwise.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先使用本地缓存

		webView.setWebViewClient(new WebViewClient() {

			// 当网页在此WebView中打开的时候拦截
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the part before '#' is logged, so fragment values such as the token stay
				// out of the log.
				F.out("授权界面url====" + url.split("#")[0]);
				// Returning true for every URL means the WebView never navigates on its own; other
				// URLs are loaded here explicitly, while one containing #access_token is not
				// loaded at all.
				if (!url.contains("#access_token")) {
					view.loadUrl(url);
				}
				return true;
			}

			// 当网页被在该WebView中打开后的回调－－网页开始加载
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				F.out("开始url====" + url.split("#")[0]);

				// 统计QQ授权页面的加载次数
				if (url
						.contains("http://openapi.qzone.qq.com/oauth/show")) {
					qq_show_url_num++;
				}
				F.out("show请求次数==" + qq_show_url_num);

				// On the third start of the show page the flow switches once to loginUrl; that
				// call skips all callback handling and the super call below.
				if ((!isDo) && qq_show_url_num >= 3) {
					wv.loadUrl(loginUrl);
					isDo = true;
				} else {

					// These error URLs close the activity without setting a result, so the caller
					// gets RESULT_CANCELED.
					if (url.contains("error_code=21330")
							|| url.equals("http://graph.renren.com/oauth/login_success.html#error=login_denied&error_description=The+end-user+denied+logon.")) {
						OAuthActivity.this.finish();
					}

					if (!isLoaded) {
						if (url.startsWith(callback_uri)) {
							isLoaded = true;
							F.out("开始成功url=====" + url.split("#")[0]);

							String access_token = "", expires_in = "", uid = "";
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							// The values follow '#' as name=value pairs joined by '&'. A URL without
							// '#' carries no values, and a pair may have an empty value.
							String[] strs = url.split("#");
							String[] parameters = strs.length > 1 ? strs[1].split("&") : new String[0];
							for (int i = 0; i < parameters.length; i++) {
								// The limit of 2 keeps any further '=' inside the value, e.g.
								// 'a=b=c' gives name 'a' and value 'b=c'.
								String[] nvs = parameters[i].split("=", 2);
								NameValuePair nv = new BasicNameValuePair(
										nvs[0], nvs[1]);
								params.add(nv);
								if (nvs[0].equals("access_token")) {
									access_token = nvs[1];
									F.out("access_token======received");
								} else if (nvs[0].equals("expires_in")) {
									expires_in = nvs[1];
									F.out("expires_in======" + nvs[1]);
								} else if (nvs[0].equals("uid")) {
									uid = nvs[1];
									F.out("uid======" + nvs[1]);
								} else if (nvs[0].equals("scope")) {
									// Overwrites the scope field with the value returned by the
									// provider.
									scope = nvs[1];
									F.out(scope);
								}
							}

							// Without a non-empty token the activity stays open, and because
							// isLoaded is now true, no later callback URL is tried.
							if (!TextUtils.isEmpty(access_token)) {
								Intent intent = new Intent(OAuthActivity.this,
										Login.class);
								intent.putExtra("access_token", access_token);
								intent.putExtra("expires_in", expires_in);
								intent.putExtra("uid", uid);
								// Stored in milliseconds; ThirdPartyDBManager treats
								// access_token_time as milliseconds and divides the elapsed time
								// by 1000 before comparing it with the lifetime.
								intent.putExtra("access_token_time",
										System.currentTimeMillis());
								OAuthActivity.this.setResult(
										android.app.Activity.RESULT_OK, intent);
								OAuthActivity.this.finish();
							}
						}
					}
					super.onPageStarted(view, url, favicon);
				}

			}

			// 当网页被在该WebView中打开后的回调－－网页加载完毕
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				// Cancelling means a page with a certificate error is not loaded.
				handler.cancel();
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {
			// 当网页被在该WebView中打开后的回调－－网页加载进度改变
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

			}
		});
	}

	// 关闭界面，关闭浏览器
	@Override
	protected void onDestroy() {
		// Clears the cache, disk files included, before destroying the WebView, so pages cached
		// during this flow do not persist.
		wv.clearCache(true);
		wv.destroy();
		super.onDestroy();
	}
}
