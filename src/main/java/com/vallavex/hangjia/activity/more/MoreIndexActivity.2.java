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
 * Screen for the "More" tab: login and logoff, feedback, about, guide, clearing the image cache
 * and search history, the followed baike and local keep counts, and the notice interval.
 */
public class MoreIndexActivity extends Activity {
	public static final int SUCCESS = 0;
	private int mRequestCode = 90001;
	private TextView tvUserName;
	private TextView tvEmail;
	private ImageView imgHead;
	private TextView tvLoginInfo;
	protected BaikeUser user;
	private Button moreFocus;
	private Button myLocalKeep;
	private TextView textView;
	private AlertDialog.Builder ad;
	private AlertDialog selfdialog;
	private String noticeTime;
	
	/**
	 * Created together with the activity on the main thread, so handleMessage runs on the UI
	 * thread. The worker in changeLoginSuccessState posts SUCCESS here so views are only touched
	 * from that thread.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reads the user field the worker wrote just before sending the message.
			case SUCCESS:
				// 设置关注百科总数  头像
				setFocusTotalAndHeadImg(user);
				break;
			default:
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		
		LinearLayout viewNavbarLayout = (LinearLayout) findViewById(R.id.layout_nav);
		viewNavbarLayout.setVisibility(View.VISIBLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.nav_bar, null);
		View viewNavbarIndexLayout = layout.findViewById(R.id.layout_nav_no_button);
		layout.removeView(viewNavbarIndexLayout);
		viewNavbarLayout.addView(viewNavbarIndexLayout);
		TextView tvNavTitle = (TextView) viewNavbarLayout.findViewById(R.id.txt_nav_title);
		tvNavTitle.setText("更多");
		
		LinearLayout loginInfoLayout = (LinearLayout)findViewById(R.id.loginInfoLayout);
		tvUserName = (TextView)findViewById(R.id.tvUserName);
		tvEmail = (TextView)findViewById(R.id.tvEmail);
		tvLoginInfo = (TextView)findViewById(R.id.tvLoginInfo);
		imgHead = (ImageView)findViewById(R.id.imgHead);
		
		loginInfoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent=new Intent();
            	if(!CommonTool.isLogin(MoreIndexActivity.this)){
					MobclickAgent.onEvent(v.getContext(), "MORE_LOGIN_CLICK");
					intent.setClass(v.getContext(), Login.class);
					// The result comes back in onActivityResult with this request code. Only
					// login_ok or register_ok extras change the state.
					startActivityForResult(intent, mRequestCode);
				}else{
					AlertDialog.Builder b = new AlertDialog.Builder(MoreIndexActivity.this)
					.setTitle("提示")
					.setMessage("确定退出当前登录账号？");
					b.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// 退出成功
							if(CommonTool.logoff(MoreIndexActivity.this)){
								// Runs only when logoff succeeded. It resets the labels to the
								// logged-out text and removes the stored nick and email.
								changeLogoffSuccessState();
								CommonTool.setIsRefreshIndex(true, MoreIndexActivity.this);
								CommonTool.setIsRefreshAllMyWendaList(true,MoreIndexActivity.this);
								
								// The keep count is keyed by user id when logged in, otherwise by
								// the device UUID. It is recomputed here for the state after
								// logoff.
								String user_id = "";
								// 从用户信息中获取用户ID
								if(CommonTool.isLogin(MoreIndexActivity.this))
									user_id = CommonTool.getGlobal("User", "userId", MoreIndexActivity.this);
								else
									user_id = CommonTool.getUUID(MoreIndexActivity.this);
								myLocalKeep.setText("我的收藏(" + LocalKeepDBManager.getInstance(MoreIndexActivity.this).getDBSize(user_id)+")");
							}
						}
					}).setNeutralButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					}).show();
				}
            	
            }
        });
		
		Button feedBack = (Button)findViewById(R.id.more_feedback);
		feedBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		// 启动反馈界面
				MobclickAgent.onEvent(v.getContext(), "MORE_FEEDBACK_CLICK");
        		UMFeedbackService.openUmengFeedbackSDK(v.getContext());
            }
        });
		
		Button moreAbout = (Button)findViewById(R.id.more_about);
		moreAbout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		Intent intent=new Intent();
        		intent.setClass(v.getContext(), About.class);
        		MoreIndexActivity.this.startActivity(intent);
            }
        });
		
		Button moreGuide = (Button)findViewById(R.id.more_guide);
		moreGuide.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		Intent intent=new Intent();
        		intent.setClass(v.getContext(), UserGuide.class);
        		MoreIndexActivity.this.startActivity(intent);	
            }
        });
		
		Button moreClearImg = (Button)findViewById(R.id.more_clear_img);
		moreClearImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(MoreIndexActivity.this).setTitle("确认删除图片缓存吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 删除缓存
						FileTool.removeImgCache(MoreIndexActivity.this);
						Toast.makeText(MoreIndexActivity.this, "图片缓存删除成功", Toast.LENGTH_LONG).show();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create().show();
				
			}
		});
		
		Button moreClearSearch = (Button)findViewById(R.id.more_clear_search);
		moreClearSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(MoreIndexActivity.this).setTitle("确认清除搜索历史吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The authority and mode must match the suggestions provider that recorded
						// the queries, or clearHistory works on a different store.
						SearchRecentSuggestions suggestions = 
								new SearchRecentSuggestions(MoreIndexActivity.this, 
										"SearchSuggestionProvider", 
										1);
						suggestions.clearHistory();
						
						Toast.makeText(MoreIndexActivity.this, "搜索历史清除成功", Toast.LENGTH_LONG).show();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create().show();
				
			}
		});

 		moreFocus = (Button)findViewById(R.id.more_focus);

		moreFocus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				MobclickAgent.onEvent(v.getContext(), "MORE_MY_FOCUS_CLICK");
                Intent intent=new Intent();
                intent.setClass(MoreIndexActivity.this, PersonalMyFocusBaikeListActivity.class);
                MoreIndexActivity.this.startActivity(intent);
            }
        });

		myLocalKeep = (Button)findViewById(R.id.more_keep);
		myLocalKeep.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				// 本地收藏
                Intent intent=new Intent();
                intent.setClass(MoreIndexActivity.this, LocalKeepActivity.class);
                MoreIndexActivity.this.startActivity(intent);
            }
        });
		
		// The same id choice (user id, else UUID) is repeated after logoff and in onResume, so all
		// three show the same count.
		String user_id = "";
		// 从用户信息中获取用户ID
		if(CommonTool.isLogin(this))
			user_id = CommonTool.getGlobal("User", "userId", this);
		else
			user_id = CommonTool.getUUID(this);
		myLocalKeep.setText("我的收藏(" + LocalKeepDBManager.getInstance(this).getDBSize(user_id)+")");
		
		textView = (TextView)findViewById(R.id.layout_more_notice);
		// The radio listener stores "0", "1", "7" or "30". Only 1, 7 and 30 set a label here, so
		// "0" or null keeps the layout's own text.
		noticeTime = CommonTool.getGlobal("data", "noticetime", this);
		if (noticeTime != null) {
			if ("1".equals(noticeTime)) {
				textView.setText(R.string.notice_oneday);
			} else if ("7".equals(noticeTime)) {
				textView.setText(R.string.notice_oneweek);
			} else if ("30".equals(noticeTime)) {
				textView.setText(R.string.notice_onemonth);
			}
		}
		Button setButton = (Button)findViewById(R.id.more_message_notice);
		setButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(v.getContext(), "MORE_SETTING_CLICK");
				ad = new AlertDialog.Builder(v.getContext());
				LayoutInflater inflater2 = (LayoutInflater) MoreIndexActivity.this
						.getApplicationContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater2.inflate(R.layout.notice_setting, null);
				ad.setTitle("设置提醒");
				// A new builder and dialog are made on each click and the fields are replaced, so
				// the cancel button and the radio listener act on the most recent dialog.
				selfdialog = ad.create();
				selfdialog.setView(view, 0, 0, 0, 0);
				selfdialog.setButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								selfdialog.cancel();
							}
						});
				// 定义选择监听器
				RadioGroup rg = (RadioGroup) view
						.findViewById(R.id.radioSetGroup);
				rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each choice maps to a string interval: realtime "0", one day "1", one
						// week "7", one month "30".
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
						
						selfdialog.cancel();
						
						// The choice is persisted before NoticeService is started.
						CommonTool.setGlobal("data", "noticetime", 
								String.valueOf(noticeTime),group.getContext());
						
						Intent noticeServiceIntent = new Intent(group.getContext(), NoticeService.class);
						startService(noticeServiceIntent);
					}

				});
				// Pre-checks the saved choice. "0" and null leave nothing checked, because no
				// branch handles the realtime value.
				if (noticeTime != null) {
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
				selfdialog.show();
			}
		});

	}
	
	/**
	 * Called on every resume and after a successful login or register result. It picks the view
	 * state from the stored login flag.
	 */
	public void changeLoginState()
	{
		// 切换登录状态
		if(CommonTool.isLogin(this))
		{
			changeLoginSuccessState();
		}
		else
		{
			changeLogoffSuccessState();
		}
	}
	
	/**
	 * Passing null shows the logged-out followed count from the local list and the default head
	 * image.
	 */
	private void changeLogoffSuccessState()
	{
		tvUserName.setText("点击登录...");
		tvEmail.setText("登录后,你可在不同平台上同步你的");
		tvLoginInfo.setText("关注,并可向行家提问和发表评论");
		setFocusTotalAndHeadImg(null);
		CommonTool.removeGlobal("User", "userNick",this);
		CommonTool.removeGlobal("User", "userEmail",this);
	}
	
	private void changeLoginSuccessState()
	{
		String strUserNick = CommonTool.getGlobal("User", "userNick", this);
		tvUserName.setText(strUserNick);
		String email = CommonTool.getGlobal("User", "userEmail", this);
		tvEmail.setText(email);
		tvLoginInfo.setText("点击退出当前账号");
		
		// The followed count is fetched off the UI thread and the result is handed back through
		// myHandler. Each resume while logged in starts another such thread.
		new Thread() {
			//...长时间操作
			public void run() {
				user = DealDataTool.getMyFocusBaikesCount(MoreIndexActivity.this);
				myHandler.sendEmptyMessage(SUCCESS);
			}
		}.start();
	}
	
	//设置关注百科总数  头像
	public void setFocusTotalAndHeadImg(BaikeUser user) {
		// Null means logged out, so the count comes from the locally stored followed list. A null
		// list counts as 0.
		if (user != null) {
			moreFocus.setText("我关注的百科(" + user.focusBaikesCount + ")");
			//头像
			if(user.userimg!=null && !"".equals(user.userimg)){
				ImageLoader imageLoader = new ImageLoader();
				// If loadImg returns no bitmap, the default head drawable is shown.
				Bitmap bimap = imageLoader.loadImg(user.userimg, imgHead);
				if(bimap == null){
					imgHead.setImageResource(R.drawable.head);
				} else {
					imgHead.setImageBitmap(bimap);
				}
			} else {
				imgHead.setImageResource(R.drawable.head);
			}
		} else {
			// 头像
			imgHead.setImageResource(R.drawable.head);
			List<Integer> baikesList = CommonTool
					.getFocusBaikeIdAllListForNoLogin(this);
			if (baikesList != null)
				moreFocus.setText("我关注的百科(" + baikesList.size() + ")");
			else
				moreFocus.setText("我关注的百科(" + 0 + ")");
		}

	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes, or without RESULT_OK, are ignored here.
        if ((requestCode == mRequestCode) && (resultCode == RESULT_OK))
        {
            if (data != null) {
                if (data.getBooleanExtra("login_ok", false) || data.getBooleanExtra("register_ok", false)) {
                	changeLoginState();
            	}
            }
        }
	}

	
	public void onResume()
	{
		super.onResume();
		// Login may change while another screen is in front, so the state and the keep count are
		// read again on every resume.
		changeLoginState();
		MobclickAgent.onResume(this);
		String user_id = "";
		// 从用户信息中获取用户ID
		if(CommonTool.isLogin(MoreIndexActivity.this))
			user_id = CommonTool.getGlobal("User", "userId", MoreIndexActivity.this);
		else
			user_id = CommonTool.getUUID(MoreIndexActivity.this);
		
		myLocalKeep.setText("我的收藏(" + LocalKeepDBManager.getInstance(MoreIndexActivity.this).getDBSize(user_id)+")");
	}

	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back on this tab is fully handled by UITool, and super.onKeyDown is not called
                // for it.
                return UITool.onBackButtonPressedAtTabIndex(this);
        }
        return super.onKeyDown(keyCode, event);
	}
}
