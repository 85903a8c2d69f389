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

/**
 * Posts message to api.t.163.com and reports to handler: what 0 when the response is non-empty, 2
 * when it is empty, with obj.getName() as the message object. The response body is never
 * inspected.
 */
public class WangYiAddThread extends Thread {

	private Context context;
	private ThirdPartySendObject obj;
	private Handler handler;
	private String filePath;
	private String message;
	private String id;
	private String url;

	public WangYiAddThread(final String message, final Context context,
			final ThirdPartySendObject obj, final String filePath,
			final Handler handler, final String id) {

		this.message = message;
		this.context = context;
		this.obj = obj;
		this.filePath = filePath;
		this.handler = handler;
		this.id = id;
	}

	@Override
	public void run() {
		List<NameValuePair> mparams = new ArrayList<NameValuePair>();
		//没有图片
		if (TextUtils.isEmpty(filePath)) {
			
			mparams.add(new BasicNameValuePair("status", message));
			F.out("uid======"+obj.getUid());
			// On the text-only path the access token goes to http_post_with_head rather than into
			// the form fields.
			String result=Http.http_post_with_head(context, "https://api.t.163.com/statuses/update.json", obj.getAccess_token(), mparams);
			F.out("result======"+result);
			if (!TextUtils.isEmpty(result)) {
				Message  m = handler.obtainMessage(0, obj.getName());
				handler.sendMessage(m);
			}else{
				 Message  m = handler.obtainMessage(2, obj.getName());
				 handler.sendMessage(m);
			}
			mparams.clear();
		} else {
			// 网易上传图片
			 mparams.add(new BasicNameValuePair("id", obj.getUid()));
			 mparams.add(new BasicNameValuePair("pic", filePath));
			 String uploadimg = Http.http_post_pic_text(context, "https://api.t.163.com/statuses/upload.format", mparams, filePath);
			 try {
				 // An empty upload response becomes an empty object, so getString throws and url
				 // keeps its previous value.
				 JSONObject object = TextUtils.isEmpty(uploadimg) ? new JSONObject() : new JSONObject(uploadimg);
				 url = object.getString("upload_image_url");
				 F.out(url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			F.out("uploadimg****"+uploadimg);
			
			 
			 //真正发布微博
			 mparams.add(new BasicNameValuePair("status", message));
			 mparams.add(new BasicNameValuePair("status", url));
		  
			 String result = Http.http_post_only_text(context,"https://api.t.163.com/statuses/update.json", mparams);
			 if (!TextUtils.isEmpty(result)) {
				 Message  m = handler.obtainMessage(0, obj.getName());
				 handler.sendMessage(m);
			 }else{
				 Message  m = handler.obtainMessage(2, obj.getName());
				 handler.sendMessage(m);
			 }
			 mparams.clear();
			 
		}
		 
		

	}
 
	 

}
