/*
 * Posts a status message to the RenRen REST endpoint on its own thread and reports the outcome to
 * the caller's Handler. run builds the form parameters, sends them with Http.http_post_only_text,
 * and hands the response to resultHandleMethod. That method sends message 0 on success or 1 on
 * failure, each carrying the platform name from the ThirdPartySendObject. Calling start() runs the
 * request on this new thread, and the Handler delivers the message on the thread it is bound to.
 */
package com.vallavex.hangjia.activity.site.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.vallavex.hangjia.thirdpartylogin.F;
import com.vallavex.hangjia.thirdpartylogin.Http;
import com.vallavex.hangjia.thirdpartylogin.ThirdPartySendObject;
import com.vallavex.hangjia.thirdpartylogin.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RenRenAddThread extends Thread
{
	private String mPlatformMessage;
	private Context context;
	private ThirdPartySendObject obj;
	private String imgurl;
	private Handler handler;

	public RenRenAddThread(String model_message,Context context,ThirdPartySendObject obj,String imgurl,Handler handler)
	{
		this.mPlatformMessage=model_message;
		this.context=context;
		this.obj=obj;
		this.imgurl=imgurl;
		this.handler=handler;
	}
	
	@Override
	public void run() 
	{
		List<NameValuePair> mparams = new ArrayList<NameValuePair>();
		if(TextUtils.isEmpty(this.imgurl))
		{
			mparams.add(new BasicNameValuePair("access_token", obj.getAccess_token()));
			mparams.add(new BasicNameValuePair("format", "JSON"));
			// getRR_sig receives the list as it stands at this point, so only access_token and
			// format are its input; pairs added after this line are not, and reordering these adds
			// changes what it is given.
			mparams.add(new BasicNameValuePair("sig", Tools.getRR_sig(mparams,"YOUR_RENREN_APP_SECRET")));
			mparams.add(new BasicNameValuePair("v", "1.0"));
			mparams.add(new BasicNameValuePair("method", "status.set"));
			mparams.add(new BasicNameValuePair("status", mPlatformMessage));
			String result=Http.http_post_only_text(context,"http://api.renren.com/restserver.do",mparams);
			F.out("人人结果："+result);
			resultHandleMethod(mparams, result);
		}
		else
		{
			mparams.add(new BasicNameValuePair("access_token", obj.getAccess_token()));
			// Here the list holds only access_token when the signature is taken, so its input
			// differs from the other branch, which also includes format.
			mparams.add(new BasicNameValuePair("sig", Tools.getRR_sig(mparams,"YOUR_RENREN_APP_SECRET")));
			mparams.add(new BasicNameValuePair("v", "1.0"));
			mparams.add(new BasicNameValuePair("format", "JSON"));
			mparams.add(new BasicNameValuePair("method", "status.set"));
			mparams.add(new BasicNameValuePair("status", mPlatformMessage));
			String result=Http.http_post_only_text(context,"http://api.renren.com/restserver.do",mparams);
			F.out("人人结果："+result);
			resultHandleMethod(mparams, result);
		}
	}
	/**
	 * Maps the response to a Handler message: what 0 when the JSON has a "result" entry, and what
	 * 1 when the body is empty, cannot be parsed or lacks that key; the message object is always
	 * the platform name.
	 */
	private void resultHandleMethod(List<NameValuePair> mparams,String result)
	{
		if(!TextUtils.isEmpty(result))
		{
			try
			{
				JSONObject object = new JSONObject(result);
				String resultCode = object.optString("result", null);
				F.out("result****"+resultCode);
				if(resultCode!=null)
				{
					Message m=handler.obtainMessage(0,obj.getName());
					handler.sendMessage(m);
				}
				else
				{
					Message m=handler.obtainMessage(1,obj.getName());
					handler.sendMessage(m);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				Message m=handler.obtainMessage(1,obj.getName());
				handler.sendMessage(m);
			}
		}
		else
		{
			Message m=handler.obtainMessage(1,obj.getName());
			handler.sendMessage(m);
		}
		// The list was created in run for this one request, so clearing it here only empties that
		// call's parameters.
		mparams.clear();
	}
}
