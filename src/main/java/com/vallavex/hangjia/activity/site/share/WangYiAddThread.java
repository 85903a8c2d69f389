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
 * Posts message to api.t.163.com and reports to handler: what 0 when the response is the new
 * status (it has an id), 1 otherwise, with obj.getName() as the message object. With an image,
 * the picture is uploaded first and its url goes at the end of the status.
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
			if (isPosted(result)) {
				Message  m = handler.obtainMessage(0, obj.getName());
				handler.sendMessage(m);
			}else{
				 Message  m = handler.obtainMessage(1, obj.getName());
				 handler.sendMessage(m);
			}
			mparams.clear();
		} else {
			// 网易上传图片
			 mparams.add(new BasicNameValuePair("id", obj.getUid()));
			 mparams.add(new BasicNameValuePair("pic", filePath));
			 mparams.add(new BasicNameValuePair("access_token", obj.getAccess_token()));
			 String uploadimg = Http.http_post_pic_text(context, "https://api.t.163.com/statuses/upload.json", mparams, filePath);
			 try {
				 // An empty upload response becomes an empty object, so getString throws and url
				 // stays null.
				 JSONObject object = TextUtils.isEmpty(uploadimg) ? new JSONObject() : new JSONObject(uploadimg);
				 url = object.getString("upload_image_url");
				 F.out(url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			F.out("uploadimg****"+uploadimg);
			 mparams.clear();
			 // without the picture's url there is nothing to post with it
			 if (TextUtils.isEmpty(url)) {
				 Message  m = handler.obtainMessage(1, obj.getName());
				 handler.sendMessage(m);
				 return;
			 }
			 
			 //真正发布微博
			 mparams.add(new BasicNameValuePair("status", message + " " + url));
		  
			 String result = Http.http_post_with_head(context,"https://api.t.163.com/statuses/update.json", obj.getAccess_token(), mparams);
			 if (isPosted(result)) {
				 Message  m = handler.obtainMessage(0, obj.getName());
				 handler.sendMessage(m);
			 }else{
				 Message  m = handler.obtainMessage(1, obj.getName());
				 handler.sendMessage(m);
			 }
			 mparams.clear();
			 
		}
		 
		

	}
 
	 
	// the post went out only when the answer is the new status, with its id
	private static boolean isPosted(String result) {
		try {
			return !TextUtils.isEmpty(result) && !TextUtils.isEmpty(new JSONObject(result).optString("id"));
		} catch (JSONException e) {
			return false;
		}
	}

}
