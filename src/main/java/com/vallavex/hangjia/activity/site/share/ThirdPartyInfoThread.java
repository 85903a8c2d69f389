/*
 * Fetches a third-party user profile with an HTTP GET and logs it; nothing is returned to the
 * caller. The JSON body is read for six fields (screen_name, url, nick, homepage, name, uid), then
 * the raw response is logged through F.out whether parsing worked or not.
 */
package com.vallavex.hangjia.activity.site.share;

import android.app.Activity;

import com.vallavex.hangjia.thirdpartylogin.F;
import com.vallavex.hangjia.thirdpartylogin.Http;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取第三方用户信息
 */
public class ThirdPartyInfoThread extends Thread {

	private List<NameValuePair> nvps;	//请求信息参数列表
	private String url;					//请求地址
	private Activity context;

	public ThirdPartyInfoThread(final Activity context,final String url,final List<NameValuePair> nvps) {
		this.nvps = nvps;
		this.url = url;
		this.context = context;
	}

	@Override
	public void run() {
		String result = Http.http_get(context, url, nvps);
		try {
			JSONObject obj = new JSONObject(result);
			// getString throws on the first absent key, so the three println lines run only when
			// one response holds all six fields.
			String sinausername = obj.getString("screen_name");
			String sinauserselfurl=obj.getString("url");
			String qqusername = obj.getString("nick");
			String qquserselfurl=obj.getString("homepage");
			String rrusername = obj.getString("name");
			String rruserselfurlid=obj.getString("uid");
			System.out.println(sinausername+sinauserselfurl);
			System.out.println(qqusername+qquserselfurl);
			System.out.println(rrusername+rruserselfurlid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		F.out(result);
	}
}
