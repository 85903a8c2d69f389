/*
 * Lets a user who signed in through a third-party platform choose a nickname for a new account, or
 * go on to bind an existing account instead. onCreate copies the platform data from the launching
 * Intent into connectId, connectType and the ordered params list, then builds the nav bar and
 * wires the buttons. A login click builds a signed parameter list and starts a
 * ThreePartyLoginThread, which gets the handler so it can report results back as message codes. A
 * bind click forwards the stored values to BindingUserActivity. onResume closes this screen once a
 * user id has been saved.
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

public class CreateNewUserActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "CreateNewUserActivity";
	private LinearLayout viewNavbarLayout;
	
	private Button had_register;
	private EditText et;
	private Button login;
	
	/**
	 * Holds seven pairs in a fixed order: pingtai_id, access_token, access_token_time, expires_in,
	 * username, userselfurl, uid. The bind branch of onClick reads them back by index 0 to 6, so
	 * any reordering here changes what is forwarded.
	 */
	private List<NameValuePair> params=new ArrayList<NameValuePair>();
	
	private String connectId;// 第三方平台用户唯一id
	private String connectType;// 第三方平台类型
	
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "CreateNewUserActivity");
		setContentView(R.layout.create_new_user);
		
		// The no-argument Handler binds to the looper of the thread that creates it, which is the
		// main thread in onCreate, so messages sent from the login thread run here and can show
		// Toasts.
		handler = new Handler()
				{
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Only what values 100 and 101 produce feedback; any other code is
						// ignored.
						switch (msg.what) {
						//登录失败
						case 101:
						{
							Toast.makeText(CreateNewUserActivity.this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
							break;
						}
						//昵称已经存在
						case 100:
						{
							Toast.makeText(CreateNewUserActivity.this, "昵称已存在，请重新填写", Toast.LENGTH_SHORT).show();
							break;
						}
						default:
						{
							break;
						}
						}
					}
			
				};
				
	Intent it=getIntent();

	if(it!=null)
	{
		connectId=it.getStringExtra("uid");
		connectType=it.getStringExtra("connectType");
		F.out("创建界面接收uid==="+connectId);
		
		// getStringExtra returns null for a missing extra, so a missing extra is stored as a pair
		// with a null value rather than being skipped.
		params.add(new BasicNameValuePair("pingtai_id", it.getStringExtra("pingtai_id")));
		params.add(new BasicNameValuePair("access_token", it.getStringExtra("access_token")));
		params.add(new BasicNameValuePair("access_token_time", it.getStringExtra("access_token_time")));
		
		params.add(new BasicNameValuePair("expires_in", it.getStringExtra("expires_in")));
		params.add(new BasicNameValuePair("username", it.getStringExtra("username")));
		params.add(new BasicNameValuePair("userselfurl", it.getStringExtra("userselfurl")));
		params.add(new BasicNameValuePair("uid", it.getStringExtra("uid")));
	}
	else
	{
		Toast.makeText(CreateNewUserActivity.this,  "参数传递失败", Toast.LENGTH_SHORT).show();
		finish();
	}
	
	// set the navbar
	viewNavbarLayout = (LinearLayout) findViewById(R.id.layout_create_user_nav);
	viewNavbarLayout.setVisibility(View.VISIBLE);

	// Takes one child out of the inflated nav_bar layout and moves it into this screen's nav
	// container.
	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	LinearLayout rootLayout = (LinearLayout) inflater.inflate(
			R.layout.nav_bar, null);
	View viewNavbarIndexLayout = rootLayout
			.findViewById(R.id.layout_nav_only_left_button);

	// A view that still has a parent cannot be added to another ViewGroup, because addView throws
	// IllegalStateException, so it is detached first.
	rootLayout.removeView(viewNavbarIndexLayout);
	viewNavbarLayout.addView(viewNavbarIndexLayout);

	TextView txtTitle = (TextView) viewNavbarLayout
			.findViewById(R.id.txt_nav_title);
	txtTitle.setText(getString(R.string.nickname_msg3));

	Button btn_back = (Button) viewNavbarIndexLayout
			.findViewById(R.id.button_back);
	btn_back.setBackgroundResource(R.drawable.btn_nav_back);
	btn_back.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	});
	
	et=(EditText)findViewById(R.id.et_create_user_nickname);
	et.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			et.setCursorVisible(true);//设置输入框中的光标可见
		}		
	});
	login=(Button)findViewById(R.id.login_button_create_newuser);
	had_register=(Button)findViewById(R.id.register_button_create_newuser);
	
	login.setOnClickListener(this);
	had_register.setOnClickListener(this);
}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This also runs when the screen is first shown, so if a user id is already stored under
		// "User"/"userId" the screen closes at once. Returning here after a login completed
		// elsewhere closes it as well.
		if(!TextUtils.isEmpty(CommonTool.getGlobal("User", "userId", CreateNewUserActivity.this))){
			finish();
		}
	}
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.login_button_create_newuser:
			{
				// isEmpty only checks for length zero, so a nickname of " " passes and is sent as
				// typed.
				if(!TextUtils.isEmpty(et.getText().toString()))
				{
					// A new list is built on every click, so repeated taps never collect duplicate
					// pairs.
					List<NameValuePair> params_sina=new ArrayList<NameValuePair>();
					params_sina.add(new BasicNameValuePair("connectId", connectId));// 第三方平台用户唯一id
					params_sina.add(new BasicNameValuePair("connectType", connectType));// 第三方平台类型
					params_sina.add(new BasicNameValuePair("id", CommonTool.getUUID(CreateNewUserActivity.this)));// 用户手机的设备id
					params_sina.add(new BasicNameValuePair("mobileType", "android"));
					params_sina.add(new BasicNameValuePair("nick", et.getText().toString()));// 百科昵称
																
					params_sina.add(new BasicNameValuePair("sourceId", getString(R.string.baike_id)));// 百科的sourceid																				
	
					// The sign is computed over the six pairs above before it is added itself, so
					// it does not cover its own value. The same URL string goes to both getSign
					// and the thread.
					String sign = Tools.getSign("https://passport.vallavex.com/mobile/connectRegisterAndLogin.do", params_sina);
					params_sina.add(new BasicNameValuePair("sign", sign));
					
					// 请求百科
					new ThreePartyLoginThread(this, "https://passport.vallavex.com/mobile/connectRegisterAndLogin.do", params_sina, connectId, connectType, handler,params).start();
				}
				else
				{
					Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			
			case R.id.register_button_create_newuser:
			{
				// Passes connectId and connectType plus the seven platform values under their
				// original keys, so the binding screen receives the same data this screen was
				// started with.
				Intent it=new Intent(CreateNewUserActivity.this, BindingUserActivity.class);
				it.putExtra("connectId", connectId);
				it.putExtra("connectType", connectType);
				// Index 0 is pingtai_id, and 1 to 6 follow the order in which onCreate filled
				// params.
				it.putExtra("pingtai_id", params.get(0).getValue());
				it.putExtra("access_token", params.get(1).getValue());
				it.putExtra("access_token_time", params.get(2).getValue());
				it.putExtra("expires_in", params.get(3).getValue());
				it.putExtra("username", params.get(4).getValue());
				it.putExtra("userselfurl", params.get(5).getValue());
				it.putExtra("uid", params.get(6).getValue());
				startActivity(it);
				break;
			}
		}
	}
}
