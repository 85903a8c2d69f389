package com.vallavex.hangjia.thirdpartylogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.vallavex.hangjia.util.CommonTool;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the login url on its own thread. Depending on the reply, it opens new-user registration,
 * stores the session and seeds the thirdparty rows, or reports a failure to the handler.
 */
public class ThreePartyLoginThread extends Thread {
	
	private static final String TAG = "ThreePartyLoginThread";
	
	private Activity context;

	private List<NameValuePair> nvps;
	
	private List<NameValuePair> insert;
	
	private String url;
	
	private String connectId;
	
	private String connectType;
	
	private String mHDUserCookie;
	
	private Handler handler;

	/**
	 * insert is read by position: 0 platform id, 1 access token, 2 token time, 3 expires_in, 4
	 * username, 5 user url, 6 uid. It needs at least seven entries.
	 */
	public ThreePartyLoginThread(Activity context,String url,List<NameValuePair> nvps, String connectId, String connectType,Handler handler,List<NameValuePair> insert) {
		this.nvps = nvps;
		this.url = url;
		this.context = context;
		this.connectId = connectId;
		this.connectType = connectType;
		this.handler = handler;
		this.insert = insert;
	}
	@Override
	public void run() {
		String result = Http.http_get(context, url, nvps);
		// the response carries the session cookie, so only its presence is logged
		F.out("联网结果==="+!TextUtils.isEmpty(result));
		try {
			// An empty or missing reply does nothing: no message is sent and the activity stays
			// open.
			if(!TextUtils.isEmpty(result)){
				JSONObject json = new JSONObject(result);
				if (json.get("status").toString().equals("1")) {
					// A JSON null in value prints as "null", which means there is no local account
					// yet.
					if (json.get("value").toString().equals("null")) {
						Intent intent = new Intent(context, CreateNewUserActivity.class);
						intent.putExtra("uid", connectId);
						intent.putExtra("connectType", connectType);
						intent.putExtra("pingtai_id",insert.get(0).getValue());
						intent.putExtra("access_token",insert.get(1).getValue());
						intent.putExtra("access_token_time",insert.get(2).getValue());
						intent.putExtra("expires_in",insert.get(3).getValue());
						intent.putExtra("username",insert.get(4).getValue());
						intent.putExtra("userselfurl",insert.get(5).getValue());
						// This second "uid" replaces the connectId put above, so the new-user
						// screen receives insert's entry 6.
						intent.putExtra("uid",insert.get(6).getValue());
						context.startActivity(intent);
					} else {
						
						/* 解析用户信息Cookie */
						JSONObject jsonobjValue = json.getJSONObject("value");
						if(jsonobjValue != null) {
							if(!jsonobjValue.isNull("hduser")) {
								mHDUserCookie = jsonobjValue.getString("hduser");
								CommonTool.setGlobal("User", "hduser", mHDUserCookie, context);			
								CommonTool.setGlobal("User", "userId", jsonobjValue.getString("userId"), context);
								CommonTool.setGlobal("User", "userIden", jsonobjValue.getString("userIden"), context);
								CommonTool.setGlobal("User", "userNick", jsonobjValue.getString("userNick"), context);
								
								// Must come before the updates below. They only change existing
								// rows, and without the seeded rows they would match nothing.
								ThirdPartyDBManager.getInstance(context).insertBasic(jsonobjValue.getString("userId"));
								
								// Platform 1 goes through updateQQDBItem, which keeps
								// binding_state at 0 and stores neither username nor url.
								if(Integer.valueOf(insert.get(0).getValue()) == 1){
									ThirdPartyDBManager.getInstance(context).updateQQDBItem(new ThirdPartyLoginObject(Integer.valueOf(insert.get(0).getValue()), insert.get(1).getValue(), Long.valueOf(insert.get(2).getValue()), Long.valueOf(insert.get(3).getValue()), insert.get(6).getValue(), 0), jsonobjValue.getString("userId"));
								}else{
									ThirdPartyDBManager.getInstance(context).updateBindingDBItem(new ThirdPartyBindingObject(Integer.valueOf(insert.get(0).getValue()), insert.get(1).getValue(), Long.valueOf(insert.get(2).getValue()), Long.valueOf(insert.get(3).getValue()), insert.get(4).getValue(), insert.get(5).getValue(), insert.get(6).getValue()), jsonobjValue.getString("userId"));
								}
								
								/** 同步喜欢百科离线数据到服务端 */
								CommonTool.SyncNoLoginFocusBaike2Login(context);
								
								Intent intent = new Intent();
								intent.putExtra("login_ok", true);
								// The result has to be set before finish so the caller receives
								// login_ok.
								context.setResult(Activity.RESULT_OK, intent);
								CommonTool.setIsRefreshIndex(true, context);
								CommonTool.setIsRefreshAllMyWendaList(true,context);
								context.finish();
							}else {
								CommonTool.showToastLongTip(context,"系统忙，请稍后再试！");
								Log.e(TAG, "jsonobjValue From Login Inteface: hduser Cookie is null!");
							}
						}else {
							CommonTool.showToastLongTip(context,"系统忙，请稍后再试！");
							Log.e(TAG, "jsonobjValue From Login Inteface: jsonobjValue is null!");
						}
					}
				}else if (json.get("status").toString().equals("0")) {
					// 已经存在该用户,请及时更换
					if(json.get("msg").equals("用户昵称已经存在")){
						// Only this message is reported for status 0; any other msg sends nothing.
						handler.sendEmptyMessage(100);
					}
				}
				else {
					// 101 covers every status other than 0 and 1.
					handler.sendEmptyMessage(101);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
