/*
 * Screen that binds a third-party login to an existing account. It receives the platform's user
 * id, type and token data as Intent extras, asks for an e-mail and password, and on the bind
 * button posts a signed request to the passport connect endpoint from a ThreePartyLoginThread. The
 * thread gets the handler, which only shows a failure toast for message 101, and the token pairs
 * collected in onCreate, so onCreate must have run before any click.
 */
package com.vallavex.hangjia.thirdpartylogin;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 绑定已有帐号：after a third-party login with no site account, logs in with an existing e-mail
 * and password and binds the third-party account to it.
 */
public class BindingUserActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "BindingUserActivity";
	// with e-mail and password instead of a nick, the passport binds the third-party account to that user
	private static final String URL_CONNECT_BIND = "https://passport.vallavex.com/mobile/connectRegisterAndLogin.do";

	private EditText etEmail;
	private EditText etPass;

	/**
	 * Token pairs built once in onCreate from the Intent extras and passed unchanged to every
	 * login thread; a missing extra becomes a pair with a null value.
	 */
	private List<NameValuePair> params = new ArrayList<NameValuePair>();

	private String connectId;// 第三方平台用户唯一id
	private String connectType;// 第三方平台类型

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "BindingUserActivity");
		setContentView(R.layout.binding_user);

		// Created on the main thread in onCreate, so messages the login thread sends are handled
		// on the UI thread; any what other than 101 is ignored.
		handler = new Handler()
				{
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 101) {
							Toast.makeText(BindingUserActivity.this, "绑定失败，请检查邮箱和密码", Toast.LENGTH_SHORT).show();
						}
					}
				};

		Intent it = getIntent();
		connectId = it.getStringExtra("connectId");
		connectType = it.getStringExtra("connectType");

		// read by position in ThreePartyLoginThread, in the order CreateNewUserActivity keeps them
		params.add(new BasicNameValuePair("pingtai_id", it.getStringExtra("pingtai_id")));
		params.add(new BasicNameValuePair("access_token", it.getStringExtra("access_token")));
		params.add(new BasicNameValuePair("access_token_time", it.getStringExtra("access_token_time")));
		params.add(new BasicNameValuePair("expires_in", it.getStringExtra("expires_in")));
		params.add(new BasicNameValuePair("username", it.getStringExtra("username")));
		params.add(new BasicNameValuePair("userselfurl", it.getStringExtra("userselfurl")));
		params.add(new BasicNameValuePair("uid", it.getStringExtra("uid")));

		// set the navbar
		LinearLayout viewNavbarLayout = (LinearLayout) findViewById(R.id.layout_binding_user_nav);
		viewNavbarLayout.setVisibility(View.VISIBLE);

		// The nav bar layout is inflated with no parent only to borrow its left-button bar, which
		// is detached from its inflated root before being added here, since a view can have just
		// one parent.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout rootLayout = (LinearLayout) inflater.inflate(R.layout.nav_bar, null);
		View viewNavbarIndexLayout = rootLayout.findViewById(R.id.layout_nav_only_left_button);

		rootLayout.removeView(viewNavbarIndexLayout);
		viewNavbarLayout.addView(viewNavbarIndexLayout);

		TextView txtTitle = (TextView) viewNavbarLayout.findViewById(R.id.txt_nav_title);
		txtTitle.setText(getString(R.string.binding));

		Button btn_back = (Button) viewNavbarIndexLayout.findViewById(R.id.button_back);
		btn_back.setBackgroundResource(R.drawable.btn_nav_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		etEmail = (EditText) findViewById(R.id.binding_email_edittext);
		etPass = (EditText) findViewById(R.id.binding_pass_edittext);
		((Button) findViewById(R.id.login_button_binding_olduser)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Both fields must be non-empty; whitespace alone passes this check, though the values
		// sent are trimmed.
		if (TextUtils.isEmpty(etEmail.getText()) || TextUtils.isEmpty(etPass.getText())) {
			Toast.makeText(this, "请输入邮箱和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// A new list is built per click, so a repeated tap never carries pairs from an earlier
		// request.
		List<NameValuePair> params_bind = new ArrayList<NameValuePair>();
		params_bind.add(new BasicNameValuePair("connectId", connectId));// 第三方平台用户唯一id
		params_bind.add(new BasicNameValuePair("connectType", connectType));// 第三方平台类型
		params_bind.add(new BasicNameValuePair("email", etEmail.getText().toString().trim()));
		params_bind.add(new BasicNameValuePair("id", CommonTool.getUUID(BindingUserActivity.this)));// 用户手机的设备id
		params_bind.add(new BasicNameValuePair("mobileType", "android"));
		params_bind.add(new BasicNameValuePair("password", etPass.getText().toString().trim()));
		params_bind.add(new BasicNameValuePair("sourceId", getString(R.string.baike_id)));
		// The sign is computed over the seven pairs added so far, in exactly this order, and then
		// appended last; reordering the pairs or adding one before this line changes the signature
		// the server must match.
		params_bind.add(new BasicNameValuePair("sign", Tools.getSign(URL_CONNECT_BIND, params_bind)));

		// on success the thread stores the user, binds the account in baike.db and closes this screen
		new ThreePartyLoginThread(this, URL_CONNECT_BIND, params_bind, connectId, connectType, handler, params).start();
	}
}
