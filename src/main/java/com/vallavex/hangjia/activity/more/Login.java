package com.vallavex.hangjia.activity.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.hangjia.thirdpartylogin.OAuthActivity;
import com.vallavex.hangjia.thirdpartylogin.ThreePartyLoginThread;
import com.vallavex.hangjia.thirdpartylogin.Tools;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.Constant;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：e-mail and password against the passport, or a third-party account through OAuthActivity.
 * A successful login returns RESULT_OK with login_ok (register_ok when the user registered from
 * here).
 */
public class Login extends Activity {
	static final String TAG = "LoginActivity"; // for log
	// third-party login through the passport: without a nick it logs in the bound user, or answers value null
	static final String URL_CONNECT_LOGIN = "https://passport.vallavex.com/mobile/connectRegisterAndLogin.do";
	static final int REQUEST_REGISTER = 100;
	// the request code of a third-party authorization is this plus the platform id
	static final int REQUEST_OAUTH = 200;

	private EditText edittextEmail;
	private EditText edittextPass;
	private CheckBox cbRemember;
	private View layoutEmailList;
	private ListView listEmail;
	private Handler handler;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// nav bar
		LinearLayout viewNavbarLayout = (LinearLayout) findViewById(R.id.layout_nav);
		viewNavbarLayout.setVisibility(View.VISIBLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.nav_bar, null);
		View viewNavbarIndexLayout = layout.findViewById(R.id.layout_nav_only_left_button);
		layout.removeView(viewNavbarIndexLayout);
		viewNavbarLayout.addView(viewNavbarIndexLayout);
		TextView txtNavbarTitle = (TextView) viewNavbarLayout.findViewById(R.id.txt_nav_title);
		txtNavbarTitle.setText("登录");
		Button btn_back = (Button) viewNavbarIndexLayout.findViewById(R.id.button_back);
		btn_back.setBackgroundResource(R.drawable.btn_nav_back);
		btn_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 101) {
					Toast.makeText(Login.this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
				}
			}
		};

		edittextEmail = (EditText) findViewById(R.id.login_email_edittext);
		edittextPass = (EditText) findViewById(R.id.login_pass_edittext);
		cbRemember = (CheckBox) findViewById(R.id.cb_email_remember);
		layoutEmailList = findViewById(R.id.ll_showEmailList);
		listEmail = (ListView) findViewById(R.id.emaillist);

		// remembered e-mails: the latest fills the field, all of them make the drop-down list
		final List<String> lstEmail = getRememberedEmails();
		if (!lstEmail.isEmpty()) {
			edittextEmail.setText(lstEmail.get(0));
			cbRemember.setChecked(true);
		}
		listEmail.setAdapter(new ArrayAdapter<String>(this, R.layout.email_text_show, R.id.tv_email_item_show, lstEmail));
		listEmail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				edittextEmail.setText(lstEmail.get(position));
				layoutEmailList.setVisibility(View.GONE);
			}
		});
		edittextEmail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				edittextEmail.setCursorVisible(true);
				if (!lstEmail.isEmpty()) {
					layoutEmailList.setVisibility(layoutEmailList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			}
		});
		findViewById(R.id.ll_tianchong).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				layoutEmailList.setVisibility(View.GONE);
			}
		});
		edittextPass.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				edittextPass.setCursorVisible(true);
				layoutEmailList.setVisibility(View.GONE);
			}
		});

		((Button) findViewById(R.id.login_button)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
		((Button) findViewById(R.id.register_button)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Login.this, Register.class);
				intent.putExtra("content", edittextEmail.getText().toString().trim());
				startActivityForResult(intent, REQUEST_REGISTER);
			}
		});
		((ImageButton) findViewById(R.id.ib_sina_thirdparty)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startOAuth(0, "https://api.weibo.com/oauth2/authorize", "YOUR_SINA_APP_KEY",
						"https://api.weibo.com/oauth2/default.html", "mobile", "");
			}
		});
		((ImageButton) findViewById(R.id.ib_qq_thirdparty)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startOAuth(1, "http://openapi.qzone.qq.com/oauth/show?which=Login", "YOUR_QQ_APP_ID",
						"http://passport.sample-site.example/qzoneLogin.do?method=callback", "mobile", "");
			}
		});
		((ImageButton) findViewById(R.id.ib_rr_thirdparty)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startOAuth(2, "https://graph.renren.com/oauth/authorize", "YOUR_RENREN_APP_KEY",
						"http://graph.renren.com/oauth/login_success.html", "touch", "status_update");
			}
		});
	}

	private void startOAuth(int pingtaiId, String oauthUri, String clientId, String redirectUri, String display, String scope) {
		Intent intent = new Intent(this, OAuthActivity.class);
		intent.putExtra("client_id", clientId);
		intent.putExtra("response_type", "token");
		intent.putExtra("redirect_uri", redirectUri);
		intent.putExtra("display", display);
		intent.putExtra("oauth_uri", oauthUri);
		intent.putExtra("callback_uri", redirectUri);
		intent.putExtra("scope", scope);
		startActivityForResult(intent, REQUEST_OAUTH + pingtaiId);
	}

	private void login() {
		if (TextUtils.isEmpty(edittextEmail.getText()) || TextUtils.isEmpty(edittextPass.getText())) {
			CommonTool.showToastLongTip(Login.this, "请输入邮箱和密码");
			return;
		}
		String strInputEmail = edittextEmail.getText().toString().trim();
		String strInputPass = edittextPass.getText().toString().trim();

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("email", strInputEmail));
		nvps.add(new BasicNameValuePair("password", strInputPass));
		nvps.add(new BasicNameValuePair("id", CommonTool.getUUID(Login.this)));
		nvps.add(new BasicNameValuePair("mobileType", "android"));
		nvps.add(new BasicNameValuePair("sourceId", getString(R.string.baike_id)));
		String sign = Tools.getSign(Constant.URL_LOGIN_INTEFACE, nvps);
		nvps.add(new BasicNameValuePair("ip", CommonTool.getIp() == null ? "" : CommonTool.getIp()));
		nvps.add(new BasicNameValuePair("sign", sign));

		String strRet = CommonTool.postDataToUrl(Constant.URL_LOGIN_INTEFACE, Login.this, nvps, null);
		if (CommonTool.judgeNetworkError(strRet) == null) {
			try {
				JSONObject jsonobjLogin = new JSONObject(strRet);
				if (!jsonobjLogin.isNull("status") && jsonobjLogin.getInt("status") == 1
						&& !jsonobjLogin.isNull("value")) {
					JSONObject jsonobjValue = jsonobjLogin.getJSONObject("value");
					if (!jsonobjValue.isNull("hduser")) {
						CommonTool.setGlobal("User", "hduser", jsonobjValue.getString("hduser"), Login.this);
						CommonTool.setGlobal("User", "userId", jsonobjValue.getString("userId"), Login.this);
						CommonTool.setGlobal("User", "userIden", jsonobjValue.getString("userIden"), Login.this);
						CommonTool.setGlobal("User", "userNick", jsonobjValue.getString("userNick"), Login.this);
						CommonTool.setGlobal("User", "userEmail", strInputEmail, Login.this);
						if (cbRemember.isChecked()) {
							rememberEmail(strInputEmail);
						}
						CommonTool.showToastLongTip(Login.this, "登录成功！");
						CommonTool.SyncNoLoginFocusBaike2Login(Login.this); // 同步未登录时关注的百科为登录用户的关注
						CommonTool.setIsRefreshIndex(true, Login.this);
						CommonTool.setIsRefreshAllMyWendaList(true, Login.this);
						Intent intent = new Intent();
						intent.putExtra("login_ok", true);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						CommonTool.showToastLongTip(Login.this, "系统忙，请稍后再试！");
						Log.e(TAG, "jsonobjValue From Login Inteface: hduser Cookie is null!");
					}
				} else {
					// 登录失败，提示msg
					CommonTool.showToastLongTip(Login.this, jsonobjLogin.optString("msg", "登录失败，请重新登录"));
				}
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
				CommonTool.showToastLongTip(Login.this, "系统忙，请稍后再试！");
			}
		} else {
			if (TextUtils.equals(CommonTool.NETWORK_NOT_CONNECT_TIP, strRet)) {
				CommonTool.showToastLongTip(Login.this, "无网络连接，请稍后再登录！");
			} else {
				CommonTool.showToastLongTip(Login.this, "网络连接错误，请稍后再登录！");
			}
		}
	}

	private List<String> getRememberedEmails() {
		List<String> lstEmail = new ArrayList<String>();
		String strEmails = CommonTool.getGlobal("Config", "login_email_list", this);
		if (!TextUtils.isEmpty(strEmails)) {
			try {
				JSONArray jaEmail = new JSONArray(strEmails);
				for (int i = 0; i < jaEmail.length(); i++) {
					lstEmail.add(jaEmail.getString(i));
				}
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return lstEmail;
	}

	// the latest e-mail goes first, each one once
	private void rememberEmail(String email) {
		List<String> lstEmail = getRememberedEmails();
		lstEmail.remove(email);
		lstEmail.add(0, email);
		CommonTool.setGlobal("Config", "login_email_list", new JSONArray(lstEmail).toString(), this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_REGISTER) {
			// registered and logged in: hand register_ok on to the caller
			setResult(RESULT_OK, data);
			finish();
		} else if (requestCode >= REQUEST_OAUTH && requestCode <= REQUEST_OAUTH + 2) {
			int pingtaiId = requestCode - REQUEST_OAUTH;
			String connectType = pingtaiId == 0 ? "sina" : (pingtaiId == 1 ? "qq" : "renren");
			String uid = data.getStringExtra("uid");

			// read by position in ThreePartyLoginThread: platform id, token, token time, expiry,
			// username, user url, uid
			List<NameValuePair> insert = new ArrayList<NameValuePair>();
			insert.add(new BasicNameValuePair("pingtai_id", String.valueOf(pingtaiId)));
			insert.add(new BasicNameValuePair("access_token", data.getStringExtra("access_token")));
			insert.add(new BasicNameValuePair("access_token_time", String.valueOf(data.getLongExtra("access_token_time", System.currentTimeMillis()))));
			insert.add(new BasicNameValuePair("expires_in", data.getStringExtra("expires_in")));
			insert.add(new BasicNameValuePair("username", ""));
			insert.add(new BasicNameValuePair("userselfurl", ""));
			insert.add(new BasicNameValuePair("uid", uid));

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("connectId", uid));// 第三方平台用户唯一id
			params.add(new BasicNameValuePair("connectType", connectType));// 第三方平台类型
			params.add(new BasicNameValuePair("id", CommonTool.getUUID(Login.this)));
			params.add(new BasicNameValuePair("mobileType", "android"));
			params.add(new BasicNameValuePair("sourceId", getString(R.string.baike_id)));
			params.add(new BasicNameValuePair("sign", Tools.getSign(URL_CONNECT_LOGIN, params)));

			new ThreePartyLoginThread(this, URL_CONNECT_LOGIN, params, uid, connectType, handler, insert).start();
		}
	}

	public void onResume() {
		super.onResume();
		// logged in meanwhile through a new or bound third-party account
		if (CommonTool.isLogin(this) && !isFinishing()) {
			Intent intent = new Intent();
			intent.putExtra("login_ok", true);
			setResult(RESULT_OK, intent);
			finish();
		}
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
