/*
 * Shows and changes how often notices are sent, kept as the global "data"/"noticetime" value ("0",
 * "1", "7" or "30"). onCreate reads the stored value into noticeTime and the label. Each tap on
 * the set button builds a fresh dialog of radio buttons and pre-checks the current choice. A user
 * pick updates the label, saves the value and starts NoticeService. The back button finishes.
 */
package com.vallavex.hangjia.activity.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.vallavex.hangjia.service.NoticeService;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

public class SettingActivity extends Activity {

	/**
	 * Current choice as a string, shared by onCreate, the dialog's pre-check and its radio
	 * listener.
	 */
	private String noticeTime;
	private TextView textView;// 设置文本
	private AlertDialog.Builder ad;
	/**
	 * Held in a field so that the cancel button and the radio listener can reach the dialog built
	 * in the same click.
	 */
	private AlertDialog selfdialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_setting);

		// nav bar
		// 1.获取导航条布局
		LinearLayout viewNavbarLayout = (LinearLayout) findViewById(R.id.layout_nav);
		// 2.让导航条布局处于显示状态
		viewNavbarLayout.setVisibility(View.VISIBLE);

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
		txtNavbarTitle.setText("设置");

		Button btn_back = (Button) viewNavbarIndexLayout
				.findViewById(R.id.button_back);
		btn_back.setBackgroundResource(R.drawable.btn_nav_back);
		btn_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		textView = (TextView) findViewById(R.id.layout_more_notice);

		
		// May be null if nothing has been saved yet, in which case the label keeps its layout
		// text.
		noticeTime = CommonTool.getGlobal("data", "noticetime",
						SettingActivity.this);

		// "0" has no branch here, so a saved real-time choice also leaves the layout text.
		if (noticeTime!=null) {
			if ("1".equals(noticeTime)) {
				textView.setText(R.string.notice_oneday);
			} else if ("7".equals(noticeTime)) {
				textView.setText(R.string.notice_oneweek);
			} else if ("30".equals(noticeTime)) {
				textView.setText(R.string.notice_onemonth);
			}
		}

		Button setButton = (Button) findViewById(R.id.btn_set);
		setButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Builder, view and dialog are recreated on every click, so the radio state always
				// starts from the saved noticeTime.
				ad = new AlertDialog.Builder(v.getContext());

				final View view = ((LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.notice_setting, null);
				ad.setTitle("设置提醒");
				selfdialog = ad.create();
				selfdialog.setView(view, 0, 0, 0, 0);
				selfdialog.setButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selfdialog.cancel();
					}

				});

				RadioGroup rg = (RadioGroup) view
						.findViewById(R.id.radioSetGroup);
				rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The pre-check below calls setChecked before show(); this return stops
						// that call from saving the value and restarting the service.
						if (!selfdialog.isShowing()) {
							return;
						}
						// For example, picking one week sets "7", relabels, closes the dialog,
						// saves "7" and starts NoticeService.
						if (checkedId == R.id.notice_realtime) {
							noticeTime="0";
							textView.setText(R.string.notice_realtime);

						} else if (checkedId == R.id.notice_oneday) {
							noticeTime="1";
							textView.setText(R.string.notice_oneday);
						} else if (checkedId == R.id.notice_oneweek) {
							noticeTime="7";
							textView.setText(R.string.notice_oneweek);
						} else if (checkedId == R.id.notice_onemonth) {
							noticeTime="30";
							textView.setText(R.string.notice_onemonth);
						}
						selfdialog.cancel();
						
						// The value is saved and the service started on every real pick, even when
						// it equals the previous choice.
						CommonTool.setGlobal("data", "noticetime", String.valueOf(noticeTime),
								group.getContext());
						
						Intent noticeServiceIntent = new Intent(group
								.getContext(), NoticeService.class);
						startService(noticeServiceIntent);
					}
				});

				// Only "1", "7" and "30" are pre-checked; for "0" or null, no button starts
				// checked.
				if (noticeTime!=null) {
					if ("1".equals(noticeTime)) {
						RadioButton rbRealTime = (RadioButton) view
								.findViewById(R.id.notice_oneday);
						rbRealTime.setChecked(true);
					} else if ("7".equals(noticeTime)) {
						RadioButton oneweekRealTime = (RadioButton) view
								.findViewById(R.id.notice_oneweek);
						oneweekRealTime.setChecked(true);
					} else if ("30".equals(noticeTime)) {
						RadioButton onemonthRealTime = (RadioButton) view
								.findViewById(R.id.notice_onemonth);
						onemonthRealTime.setChecked(true);
					}
				}
				// show() comes after the pre-check, so the isShowing guard is still false while
				// setChecked fires.
				selfdialog.show();
			}
		});
	}

	public void onResume() {
		super.onResume();
		// Same MobclickAgent resume and pause pairing as in Register.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
