/*
 * Lets the user edit an article's text, shown with its link, and forward it to each microblog
 * account bound to the current user or device. initData reads the text and media paths from the
 * intent extras. setView fills the box, keeps it near 140 characters and lists the bound accounts.
 * messageHandle builds the handler that turns result codes into toasts. Tapping the title's right
 * button reads the box into message and loads the accounts; a background task then starts one
 * sender thread per account, choosing the thread class and message form by account id.
 */
package com.vallavex.hangjia.activity.site.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.hangjia.thirdpartylogin.F;
import com.vallavex.hangjia.thirdpartylogin.ThirdPartyDBManager;
import com.vallavex.hangjia.thirdpartylogin.ThirdPartySendObject;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.util.List;

/**
 * 
 * 百科官网转发文章界面
 */
public class SiteArticleShareActivity extends Activity {
	private Button btn_back;
	private LinearLayout fl_title_right;
	private EditText ui_forward_input;
	private TextView forwardcount;
	private ListView sharetoList;
	/**
	 * Rebuilt in every onResume; its list decides whether the send button is clickable.
	 */
	private ShareBlogCountAdapter mblogCountAdapter;
	private Bundle bundle;
	private String content, imgurl;
	private String filepath;
	private ThirdPartySendObject obj;
	private String platform;
	/**
	 * Created in messageHandle, which runs after setView, so nothing in setView may post to it.
	 */
	private Handler handler;
	private String mPlatformMessage, mPlatformSummary;
	private int mPlatformMsgMaxlen;
	private String message;
	private String uid;
	/**
	 * Holds the adapter's list until addInfoToMBlog replaces it with the database list that
	 * doInBackground walks.
	 */
	private List<ThirdPartySendObject> list;
	private String mtext,mhttp;
	private RelativeLayout bind_mblog_setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baike_site_article_share_view);
		// initData must run first: setView, setListener and the handler setup all use the views
		// and extras it stores.
		initData();
		setView();
		setListener();
		messageHandle();
	}

	private void setView() {
		 ui_forward_input.setCursorVisible(false);
		 // Example: a 200-char text with a 30-char link at 170 becomes the first 106 chars, then
		 // "...", then the link: 139 chars in all.
		 if(content.length()>136){
			 int index=content.indexOf("http");
			 mtext=content.substring(0,index);
			 mhttp=content.substring(index);
			 ui_forward_input.setText(content.substring(0,136-mhttp.length()) + "..." +mhttp);
		 }else{
			 ui_forward_input.setText(content);
		 }
		 message=ui_forward_input.getText().toString();
		 F.out("message****"+message);
		 // The counter shows how many of the 140 allowed chars remain.
		 forwardcount.setText("还可以输入" + (140 - ui_forward_input.getText().toString().length()) + "字");
		ui_forward_input.addTextChangedListener(new TextWatcher() {
			int l = 0, location = 0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Records the length and cursor before the edit, for afterTextChanged to compare
				// and restore.
				l = s.length();
				location = ui_forward_input.getSelectionStart();
			}
			@Override
			public void afterTextChanged(Editable s) {
				// setText below fires this watcher again; this check stops the loop once a nested
				// call leaves the length unchanged.
				if (l != s.toString().length()) {
					// A positive num means the box exceeds 140 chars.
					int num = ui_forward_input.getText().toString().length()-140;
					 if(num>0){
						 // a box without a link is read as one with an empty link at its end
						 int index=s.toString().contains("http") ? s.toString().indexOf("http") : s.length();
						 mtext=s.toString().substring(0,index);
						 mhttp=s.toString().substring(index);
						 // The result is always 136 - link + 3 + link = 139 chars, so the counter
						 // then shows 1.
						 ui_forward_input.setText(s.toString().substring(0,136-mhttp.length()) + "..." +mhttp);
					 }else{
						 ui_forward_input.setText(s.toString());
					 }
					// Puts the cursor back where it was before the edit, since setText moves it.
					ui_forward_input.setSelection(location);
					forwardcount.setText("还可以输入" + (140- ui_forward_input.getText().toString().length()) + "字");
				}
			}
		});
		 
		mblogCountAdapter = new ShareBlogCountAdapter(this);
		sharetoList.setVisibility(View.VISIBLE);
		sharetoList.setAdapter(mblogCountAdapter);
		// 处理listview控件
		setListViewHeightBasedOnChildren(sharetoList);
		list = mblogCountAdapter.getList();
		// With no bound accounts the send button is disabled and the user is offered the binding
		// screen.
		if (list.size() == 0) {
			// 如果没有绑定任何微博
			fl_title_right.setClickable(false);
			BindTipDialog();
		}
		F.out("count****" + mblogCountAdapter.getList().size());

	}

	private void messageHandle() {
		// A Handler built without a looper uses the creating thread's, here the main thread, so
		// toasts can run from it.
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Codes 0 and 1 need msg.obj to be a String, which is put in front of the toast
				// text.
				case 0:
					// 发送成功
					Toast.makeText(SiteArticleShareActivity.this,
							(String) msg.obj + "发送成功", Toast.LENGTH_SHORT)
							.show();
					break;
				case 1:
					// 发送失败
					Toast.makeText(SiteArticleShareActivity.this,
							(String) msg.obj + "发送失败", Toast.LENGTH_SHORT)
							.show();
					break;
				case 2:
					// 没有启用的微博
					Toast.makeText(SiteArticleShareActivity.this, "无微博启用，请开启微博！",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					// 未绑定微博,提示绑定
					Toast.makeText(SiteArticleShareActivity.this, "未绑定微博,请绑定后再操作",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Empties the old adapter's list before a new adapter reloads the accounts, so bindings
		// made in MBlogSettingActivity appear on return.
		mblogCountAdapter.getList().clear();
		mblogCountAdapter = new ShareBlogCountAdapter(this);
		sharetoList.setAdapter(mblogCountAdapter);
		setListViewHeightBasedOnChildren(sharetoList);
		list = mblogCountAdapter.getList();

		// Only ever re-enables sending; an empty list leaves the button as it was.
		if (list.size() > 0) {
			fl_title_right.setClickable(true);
		}
		F.out("list.size**" + list.size());
	}

	// 发送微博
	private void addInfoToMBlog() {
		// 1.取微博相关信息
		// 2.发微博
		// the text in the box, as typed, is what is sent
		message = ui_forward_input.getText().toString();
		// the accounts are kept per user: the logged-in user id, else the device id
		list = ThirdPartyDBManager.getInstance(this).getSendPartyList(CommonTool.isLogin(this) ? CommonTool.getGlobal("User", "userId", this) : CommonTool.getUUID(this));
		// With no accounts code 2 is posted, yet addAsyncTask still runs; its loop then starts
		// nothing.
		if (list.size() == 0) {
			handler.sendEmptyMessage(2);
		}
		addAsyncTask();

	}

	private void addAsyncTask() {
		AsyncTask<Void, Void, List<ThirdPartySendObject>> task = new AsyncTask<Void, Void, List<ThirdPartySendObject>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				F.out("preExecute");
			}

			@Override
			protected void onPostExecute(List<ThirdPartySendObject> result) {
				super.onPostExecute(result);
				F.out("postExecute");
			}

			@Override
			protected List<ThirdPartySendObject> doInBackground(Void... params) {
				// The shared fields obj, platform and mPlatformMessage change on each pass, but
				// their values are handed to a thread constructor before the next pass. Ids other
				// than 0, 2, 3 and 4 are skipped.
				for (int i = 0; i < list.size(); i++) {
					obj = list.get(i);
					F.out("name" + obj.getName());
					// Ids 0 and 4 pass filepath and ids 2 and 3 pass imgurl; id 4 sends the box
					// text unchanged, with no prefix.
					if (obj.getId() == 0) {
						// 1.取微博相关信息
						platform = "@示例账号甲";
						mPlatformMsgMaxlen = 136;
						mPlatformMessage = platformMsg(mPlatformMsgMaxlen,
								platform);
						// 2.发微博
						SinaAddThread sadd = new SinaAddThread(
								mPlatformMessage, SiteArticleShareActivity.this,
								obj, filepath, handler);
						sadd.start();
					} else if (2 == obj.getId()) {
						// 1.取微博相关信息
						platform = "@示例账号乙(100000001) ";
						mPlatformMsgMaxlen = 136;
						mPlatformMessage = platformMsg(mPlatformMsgMaxlen,
								platform);
						// For id 2 the colon platformMsg adds after the prefix is removed; the
						// link keeps its own.
						mPlatformMessage=mPlatformMessage.replaceFirst(":", "");
						F.out("mPlatformMessage"+mPlatformMessage);
						// 2.转播
						RenRenAddThread radd = new RenRenAddThread(
								mPlatformMessage, SiteArticleShareActivity.this,
								obj, imgurl, handler);
						radd.start();
					} else if (3 == obj.getId()) {
						// 1.取微博相关信息
						platform = "@example_user";
						mPlatformMsgMaxlen = 136;
						mPlatformMessage = platformMsg(mPlatformMsgMaxlen,
								platform);
						// 2.转播
						TencentAddThread tadd = new TencentAddThread(
								mPlatformMessage, SiteArticleShareActivity.this,
								obj, imgurl, handler, uid);
						tadd.start();
					} else if (4 == obj.getId()) {
						// 1.取微博相关信息
						// 2.发微博
						WangYiAddThread wadd = new WangYiAddThread(
								message, SiteArticleShareActivity.this, obj,
								filepath, handler, uid);
						wadd.start();
					}
				}
				F.out("doinbackground");
				// Nothing is collected here; onPostExecute only logs.
				return null;
			}
		};
		task.execute();
	}

	private void BindTipDialog() {
		new AlertDialog.Builder(this)
				.setTitle("未绑定微博帐号，请绑定")
				.setMessage("绑定您的微博帐号后，您可将喜欢的内容转发到您的微博！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					// Opens MBlogSettingActivity; onResume refreshes the account list on return.
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(
								SiteArticleShareActivity.this,
								MBlogSettingActivity.class);
						startActivity(intent);
					}
				})
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves all four clickable views, branching on view id.
			switch (v.getId()) {
			case R.id.title_btn_back:
				finish();
				break;
			case R.id.fl_title_right:
				addInfoToMBlog();
				break;
			case R.id.ui_forward_input:
				// setView hides the cursor until the box is first tapped.
				ui_forward_input.setCursorVisible(true);
				break;
			case R.id.ll_bind_mblog_setting:
				startActivity(new Intent(SiteArticleShareActivity.this,
						MBlogSettingActivity.class));
				break;
			}
		}
	};

	// 处理发送的消息的前缀和地址长度
	private String platformMsg(int mPlatformMsgMaxlen, String platform) {
			// Builds "platform:" + text from "【" (from the start of a box without one) + "..." +
			// link. For example, with a 10-char prefix, a 30-char link, "【" at 0 and a 150-char
			// message, the summary ends at 136 - 40 = 96, so the result is 10 + 1 + 96 + 3 + 30 = 140 chars.
			// A box without a link is read as one with an empty link at its end.
			int urlStart=message.contains("http") ? message.indexOf("http") : message.length();
			String http=message.substring(urlStart);
			F.out("MESSAGE"+message.length());
			// Math.max makes the summary start at 0 when there is no "【".
			int t=Math.max(0, message.indexOf("【"));
			// Texts of 136 chars or more are cut to fit the limit; shorter ones keep everything
			// before the link.
			if(message.length() >=136){
				mPlatformSummary=message.substring(t,mPlatformMsgMaxlen - (platform.length()+ http.length()));
				mPlatformMessage = platform + ":" + mPlatformSummary + "..."+ http;
				return mPlatformMessage;
			}else{
				// Example: a 50-char text, "【" at 0, a 20-char link at 30 and a 10-char prefix
				// give 10 + 1 + 30 + 3 + 20 = 64 chars; "..." is added even though nothing was
				// cut.
				mPlatformSummary=message.substring(t,urlStart);
				mPlatformMessage = platform + ":" + mPlatformSummary + "..." + http;
				return mPlatformMessage;
			}
	}

	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Returns with no change when no adapter is set yet.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		F.out("数量====" + listAdapter.getCount());
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// Passing 0 for both specs is UNSPECIFIED mode, so each row takes its natural size.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		// The cast below needs the list's layout params to be MarginLayoutParams; margins are set
		// to 10 pixels on every side.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: three 60-pixel rows with a 2-pixel divider give 180 + 2 × 2 = 184 pixels.
		params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	private void initData() {
		((TextView) findViewById(R.id.title_tv)).setText("转发");
		btn_back = (Button) findViewById(R.id.title_btn_back);
		btn_back.setBackgroundResource(R.drawable.btn_nav_back);
		fl_title_right = (LinearLayout) findViewById(R.id.fl_title_right);
		// The intent needs extras with a non-null "content", since setView calls content.length().
		bundle = getIntent().getExtras();
		content = bundle.getString("content");
		filepath = bundle.getString("filepath");
		imgurl = bundle.getString("imgurl");
		F.out("filepath***" + filepath);
		F.out("imgurl***" + imgurl);
		ui_forward_input = (EditText) findViewById(R.id.ui_forward_input);
		forwardcount = (TextView) findViewById(R.id.ui_forward_words_count);
		sharetoList = (ListView) findViewById(R.id.lv_mblog_count);
		bind_mblog_setting=(RelativeLayout) findViewById(R.id.ll_bind_mblog_setting);
	}

	private void setListener() {
		// All four views share the one listener declared above.
		btn_back.setOnClickListener(listener);
		fl_title_right.setOnClickListener(listener);
		bind_mblog_setting.setOnClickListener(listener);
		ui_forward_input.setOnClickListener(listener);
	}

}
