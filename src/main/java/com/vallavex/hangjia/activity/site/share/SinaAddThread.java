/*
 * Posts a status to Sina Weibo on its own thread and reports the outcome to a Handler. run sends a
 * text-only update, or a picture upload when a file path is given, and resultHandlMethod turns the
 * JSON reply into message 0 when a post id comes back or 1 otherwise. Either message carries the
 * platform name as its object.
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
import org.json.JSONObject;

public class SinaAddThread extends Thread
{
	private String mPlatformMessage;
	private Context context;
	private ThirdPartySendObject obj;
	/**
	 * Path of the picture to attach; null or empty means text only.
	 */
	private String filePath;
	private Handler handler;
	
	public SinaAddThread(String model_message,Context context,ThirdPartySendObject obj,String filePath,Handler handler)
	{
		this.mPlatformMessage=model_message;
		this.context=context;
		this.obj=obj;
		this.filePath=filePath;
		this.handler=handler;
	}
	
	@Override
	public void run() 
	{
		List<NameValuePair> mparams=new ArrayList<NameValuePair>();
		if(TextUtils.isEmpty(filePath))
		{
			mparams.add(new BasicNameValuePair("access_token",obj.getAccess_token()));
			mparams.add(new BasicNameValuePair("status",mPlatformMessage));
			String result=Http.http_post_only_text(context,"https://api.weibo.com/2/statuses/update.json",mparams);
			F.out("新浪result======"+result);
			resultHandlMethod(mparams,result);
		}
		else
		{
			mparams.add(new BasicNameValuePair("access_token",obj.getAccess_token()));
			mparams.add(new BasicNameValuePair("status",mPlatformMessage));
			// With a picture the request goes to the upload host, and filePath is passed to
			// Http.http_post_pic_text along with the same access_token and status pairs.
			String result=Http.http_post_pic_text(context,"https://upload.api.weibo.com/2/statuses/upload.json",mparams,filePath);
			F.out("新浪result======"+result);
			resultHandlMethod(mparams,result);
		}
	}
	private void resultHandlMethod(List<NameValuePair> mparams,String result)
	{
		if(!TextUtils.isEmpty(result))
		{
			try
			{
				// This local obj hides the field, so the platform name below has to be read
				// through this.obj.
				JSONObject	obj=new JSONObject(result);
				// optString with no fallback gives an empty string when id is missing, so a reply
				// without an id goes to message 1.
				String id=obj.optString("id");
				F.out("id***"+id);
				if(!TextUtils.isEmpty(id))
				{
					Message m=handler.obtainMessage(0,this.obj.getName());
					handler.sendMessage(m);
				}
				else
				{
					Message m=handler.obtainMessage(1,this.obj.getName());
					handler.sendMessage(m);
				}
			}catch (Exception e)
			{
				e.printStackTrace();
				Message m=handler.obtainMessage(1,this.obj.getName());
				handler.sendMessage(m);
			}
		}
		else
		{
			// No local JSONObject exists in this branch, so obj here is the field.
			Message m=handler.obtainMessage(1,obj.getName());
			handler.sendMessage(m);
		}
		mparams.clear();
	}
}
