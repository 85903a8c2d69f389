/*
 * Runs a third-party login request on its own thread and acts on the JSON reply. When status is
 * "1" and value is null, it opens the new-user screen with the platform data from insert. When
 * status is "1" and value is an object, it stores the session cookie and user fields, records the
 * binding locally and finishes the calling activity with RESULT_OK. Status "0" with the
 * duplicate-nickname message sends 100 to the handler, and any other status sends 101.
 */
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

public class ThreePartyLoginThread extends Thread {
	private static final String TAG = "ThreePartyLoginThread";

	private String mHDUserCookie = null;

	private String url;
	private List<NameValuePair> nvps;
	private Activity context;
	private String connectId;
	private String connectType;
	/**
	 * Read by position: both status-1 paths read indexes 0 to 6, so the list needs at least seven
	 * entries, and entries 0, 2 and 3 must parse as numbers.
	 */
	private List<NameValuePair> insert;
	private Handler handler;

	public ThreePartyLoginThread(Activity context, String url,
			List<NameValuePair> nvps, String connectId, String connectType,
			Handler handler, List<NameValuePair> insert) {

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
		F.out("联网结果===" + !TextUtils.isEmpty(result));

		try {

			// An empty or null reply ends the thread silently, with no handler message and no
			// toast.
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				if (json.get("status").toString().equals("1")) {
					// Comparing the string form means a JSON null and the literal text "null" both
					// count as no linked account yet.
					if (json.get("value").toString().equals("null")) {

						Intent intent = new Intent(context,
								CreateNewUserActivity.class);
						intent.putExtra("uid", connectId);
						intent.putExtra("connectType", connectType);
						intent.putExtra("pingtai_id", insert.get(0).getValue());
						intent.putExtra("access_token", insert.get(1).getValue());
						intent.putExtra("access_token_time", insert.get(2).getValue());
						intent.putExtra("expires_in", insert.get(3).getValue());
						intent.putExtra("username", insert.get(4).getValue());
						intent.putExtra("userselfurl", insert.get(5).getValue());
						// This second "uid" extra overwrites the connectId stored above, so the
						// new-user screen receives entry 6 of insert.
						intent.putExtra("uid", insert.get(6).getValue());
						context.startActivity(intent);

					} else {
						JSONObject jsonobjValue = json.getJSONObject("value");
						if (jsonobjValue != null) {

							// isNull is true for a missing key as well as a JSON null, so either
							// case shows the busy toast.
							if (!jsonobjValue.isNull("hduser")) {
								mHDUserCookie = jsonobjValue.getString("hduser");
								CommonTool.setGlobal("User", "hduser",
										mHDUserCookie, context);

								CommonTool.setGlobal("User", "userId", jsonobjValue.getString("userId"), context);
								CommonTool.setGlobal("User", "userIden", jsonobjValue.getString("userIden"), context);
								CommonTool.setGlobal("User", "userNick", jsonobjValue.getString("userNick"), context);
								ThirdPartyDBManager.getInstance(context).insertBasic(jsonobjValue.getString("userId"));
								
								// 登录已绑定的QQ、微博号
								if (Integer.valueOf(insert.get(0).getValue()) == 1) {
									ThirdPartyDBManager.getInstance(context).updateQQDBItem(new ThirdPartyLoginObject(Integer.valueOf(insert.get(0).getValue()), insert.get(1).getValue(), Long.valueOf(insert.get(2).getValue()), Long.valueOf(insert.get(3).getValue()), insert.get(6).getValue(), 0),jsonobjValue.getString("userId"));
								} else {
									ThirdPartyDBManager.getInstance(context).updateBindingDBItem(new ThirdPartyBindingObject(Integer.valueOf(insert.get(0).getValue()), insert.get(1).getValue(),
													Long.valueOf(insert.get(2).getValue()), Long.valueOf(insert.get(3).getValue()), insert.get(4).getValue(), insert.get(5).getValue(),	insert.get(6).getValue()),jsonobjValue.getString("userId"));
								} 

								CommonTool.SyncNoLoginFocusBaike2Login(context); // 同步非登陆 问吧关注 到登录状态
								Intent intent = new Intent();
								intent.putExtra("login_ok", true);
								// The result must be set before finish so the caller receives the
								// login_ok extra.
								context.setResult(Activity.RESULT_OK, intent);
								CommonTool.setIsRefreshIndex(true, context);
								CommonTool.setIsRefreshAllMyWendaList(true, context);
								context.finish();
								
							} else {
								CommonTool.showToastLongTip(context, "系统忙，请稍后再试！"); 
								Log.e(TAG, "jsonobjValue From Login Inteface: hduser Cookie is null!");
							}
						} else {
							CommonTool.showToastLongTip(context, "系统忙，请稍后再试！"); 
							Log.e(TAG, "jsonobjValue From Login Inteface: jsonobjValue is null!");
						}
						
					}
				} else if (json.get("status").toString().equals("0")) {
					// Any status "0" with a different message sends nothing to the handler.
					if (json.get("msg").equals("用户昵称已经存在")) {
						handler.sendEmptyMessage(100);
					}
				} else {
					handler.sendEmptyMessage(101);
				}
			}
		} catch (JSONException e) {
			// Missing keys such as status or msg raise JSONException and end up here, so the
			// handler gets no message.
			e.printStackTrace();
		}
	}
}
