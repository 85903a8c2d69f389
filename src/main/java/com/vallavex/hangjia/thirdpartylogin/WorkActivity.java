/*
 * Shows a stored Weibo access token and uid, then on button taps calls the Weibo user-info or
 * status-update endpoint on a worker thread and shows the returned string in a text view. Each
 * worker hands its result to a Handler built in onCreate, which runs on the UI thread and is the
 * only place that writes to tvShow. The token and uid are read once in onCreate and captured by
 * both click listeners, so a later change to the preferences is not seen until the activity is
 * recreated.
 */
package com.vallavex.hangjia.thirdpartylogin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetro.hangjia.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WorkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		F.out(TAG);

		setContentView(R.layout.ceshi_http_thirdparty);

		// Built in onCreate, on the main thread, so handleMessage runs there and may touch views;
		// workers send what 0 with a String in obj, and any other what is ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String str = null;
				switch (msg.what) {
				case 0:
					str = (String) msg.obj;
					tvShow.setText(str);
					break;

				default:
					break;
				}
			}
		};
		tvShow = (TextView) findViewById(R.id.tvShow);

		final TextView tvAccount = (TextView) findViewById(R.id.tv);
		// Both values default to null when the "weibouser" preferences hold nothing, so the
		// account view then shows the text "null" and the requests send null parameters.
		SharedPreferences preferences = getSharedPreferences("weibouser",
				Context.MODE_PRIVATE);
		String access_token = preferences.getString("access_token", null);
		String uid = preferences.getString("uid", null);
		tvAccount.setText(access_token + "\n" + uid);

		final EditText etStatus = (EditText) findViewById(R.id.et);

		// 点击显示用户信息
		Button btnUser = (Button) findViewById(R.id.b_user);
		btnUser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request runs on a new thread because Android refuses network calls on the
				// main thread; the result goes back only through handler.
				new Thread() {
					@Override
					public void run() {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("access_token",
								access_token));
						params.add(new BasicNameValuePair("uid", uid));
						String result = Http.http_get(WorkActivity.this,
								"https://api.weibo.com/2/users/show.json",
								params);
						// obtainMessage(0, result) sets what to 0 so the handler's case 0 puts the
						// result into tvShow.
						Message message = handler.obtainMessage(0, result);
						handler.sendMessage(message);
					}
				}.start();

			}
		});

		// 点击从SDCard读取图片并发送信息
		Button btnPost = (Button) findViewById(R.id.b);
		btnPost.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read on the UI thread before the worker starts, so the text posted is what the
				// field held at the moment of the click.
				final String status = etStatus.getText().toString();
				new Thread() {
					@Override
					public void run() {
						List<NameValuePair> params = new ArrayList<NameValuePair>();

						// The text-only update is chosen only when filePath is empty; with the
						// default path the picture-and-text call runs, sending the file at
						// filePath with the same two parameters.
						if (TextUtils.isEmpty(filePath)) {
							params.add(new BasicNameValuePair("access_token",
									access_token));
							params.add(new BasicNameValuePair("status", status));
							String result = Http
									.http_post_only_text(
											WorkActivity.this,
											"https://api.weibo.com/2/statuses/update.json",
											params);
							params.clear();
							Message message = handler.obtainMessage(0, result);
							handler.sendMessage(message);
						} else {
							params.add(new BasicNameValuePair("access_token",
									access_token));
							params.add(new BasicNameValuePair("status", status));
							String result = Http
									.http_post_pic_text(
											WorkActivity.this,
											"https://api.weibo.com/2/statuses/update.json",
											params, filePath);
							params.clear();
							Message message = handler.obtainMessage(0, result);
							handler.sendMessage(message);
						}
					}
				}.start();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private static final String TAG = "MainTabActivity";

	/**
	 * Path of the image sent with a status; it is never reassigned in this class.
	 */
	private String filePath = "/sdcard/ic_launcher.png";
	private TextView tvShow;
	private Handler handler;
}
