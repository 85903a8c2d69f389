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

public class OAuthActivity extends Activity{
	private static final String TAG = "OAuthActivity";
	
	private final String loginUrl="http://openapi.qzone.qq.com/oauth/show?which=Login&display=mobile&which=ConfirmPage&display=mobile&client_id=207815&response_type=token&redirect_uri=http%3A%2F%2Fpassport.vallavex.com%2FqzoneLogin.do%3Fmethod%3Dcallback&display=mobile&src=1";
	private String oauth_url;
	private WebView wv;
	private boolean isLoaded;
	
	private String client_id;
	private String response_type;
	private String redirect_uri;
	private String display;
	private String scope;
	private String oauth_uri;
	private String callback_uri;
	
	//控制qq重新加载url的次数
	private int qq_show_url_num=0;
	private boolean isDo=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		F.out(TAG);
		
		isLoaded=false;
		Bundle b=getIntent().getExtras();
		client_id=b.getString("client_id");
		response_type=b.getString("response_type");
		redirect_uri=b.getString("redirect_uri");
		display=b.getString("display");
		oauth_uri=b.getString("oauth_uri");
		callback_uri=b.getString("callback_uri");
		scope=b.getString("scope");
		
		wv=new WebView(this);
		setWebView(wv);
		KeyAndValueParameters params=new KeyAndValueParameters();
		params.add("client_id",client_id);
		params.add("response_type", response_type);
		params.add("redirect_uri",redirect_uri);
		params.add("display", display);
		
		if(!TextUtils.isEmpty(scope))
		{
		params.add("scope", scope);
		}
		
		oauth_url=Tools.encodeUrl(oauth_uri, params);
		wv.loadUrl(oauth_url);
		
		setContentView(wv);
	}
	
	public void setWebView(WebView wv)
	{
		 wv.getSettings().setJavaScriptEnabled(true);
	     wv.getSettings().setLoadsImagesAutomatically(true);
	     wv.getSettings().setPluginsEnabled(true);
	     wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	     wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	     
	     wv.setWebViewClient(new WebViewClient()
 		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				F.out("授权界面url===="+url);
				if(!url.contains("#access_token"))
					view.loadUrl(url);
				
				//设置返回true 框架为不执行自己的加载url方法，直接由WebViewClient处理
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				F.out("开始url====" + url);
				if(url.contains("http://openapi.qzone.qq.com/oauth/show"))
				{
					qq_show_url_num++;
				}
				F.out("show请求次数=="+qq_show_url_num);
				if(!isDo && qq_show_url_num >= 3)
				{
					OAuthActivity.this.wv.loadUrl(loginUrl);
					isDo = true;
				}
				else
				{
					//用户取消授权时结束界面
					if (url.contains("error_code=21330")
							|| url.equals("http://graph.renren.com/oauth/login_success.html#error=login_denied&error_description=The+end-user+denied+logon.")) 
					{
						finish();
					}			
					//用户登录成功，回调地址生成
					if (!isLoaded && url.startsWith(callback_uri)) 
					{
						isLoaded = true;
						F.out("开始成功url=====" + url);
						String access_token="";
						String expires_in="";
						String uid="";

						//获取url所带参数	
						
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						String array[]=url.split("#");
						array=array[1].split("&");
						for(int i=0;i<array.length;i++)
						{
							//把字符串还原成参数
							String tt[]=array[i].split("=");
							BasicNameValuePair bnvp=new BasicNameValuePair(tt[0],tt[1]);
							params.add(bnvp);
							
							if(tt[0].equals("access_token"))
							{
								access_token=tt[1];
								F.out("access_token======"+tt[1]);
							}
							else if(tt[0].equals("expires_in"))
							{
								expires_in=tt[1];
								F.out("expires_in======"+tt[1]);
							}
							else if(tt[0].equals("uid"))
							{
								uid=tt[1];
								F.out("uid======"+tt[1]);
							}
							else if(tt[0].equals("scope"))
							{
								scope=tt[1];
								F.out(scope);
							}
						}
						
						//当access_token不为空，才成功登录
						if(!TextUtils.isEmpty(access_token))
						{
							Intent it = new Intent(OAuthActivity.this, Login.class);
							it.putExtra("access_token", access_token);
							it.putExtra("expires_in", expires_in);
							it.putExtra("uid", uid);
							it.putExtra("access_token_time", System.currentTimeMillis());
							
							setResult(RESULT_OK, it);
							finish();
						}
					}
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) 
			{
				//当网址来自https，且当前的手机没有可信任的证明，则不加载网页
				handler.cancel();
			}

		});
	     
   wv.setWebChromeClient(new WebChromeClient()
	     {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
	     });
	}
	
	@Override
	protected void onDestroy() {
		wv.clearCache(true);//清cache
		wv.destroy();
		super.onDestroy();
	}
}
