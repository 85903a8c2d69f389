/*
 * Publishes a text post to the Tencent Weibo open API on a background thread and reports the
 * outcome to a Handler. run() picks the endpoint by whether imgurl is empty: t/add with only the
 * text, or t/add_pic_url with the same parameters plus pic_url. Both branches pass the raw
 * response to resultHandlMethod, which sends message what 0 on success or 1 otherwise, each
 * carrying obj.getName() so the receiver can tell which platform answered.
 */
package com.vallavex.hangjia.activity.site.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.vallavex.hangjia.thirdpartylogin.F;
import com.vallavex.hangjia.thirdpartylogin.Http;
import com.vallavex.hangjia.thirdpartylogin.ThirdPartySendObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentAddThread extends Thread {

	/**
	 * Post text, sent as the content parameter in both branches.
	 */
	private String mPlatformMessage;
	private Context context;
	private ThirdPartySendObject obj;
	private String imgurl;
	private Handler handler;
	private String openid;

	

	public TencentAddThread(final String message, final Context context,
			final ThirdPartySendObject obj, final String imgurl,
			final Handler handler, final String openid) {

		this.mPlatformMessage = message;
		this.context = context;
		this.obj = obj;
		this.imgurl = imgurl;
		this.handler = handler;
		this.openid = openid;

	}

	@Override
	public void run() {
		// Built fresh on each run; both branches add the same eight OAuth and content fields in
		// the same order.
		List<NameValuePair> mparams = new ArrayList<NameValuePair>();
		// 没有图片
		if (TextUtils.isEmpty(imgurl)) {

			mparams.add(new BasicNameValuePair("access_token", obj.getAccess_token()));
			mparams.add(new BasicNameValuePair("oauth_consumer_key", "YOUR_TENCENT_APP_KEY"));
			mparams.add(new BasicNameValuePair("openid", obj.getUid()));
			mparams.add(new BasicNameValuePair("clientip", getClentIp.GetHostIp()));
			mparams.add(new BasicNameValuePair("oauth_version", "2.a"));
			mparams.add(new BasicNameValuePair("scope", "all"));
			mparams.add(new BasicNameValuePair("format", "json"));
			mparams.add(new BasicNameValuePair("content", mPlatformMessage));
			
			F.out("obj.getUid()***"+obj.getUid());
			
			// Synchronous call: the response body comes back as the return value and is handed
			// straight on for parsing.
			String result = Http.http_post_only_text(context, "https://open.t.qq.com/api/t/add", mparams);
		  
			F.out("腾讯result****"+result);
			resultHandlMethod(mparams, result);
		} else {

			// 分享图片url
			
			mparams.add(new BasicNameValuePair("access_token", obj.getAccess_token()));// 授权access_token
			mparams.add(new BasicNameValuePair("oauth_consumer_key", "YOUR_TENCENT_APP_KEY"));
			mparams.add(new BasicNameValuePair("openid",obj.getUid()));
			mparams.add(new BasicNameValuePair("clientip", getClentIp.GetHostIp()));
			mparams.add(new BasicNameValuePair("oauth_version", "2.a"));
			mparams.add(new BasicNameValuePair("scope", "all"));
			mparams.add(new BasicNameValuePair("format", "json"));
			mparams.add(new BasicNameValuePair("content", mPlatformMessage));// 微博内容
			// The only field beyond the text branch; with it the request goes to add_pic_url
			// instead of add.
			mparams.add(new BasicNameValuePair("pic_url", imgurl));

			
			String result = Http.http_post_only_text(context,
					"https://open.t.qq.com/api/t/add_pic_url", mparams);
			F.out("腾讯result****"+result);
			resultHandlMethod(mparams, result);

		}

	}

	/**
	 * Success is only a JSON response whose msg equals "ok". A non-JSON body or one without msg
	 * throws JSONException and is reported as a failure.
	 */
	private void resultHandlMethod(List<NameValuePair> mparams, String result) {
		// An empty or null response counts as failure (what 1) without any attempt to parse it.
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject obj1 = new JSONObject(result);
				String msg = obj1.getString("msg");
                F.out("msg***"+msg);
				if (msg.equals("ok")) { //成功
					// what 0 signals success; obtainMessage attaches obj.getName() as Message.obj.
					Message  m = handler.obtainMessage(0, obj.getName());
					handler.sendMessage(m);
				}else{
					 Message  m = handler.obtainMessage(1, obj.getName());
					 handler.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message  m = handler.obtainMessage(1, obj.getName());
				handler.sendMessage(m);
			}
		}else{
			Message  m = handler.obtainMessage(1, obj.getName());
			handler.sendMessage(m);
		}
		// Every path above, including the JSONException catch, reaches this line, so the list is
		// emptied after each outcome.
		mparams.clear();
	}

}
