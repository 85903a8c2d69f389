/*
 * Registers a new account from an email, nickname and password, then stores the returned session
 * data as a logged-in user. onCreate builds the nav bar and wires the buttons. The register click
 * validates input, builds an MD5 "sign" over the parameters, and posts them on a worker thread.
 * The reply is handled on the UI thread: the user fields are written through CommonTool.setGlobal
 * under "User", refresh flags are set, and the activity finishes with RESULT_OK and a
 * "register_ok" extra. The login button and the back button just finish.
 */
package com.vallavex.hangjia.activity.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity {
	static final String TAG = "RegisterActivity"; // for log
	/**
	 * Compiled once in onCreate from check and reused on every register click.
	 */
	private Pattern regex;
	private String check;
	// hduser cookie returned after registration
	String mHDUserCookie = null;
	Activity mActivitySource = null;
	/**
	 * Initial email text, taken from the starting intent's "content" extra.
	 */
	String content = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// The pattern allows surrounding whitespace and needs a dot plus letters at the end. For
		// example, "a.b@x-y.com" matches as a, .b, @, x, -y, .com, while "a@b" fails for lack of
		// the final ".letters".
		check = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";

		regex = Pattern.compile(check);

		Intent i = this.getIntent();// 获取传递intent对象
		if (i != null) {
			content = i.getStringExtra("content");
		}

		final EditText edittextEmail = (EditText) findViewById(R.id.reg_email_edittext);
		edittextEmail.setText(content);
		// Each field makes its cursor visible again when tapped; the three listeners differ only
		// in their field.
		edittextEmail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				edittextEmail.setCursorVisible(true);
			}
		});

		final EditText edittextNick = (EditText) findViewById(R.id.reg_nick_edittext);
		edittextNick.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				edittextNick.setCursorVisible(true);
			}
		});
		final EditText edittextPass = (EditText) findViewById(R.id.reg_pass_edittext);
		edittextPass.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				edittextPass.setCursorVisible(true);
			}
		});

		Button buttonRegister = (Button) findViewById(R.id.reg_button);
		Button tvLogin = (Button) findViewById(R.id.login_tip_textview);
		// nav bar
		// 1.获取导航条布局
		LinearLayout viewNavbarLayout = (LinearLayout) findViewById(R.id.layout_nav);
		// 2.让导航条布局处于显示状态
		viewNavbarLayout.setVisibility(View.VISIBLE);

		// A view can have only one parent, so the left button is removed from the freshly inflated
		// nav_bar before it is added to this screen's nav layout; addView would throw otherwise.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 3.填充nav_bar布局
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.nav_bar, null);
		// 4.找到nav_bar布局中的左侧按钮
		View viewNavbarIndexLayout = layout
				.findViewById(R.id.layout_nav_only_left_button);
		// 5.把左侧按钮从nav_bar布局中删除，把左侧按钮添加到navbar布局中
		layout.removeView(viewNavbarIndexLayout);
		viewNavbarLayout.addView(viewNavbarIndexLayout);
		// 6.设置title
		TextView txtNavbarTitle = (TextView) viewNavbarLayout
				.findViewById(R.id.txt_nav_title);
		txtNavbarTitle.setText("注册");

		Button btn_back = (Button) viewNavbarIndexLayout
				.findViewById(R.id.button_back);
		btn_back.setBackgroundResource(R.drawable.btn_nav_back);
		btn_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		buttonRegister.setOnClickListener(new OnClickListener() {
			private String strInputEmail;

			public void onClick(View v) {
				// All three fields must be non-empty before the email format is checked; otherwise
				// the prompt at the end of this method is shown.
				if (!TextUtils.isEmpty(edittextEmail.getText())
						&& !TextUtils.isEmpty(edittextNick.getText())
						&& !TextUtils.isEmpty(edittextPass.getText())) {
					// The raw text is matched, which the pattern's \s* allows, and it is trimmed
					// only afterwards for sending.
					Matcher matcher = regex.matcher(edittextEmail.getText()
							.toString());
					if (!matcher.matches()) {
						Toast.makeText(Register.this, "邮箱格式不正确，请重新输入", Toast.LENGTH_SHORT)
								.show();
					} else {
						strInputEmail = edittextEmail.getText().toString()
								.trim();
						String strInputNick = edittextNick.getText().toString()
								.trim();
						String strInputPass = edittextPass.getText().toString()
								.trim();
						String strSourceId = getString(R.string.baike_id);
						String strId = CommonTool.getUUID(Register.this);
						String strMobileType = "android";

						// string to be signed: url, parameters and private key
						StringBuffer sbURLCheck = new StringBuffer("");
						// The string hashed for the signature lists email, password, nick, id,
						// mobileType and sourceId in this exact order, followed by the privateKey
						// entry. Changing the order or any value changes the resulting sign.
						sbURLCheck
								.append("https://passport.wiki-portal.example/mobile/registerAndLogin.do");
						sbURLCheck.append("?");
						sbURLCheck.append("email=" + strInputEmail + "&");
						sbURLCheck.append("password=" + strInputPass + "&");
						sbURLCheck.append("nick=" + strInputNick + "&");
						sbURLCheck.append("id=" + strId + "&");
						sbURLCheck.append("mobileType=" + strMobileType + "&");
						sbURLCheck
								.append("sourceId=" + strSourceId + "&");
						sbURLCheck.append("privateKey=PRIVATE_KEY_PLACEHOLDER");
						// The MD5 of the whole string becomes the "sign" parameter.
						String strMd5Check = CommonTool.getMD5Str(sbURLCheck
								.toString());

						// data url
						String url = "https://passport.wiki-portal.example/mobile/registerAndLogin.do";
						// The posted parameters carry the same values as the signed string, minus
						// privateKey. They add "ip" (an empty string when CommonTool.getIp()
						// returns null) and the sign itself.
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add(new BasicNameValuePair("email", strInputEmail));
						nvps.add(new BasicNameValuePair("password",
								strInputPass));
						nvps.add(new BasicNameValuePair("nick", strInputNick));
						nvps.add(new BasicNameValuePair("sourceId",
								strSourceId));
						nvps.add(new BasicNameValuePair("id", strId));
						nvps.add(new BasicNameValuePair("mobileType",
								strMobileType));
						nvps.add(new BasicNameValuePair("ip", CommonTool
								.getIp() == null ? "" : CommonTool.getIp()));

						nvps.add(new BasicNameValuePair("sign", strMd5Check));
						// 注册并自动登录接口: asked off the UI thread, answered on it
						new Thread() {
							public void run() {
						final String strRet = CommonTool.postDataToUrl(url,
								Register.this, nvps, null);
						runOnUiThread(new Runnable() {
							public void run() {
						// A null result from judgeNetworkError means strRet is a body to parse;
						// otherwise strRet itself is checked for the no-connection marker below.
						if (CommonTool.judgeNetworkError(strRet) == null) {
							try {
								JSONObject jsonobjRegister = new JSONObject(
										strRet);
								// Both "status" and "msg" must be present; if either is missing,
								// no toast is shown and the screen stays open.
								if (jsonobjRegister != null
										&& !jsonobjRegister.isNull("status")
										&& !jsonobjRegister.isNull("msg")) {
									String strMsg = jsonobjRegister
											.getString("msg");
									int nStatus = jsonobjRegister
											.getInt("status");
									// Status 0 shows the server's msg; any other status takes the
									// success path, which needs a "value" object containing
									// "hduser".
									if (nStatus == 0) {
										// 注册失败，提示msg
										CommonTool.showToastLongTip(
												Register.this, strMsg);
									} else {
										// 注册并登录成功，取value中的值
										if (!jsonobjRegister.isNull("value")) {
											JSONObject jsonobjValue = jsonobjRegister
													.getJSONObject("value");
											if (jsonobjValue != null) {
												if (!jsonobjValue
														.isNull("hduser")) {
													// getString on userId, userIden or userNick throws
													// JSONException if the key is absent, which lands in
													// the catch below.
													mHDUserCookie = jsonobjValue
															.getString("hduser"); // 1.获取hduser值，单独保存
													CommonTool.setGlobal(
															"User", "hduser",
															mHDUserCookie,
															Register.this);
													CommonTool.setGlobal(
															"User",
															"userId",
															jsonobjValue
																	.getString("userId"),
															Register.this); // 保存用户id
													CommonTool.setGlobal(
															"User",
															"userIden",
															jsonobjValue
																	.getString("userIden"),
															Register.this); // 保存用户标识
													CommonTool.setGlobal(
															"User",
															"userNick",
															jsonobjValue
																	.getString("userNick"),
															Register.this); // 保存用户的昵称
													// The stored email is the trimmed input, not a value
													// from the reply.
													CommonTool.setGlobal(
															"User",
															"userEmail",
															strInputEmail,
															Register.this); // 保存用户Email
													// 用户登录百科成功，显示注册并登录成功Toast/Dialog
													CommonTool.showToastLongTip(
															Register.this,
															"注册成功！");
													// Followed flags are synced to the new account, and
													// the index and answer lists are flagged for refresh
													// before this screen closes.
													CommonTool
															.SyncNoLoginFocusBaike2Login(Register.this); // 用户注册并登录成功，同步上次未登录关注的百科为登录用户的关注
                                                    CommonTool.setIsRefreshIndex(true, Register.this);
                                                    CommonTool.setIsRefreshAllMyWendaList(true, Register.this);
													// The caller can read register_ok=true together with
													// RESULT_OK from its activity result.
													Intent intent = new Intent();
													intent.putExtra(
															"register_ok",
															true);
													setResult(RESULT_OK,
															intent);
													finish();
												} else {
													CommonTool
															.showToastLongTip(
																	Register.this,
																	"系统忙，请稍后再试！");
													Log.e(TAG,
															"jsonobjValue From Register Inteface: hduser Cookie is null!");
												}
											} else {
												CommonTool
														.showToastLongTip(
																Register.this,
																"系统忙，请稍后再试！");
												Log.e(TAG,
														"jsonobjValue From Register Inteface: jsonobjValue is null!");
											}
										}
									}
								}
							} catch (JSONException e) {
								// Covers a body that is not JSON and missing keys alike, with the
								// same busy toast.
								Log.e(TAG, e.getMessage(), e);
								CommonTool.showToastLongTip(Register.this,
										"系统忙，请稍后再试！");
							}
						} else {
							// The two network toasts differ only by whether strRet equals the
							// no-connection marker.
							if (TextUtils
									.equals("NETWORK_NOT_CONNECT_TIP", strRet)) {
								CommonTool.showToastLongTip(Register.this,
										"无网络连接，请稍后再登录！");
							} else {
								CommonTool.showToastLongTip(Register.this,
										"网络连接错误，请稍后再登录！");
							}
						}
							}
						});
							}
						}.start();
					}
				} else {
					CommonTool.showToastLongTip(Register.this, "请输入邮箱、昵称或密码");
				}
			}
		});
		// The login button only closes this screen.
		tvLogin.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	public void onResume() {
		super.onResume();
		// Reports resume and pause to MobclickAgent in pairs, matching onPause below.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
