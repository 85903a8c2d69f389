/*
 * Builds the "more" tab screen. It sets up a custom title bar, a login area, and buttons for
 * feedback, about, guide, clearing the image cache and search history, the focus list, the local
 * keep list and the reminder interval. The login area shows either the logged-in user or a prompt
 * to log in. It is refreshed by changeLoginState on every onResume, and again when Login returns
 * with login_ok or register_ok. The logged-in path fetches the focus count on a worker thread,
 * stores it in the shared user field, and applies it on the main thread through myHandler. The
 * chosen reminder interval is kept in noticeTime, saved under "data"/"noticetime", and followed by
 * a start of NoticeService.
 */
package com.vallavex.hangjia.activity.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.hangjia.activity.UserGuide;
import com.vallavex.hangjia.keep.LocalKeepActivity;
import com.vallavex.hangjia.keep.LocalKeepDBManager;
import com.vallavex.hangjia.model.BaikeUser;
import com.vallavex.hangjia.service.NoticeService;
import com.vallavex.hangjia.task.ImageLoader;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.vallavex.hangjia.util.FileTool;
import com.vallavex.hangjia.util.UITool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

import java.util.List;

/**
 * "更多"页面
 */
public class MoreIndexActivity extends Activity {
	/**
	 * Written by the worker thread in changeLoginSuccessState and read in myHandler; sending the
	 * SUCCESS message only after the write is what makes the handler see the fetched value.
	 */
	protected BaikeUser user;
	/**
	 * Message code the worker thread sends to myHandler once user has been filled in.
	 */
	public static final int SUCCESS = 0;
	/**
	 * Request code used when starting Login for a result; onActivityResult ignores results that
	 * carry any other code.
	 */
	private int mRequestCode = 90001;
	private TextView tvUserName;
	private TextView tvEmail;
	private TextView tvLoginInfo;
	private ImageView imgHead;
	private Button moreFocus;
	private Button myLocalKeep;

	// 提醒方式
	private String noticeTime;
	/**
	 * Label showing the current reminder interval; it is set from the stored value in onCreate and
	 * again whenever a choice is made in the dialog.
	 */
	private TextView textView;
	/**
	 * Both the builder and the dialog are rebuilt on every click of the reminder button; the
	 * dialog is a field so the listeners inside it can cancel it and check whether it is showing.
	 */
	private AlertDialog.Builder ad;
	private AlertDialog selfdialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		/** -----自定义导航栏--Begin-----* */
		LinearLayout viewNavbarLayout = (LinearLayout) this.findViewById(R.id.layout_nav);
		// The nav container is hidden by default in the layout as far as this code shows, so it
		// must be made visible before the bar is added.
		viewNavbarLayout.setVisibility(View.VISIBLE);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.nav_bar, null);
		View viewNavbarIndexLayout = layout.findViewById(R.id.layout_nav_no_button);
		// The title bar view must be detached from its inflated parent first, because Android
		// refuses to add a view that already has a parent.
		layout.removeView(viewNavbarIndexLayout);
		viewNavbarLayout.addView(viewNavbarIndexLayout);
		// 设置标题
		TextView viewNavbarTitle = (TextView) viewNavbarLayout.findViewById(R.id.txt_nav_title);
		viewNavbarTitle.setText("更多");
		/** -----自定义导航栏--End-----* */
		/** ------自定义"更多"页面主界面的代码实现 --Begin-----* */
		LinearLayout loginInfoLayout = (LinearLayout) this.findViewById(R.id.loginInfoLayout);
		tvUserName = (TextView) this.findViewById(R.id.tvUserName);
		tvEmail = (TextView) this.findViewById(R.id.tvEmail);
		tvLoginInfo = (TextView) this.findViewById(R.id.tvLoginInfo);
		imgHead = (ImageView) this.findViewById(R.id.imgHead);

		// The same area serves two purposes: logged out, it opens Login for a result; logged in,
		// it asks whether to log out.
		loginInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent intent = new Intent();
				if (!CommonTool.isLogin(MoreIndexActivity.this)) {
					MobclickAgent.onEvent(v.getContext(), "MORE_LOGIN_CLICK");
					// 未登陆
					intent.setClass(v.getContext(), Login.class);
					startActivityForResult(intent, mRequestCode);
				} else {
					// 已经登陆
					// 提示是否退出
					AlertDialog.Builder b = new AlertDialog.Builder(MoreIndexActivity.this).setTitle("提示").setMessage("确定退出当前登录账号？");
					b.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int whichButton) {
							// The screen is reset and the refresh flags are set only when logoff
							// reports success; on failure the screen is left unchanged.
							if (CommonTool.logoff(MoreIndexActivity.this)) {
								changeLogoffSuccessState();
								// 设置首页需要刷新
								CommonTool.setIsRefreshIndex(true, MoreIndexActivity.this);
								CommonTool.setIsRefreshAllMyWendaList(true, MoreIndexActivity.this);
								// The keep count is recomputed with whichever id applies after
								// logoff: the stored userId if still logged in, otherwise the
								// device UUID. Keep entries are counted per id.
								String user_id;
								if (CommonTool.isLogin(MoreIndexActivity.this)) {
									user_id = CommonTool.getGlobal(
											"User",
											"userId", MoreIndexActivity.this);
								} else {
									user_id = CommonTool.getUUID(MoreIndexActivity.this);
								}
								myLocalKeep.setText("我的收藏("
										+ LocalKeepDBManager.getInstance(MoreIndexActivity.this).getDBSize(user_id) + ")");
							}
						}
					}).setNeutralButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int whichButton) {
							// 取消点击事件
							dialog.cancel();
						}
					}).show();
				}

			}

		});

		// 反馈
		Button feedBack = (Button) this.findViewById(R.id.more_feedback);
		feedBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				MobclickAgent.onEvent(v.getContext(), "MORE_FEEDBACK_CLICK");
				// Opens the feedback screen supplied by the Umeng SDK.
				UMFeedbackService.openUmengFeedbackSDK(v.getContext());
			}
		});

		// 关于
		Button moreAbout = (Button) this.findViewById(R.id.more_about);
		moreAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent intent = new Intent();
				intent.setClass(v.getContext(), About.class);
				startActivity(intent);
			}
		});

		// 指南
		Button moreGuide = (Button) this.findViewById(R.id.more_guide);
		moreGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent intent = new Intent();
				intent.setClass(v.getContext(), UserGuide.class);
				startActivity(intent);
			}
		});

		// 清除图片缓存
		Button moreClearImg = (Button) this.findViewById(R.id.more_clear_img);
		// The image cache is deleted only after the user confirms; "取消" does nothing.
		moreClearImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				new AlertDialog.Builder(MoreIndexActivity.this).setTitle("确认删除图片缓存吗?").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								FileTool.removeImgCache(MoreIndexActivity.this);
								Toast.makeText(MoreIndexActivity.this, "图片缓存删除成功", Toast.LENGTH_LONG).show();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
					}
				}).create().show();
			}
		});

		// 清除搜索历史
		Button moreClearSearch = (Button) this.findViewById(R.id.more_clear_search);
		moreClearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				new AlertDialog.Builder(MoreIndexActivity.this).setTitle("确认清除搜索历史吗?").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								// The authority and mode must match those declared by the
								// suggestion provider, or clearHistory will not reach the stored
								// queries; mode 1 is DATABASE_MODE_QUERIES.
								SearchRecentSuggestions suggestions = new SearchRecentSuggestions(MoreIndexActivity.this,
										"SearchSuggestionProvider", 1);
								suggestions.clearHistory();
								Toast.makeText(MoreIndexActivity.this, "搜索历史清除成功", Toast.LENGTH_LONG).show();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
					}
				}).create().show();
			}
		});

		// 我关注的百科
		moreFocus = (Button) this.findViewById(R.id.more_focus);
		moreFocus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				MobclickAgent.onEvent(v.getContext(), "MORE_MY_FOCUS_CLICK");
				Intent intent = new Intent();
				intent.setClass(MoreIndexActivity.this, PersonalMyFocusBaikeListActivity.class);
				startActivity(intent);
			}
		});

		// 我的收藏
		myLocalKeep = (Button) this.findViewById(R.id.more_keep);
		myLocalKeep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent intent = new Intent();
				intent.setClass(MoreIndexActivity.this, LocalKeepActivity.class);
				startActivity(intent);
			}
		});

		// Same id choice as in the logout and onResume paths, so the three keep-count labels
		// agree.
		String user_id;
		if (CommonTool.isLogin(MoreIndexActivity.this)) {
			user_id = CommonTool.getGlobal("User",
					"userId", MoreIndexActivity.this);
		} else {
			user_id = CommonTool.getUUID(MoreIndexActivity.this);
		}
		myLocalKeep.setText("我的收藏("
				+ LocalKeepDBManager.getInstance(MoreIndexActivity.this).getDBSize(user_id) + ")");

		// 消息盒子
		textView = (TextView) this.findViewById(R.id.layout_more_notice);

		// Stored values are "0", "1", "7" or "30" days, or null if nothing was saved. Only the
		// last three are mapped here; any other value leaves the layout's default text.
		noticeTime = CommonTool.getGlobal("data", "noticetime", MoreIndexActivity.this);

		if (noticeTime != null) {
			if ("1".equals(noticeTime)) {
				textView.setText(R.string.notice_oneday);
			} else if ("7".equals(noticeTime)) {
				textView.setText(R.string.notice_oneweek);
			} else if ("30".equals(noticeTime)) {
				textView.setText(R.string.notice_onemonth);
			}
		}

		Button setButton = (Button) this.findViewById(R.id.more_message_notice);

		setButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				MobclickAgent.onEvent(v.getContext(), "MORE_SETTING_CLICK");
				// The inflater comes from the application context; the dialog itself is built on
				// the clicked view's context.
				ad = new AlertDialog.Builder(v.getContext());
				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.notice_setting, null);
				ad.setTitle("设置提醒");
				selfdialog = ad.create();
				// Zero padding lets the inflated radio layout fill the dialog body.
				selfdialog.setView(view, 0, 0, 0, 0);
				selfdialog.setButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						selfdialog.cancel();
					}
				});

				RadioGroup rg = ((RadioGroup) view.findViewById(R.id.radioSetGroup));

				rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(final RadioGroup group, final int checkedId) {
						// The stored choice is pre-checked below before the dialog shows; only a
						// choice made in the shown dialog is saved.
						if (!selfdialog.isShowing()) {
							return;
						}
						// Maps each radio id to a day count, for example notice_oneweek gives "7";
						// an id matching none of these leaves noticeTime at its previous value.
						if (checkedId == R.id.notice_realtime) {
							noticeTime = "0";
							textView.setText(R.string.notice_realtime);
						} else if (checkedId == R.id.notice_oneday) {
							noticeTime = "1";
							textView.setText(R.string.notice_oneday);
						} else if (checkedId == R.id.notice_oneweek) {
							noticeTime = "7";
							textView.setText(R.string.notice_oneweek);
						} else if (checkedId == R.id.notice_onemonth) {
							noticeTime = "30";
							textView.setText(R.string.notice_onemonth);
						}

						// 取消提醒框
						selfdialog.cancel();

						// 保存提醒方式
						CommonTool.setGlobal("data", "noticetime", String.valueOf(noticeTime), group.getContext());

						// 启动后台Notice服务
						Intent noticeServiceIntent = new Intent(group.getContext(), NoticeService.class);
						// The service is started after every saved choice so it can pick up the
						// new interval.
						startService(noticeServiceIntent);
					}

				});

				// Example: with a stored "30", notice_onemonth is checked here, before show()
				// makes isShowing true. Real time ("0") has no pre-check branch.
				if (noticeTime != null) {
					if ("1".equals(noticeTime)) {
						RadioButton rbRealTime = (RadioButton) view.findViewById(R.id.notice_oneday);
						rbRealTime.setChecked(true);
					} else if ("7".equals(noticeTime)) {
						RadioButton oneweekRealTime = (RadioButton) view.findViewById(R.id.notice_oneweek);
						oneweekRealTime.setChecked(true);
					} else if ("30".equals(noticeTime)) {
						RadioButton onemonthRealTime = (RadioButton) view.findViewById(R.id.notice_onemonth);
						onemonthRealTime.setChecked(true);
					}
				}

				selfdialog.show();
			}
		});
	}

	/**
	 * Called from onResume and after a successful login or registration; it redraws the login area
	 * from the current login flag.
	 */
	public void changeLoginState() {
		if (CommonTool.isLogin(this)) {
			changeLoginSuccessState();
		} else {
			changeLogoffSuccessState();
		}
	}

	/**
	 * Shows the login prompt and the logged-out focus count, and drops the cached nick and email
	 * so a later login writes them fresh.
	 */
	private void changeLogoffSuccessState() {
		tvUserName.setText("点击登录...");
		tvEmail.setText("登录后,你可在不同平台上同步你的");
		tvLoginInfo.setText("关注,并可向行家提问和发表评论");

		// 未登陆
		setFocusTotalAndHeadImg(null);

		CommonTool.removeGlobal("User", "userNick", this);
		CommonTool.removeGlobal("User", "userEmail", this);
	}

	/**
	 * The text fields are filled at once from stored values; the focus count and head image follow
	 * asynchronously through myHandler.
	 */
	private void changeLoginSuccessState() {
		// 已经登陆
		// 修改用户信息
		String strUserNick = CommonTool.getGlobal("User", "userNick", this);
		tvUserName.setText(strUserNick);
		String email = CommonTool.getGlobal("User", "userEmail", this);
		tvEmail.setText(email);
		tvLoginInfo.setText("点击退出当前账号");

		// 开一个线程来获取被关注的百科总数和用户头像
		Thread thread = new Thread() {
			@Override
			public void run() {
				user = DealDataTool.getMyFocusBaikesCount(MoreIndexActivity.this);
				myHandler.sendEmptyMessage(SUCCESS);
			}
		};
		thread.start();
	}

	/**
	 * Created as a field initializer, so it is bound to the thread that constructs the activity,
	 * normally the main thread; view updates in handleMessage run there.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case SUCCESS:
				setFocusTotalAndHeadImg(user);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * With a user, the label shows user.focusBaikesCount and the head image is loaded from
	 * user.userimg. With null, it counts the ids stored for the logged-out case, for example 3 ids
	 * give "我关注的百科(3)" and a null list gives 0.
	 */
	public void setFocusTotalAndHeadImg(final BaikeUser user) {
		if (user != null) {
			moreFocus.setText("我关注的百科(" + user.focusBaikesCount + ")");
			if (user.userimg != null && !"".equals(user.userimg)) {
				ImageLoader imageLoader = new ImageLoader();
				Bitmap bimap = imageLoader.loadImg(user.userimg, imgHead);
				// A null bitmap from the loader falls back to the default head drawable, so
				// imgHead is never left showing a previous user's image.
				if (bimap == null) {
					imgHead.setImageResource(R.drawable.head);
				} else {
					imgHead.setImageBitmap(bimap);
				}
			} else {
				imgHead.setImageResource(R.drawable.head);
			}
		} else {
			imgHead.setImageResource(R.drawable.head);
			List<Integer> baikesList = CommonTool.getFocusBaikeIdAllListForNoLogin(this);
			if (baikesList != null) {
				moreFocus.setText("我关注的百科(" + baikesList.size() + ")");
			} else {
				moreFocus.setText("我关注的百科(0)");
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == mRequestCode) {
			// A cancelled Login returns without RESULT_OK or data, so the screen keeps its
			// logged-out state.
			if (resultCode == RESULT_OK && data != null) {
				if (data.getBooleanExtra("login_ok", false) || data.getBooleanExtra("register_ok", false)) {
					// 修改用户信息
					changeLoginState();
				}
			}
		}
	}

	/**
	 * Both the login area and the keep count are redrawn on every resume, because other screens
	 * may have changed the login state or the keep list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		changeLoginState();
		MobclickAgent.onResume(this);
		String user_id;
		if (CommonTool.isLogin(MoreIndexActivity.this)) {
			user_id = CommonTool.getGlobal("User", "userId", MoreIndexActivity.this);
		} else {
			user_id = CommonTool.getUUID(MoreIndexActivity.this);
		}
		myLocalKeep.setText("我的收藏(" + LocalKeepDBManager.getInstance(MoreIndexActivity.this).getDBSize(user_id) + ")");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is handed to UITool so it is handled at the tab level; the returned
			// boolean decides whether the event counts as consumed.
			return UITool.onBackButtonPressedAtTabIndex(this);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
