/*
 * Shows the paged comments for one answer and lets the user post a new one. onCreate reads the
 * answer id and, if it is non-zero, builds the nav bar and calls reloadUI. reloadUI resets to page
 * 1 and calls onPageChanging, which starts LoadWendaCommentListDataTask. That task fetches a page
 * through getData on a background thread, updates canLoad and pageIndexGlobal, then merges the
 * rows into the shared list and sets the footer state. Posting builds a signed parameter list,
 * sends it through publishComment and, on success, calls reloadUI again.
 */
package com.vallavex.hangjia.activity.wenda;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavex.hangjia.activity.base.HDBaseListActivity;
import com.vallavex.hangjia.adapter.wenda.WendaCommentListAdapter;
import com.vallavex.hangjia.model.WendaComment;
import com.vallavex.hangjia.task.WeakAsyncTask;
import com.vallavex.hangjia.ui.view.HDPullToRefreshListView;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WendaCommentListActivity extends HDBaseListActivity {

	private int mAnswerId = 0; // 回答ID
	private EditText edittxtComment; // 输入评论内容
	private List<WendaComment> mWendaCommentListData; // 问答评论列表数据
	/**
	 * Set true by reloadUI and after every non-empty page, and false after an empty page; while
	 * false, onPageChanging starts no request.
	 */
	private boolean canLoad;
	private WendaCommentListAdapter wendaCommentListAdapter;
	
	/**
	 * Read from the global "User"/"hduser" value on each comment click and cleared in onDestroy.
	 */
	private String mCookieHDUserValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setListView(R.layout.wenda_comment_list, 70004);
		edittxtComment = (EditText) findViewById(R.id.edit_comment_content);
		
		Intent intent = getIntent();
		// With no intent or an answer id of 0, only a toast is shown: the nav bar, comment button
		// and list are never set up.
		if (intent == null) {
			CommonTool.showToastTip(getBaseContext(), "参数传递失败!");
		} else {
			mAnswerId = intent.getIntExtra("answer_id", 0);
			if (mAnswerId == 0) {
				CommonTool.showToastTip(getBaseContext(), "参数解析失败!");
			} else {
				initViews();
				reloadUI();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The MobclickAgent onResume and onPause calls are paired with the activity's own
		// lifecycle.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The list is cleared and dropped only when it holds items, so an empty list stays
		// referenced.
		if (mWendaCommentListData != null && !mWendaCommentListData.isEmpty()) {
			mWendaCommentListData.clear();
			mWendaCommentListData = null;
		}

		mCookieHDUserValue = null;
		
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// mRequestCode is the code onPageChanging passes to checkNetWorkStatus, so a RESULT_OK
		// coming back from that request reloads page 1.
		if (requestCode == mRequestCode) {
			switch (resultCode) {
			case RESULT_OK: {
				reloadUI();
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	protected void reloadUI() {
		// When the network check fails nothing happens: no progress header is shown and no page is
		// requested.
		if (CommonTool.checkNetWorkStatusWithoutNetSetting(this)) {
			isRefresh = true;
			((HDPullToRefreshListView) getListView()).showHeadViewProgress();
			// The list and adapter are created only once. Later reloads keep the old rows on
			// screen until onPostExecute clears them, because isRefresh is true.
			if (getListView().getAdapter() == null) {
				mWendaCommentListData = new ArrayList<WendaComment>();
				wendaCommentListAdapter = new WendaCommentListAdapter(this, mWendaCommentListData);
				getListView().setAdapter(wendaCommentListAdapter);
			}
			
			setupViews();

			canLoad = true;

			pageIndexGlobal = 1;
			onPageChanging();
		}
	}
	
	@Override
	public void onPageChanging() {
		// For example, after a page comes back empty, canLoad is false, so pulling for more does
		// nothing until reloadUI sets it true again.
		if (canLoad && CommonTool.checkNetWorkStatus(this, mRequestCode)) {
			LoadWendaCommentListDataTask loadWendaCommentListDataTask = new LoadWendaCommentListDataTask(this);
			loadWendaCommentListDataTask.execute(pagePerCount, pageIndexGlobal);
		}
	}

	private void initViews() {
		LinearLayout viewNavbarLayout = (LinearLayout) findViewById(R.id.layout_nav);
		viewNavbarLayout.setVisibility(View.VISIBLE);
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflator
				.inflate(R.layout.nav_bar, null);
		View viewNavbarIndexLayout = layout
				.findViewById(R.id.layout_nav_all_button);
		// The button group is detached from the inflated nav_bar before it is added to the
		// activity's nav layout, since a view can have only one parent.
		layout.removeView(viewNavbarIndexLayout);
		viewNavbarLayout.addView(viewNavbarIndexLayout);

		TextView txt_title = (TextView) viewNavbarLayout
				.findViewById(R.id.txt_nav_title);
		txt_title.setText("评论");
		Button btn_back = (Button) viewNavbarIndexLayout
				.findViewById(R.id.button_back);
		btn_back.setBackgroundResource(R.drawable.btn_nav_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btn_refresh = (Button) viewNavbarIndexLayout
				.findViewById(R.id.button_right);
		btn_refresh.setBackgroundResource(R.drawable.btn_nav_refresh);
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isRefresh = true;
				reloadUI();
			}
		});
		
		HDPullToRefreshListView layoutPullToRefreshListView = (HDPullToRefreshListView) getListView();
		layoutPullToRefreshListView.setOnLoadMoreListener(new HDPullToRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// isRefresh赋值为false，表示不是点击刷新按钮
				isRefresh = false;
				onPageChanging();
			}
		});

		// The page size comes from a string resource; a non-numeric value would throw
		// NumberFormatException here.
		pagePerCount = Integer.parseInt(getString(R.string.wenda_comment_list_per_count));
	}
	
	private void setupViews() {
		Button btnComment = (Button) findViewById(R.id.btn_comment);
		btnComment.setOnClickListener(btnCommentOnClickListener);
	}
	
	 /**
	  * strUserId lives in the listener. It is set only in the logged-in branch and read again when
	  * the userid pair is added.
	  */
	 View.OnClickListener btnCommentOnClickListener = new View.OnClickListener() {
		private String strUserId;

		@Override
		public void onClick(View v) {
			 if (TextUtils.isEmpty(edittxtComment.getText())) {
                 CommonTool.showToastTip(v.getContext(), "请输入评论内容！");
             } else {
            	 String sid = CommonTool.getUUID(WendaCommentListActivity.this);

            	 mCookieHDUserValue = CommonTool.getGlobal("User", "hduser", v.getContext());
                 String strInputCommentContent = edittxtComment.getText().toString().trim();
                 
                 // 拼接用于计算签名的请求串
                 StringBuffer sbURL = new StringBuffer("");
     			sbURL.append("http://api.example/api.php").append("?");
     				sbURL.append("m=ask");
     				sbURL.append("&a=comment_answer");
     				sbURL.append("&answerid=" + mAnswerId);
     				sbURL.append("&content=" + strInputCommentContent);
     				// The two branches differ only in whether userid is placed between content and
     				// sid.
     				if(!CommonTool.isLogin(WendaCommentListActivity.this)){
     					sbURL.append("&sid=" + sid);
     					sbURL.append("&product_code=3002");
     					sbURL.append("&datatype=json");
     				} else {
     					strUserId = CommonTool.getGlobal("User", "userId", v.getContext());
     					sbURL.append("&userid=" + strUserId);
     					sbURL.append("&sid=" + sid);
     					sbURL.append("&product_code=3002");
     					sbURL.append("&datatype=json");
     				}
                 // The sign is an MD5 of the assembled query string with a fixed suffix appended.
                 // It is sent as the last posted pair.
                 String sign = CommonTool.getMD5Str(sbURL.toString() + "<SIGN_KEY>");
                
                 List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                 nvps.add(new BasicNameValuePair("m", "ask"));
                 nvps.add(new BasicNameValuePair("a", "comment_answer"));
                 nvps.add(new BasicNameValuePair("answerid", String.valueOf(mAnswerId)));
                 nvps.add(new BasicNameValuePair("content", strInputCommentContent));
                 nvps.add(new BasicNameValuePair("sid", sid));
                 nvps.add(new BasicNameValuePair("product_code", "3002"));
                 if(CommonTool.isLogin(WendaCommentListActivity.this)){
                	 nvps.add(new BasicNameValuePair("userid", strUserId));
                 }
                 nvps.add(new BasicNameValuePair("datatype", "json"));
                 nvps.add(new BasicNameValuePair("sign", sign));
                
                // No cookie list is passed to the post; publishComment forwards this null as is.
                List<Cookie> cookieList = null;
                
                 publishComment(nvps, cookieList);
             }
		}
	};

	protected void publishComment(final List<NameValuePair> nvps, final List<Cookie> cookieList) {
		// The post runs off the UI thread, with the button off until its reply is shown.
		findViewById(R.id.btn_comment).setEnabled(false);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// postDataToUrl returns either one of the two marker strings checked below or the
				// response body.
				return CommonTool.postDataToUrl("http://api.example/api.php", WendaCommentListActivity.this, nvps, cookieList);
			}

			@Override
			protected void onPostExecute(String strRet) {
				findViewById(R.id.btn_comment).setEnabled(true);
				// Both markers are handled before any JSON parsing, and for them the keyboard is
				// still hidden below.
				if ("NETWORK_ERROR".equals(strRet)) {
					CommonTool.showToastLongTip(WendaCommentListActivity.this, "提交出现异常，请重试");
				} else if ("NETWORK_NOT_CONNECT".equals(strRet)) {
					CommonTool.showToastLongTip(WendaCommentListActivity.this, "没有网络连接，请设置网络后重试");
				} else {
					try {
						JSONObject jsonobjSaveNoLogin = new JSONObject(strRet);
						if (jsonobjSaveNoLogin != null && !jsonobjSaveNoLogin.isNull("status")) {
							String strMsg = jsonobjSaveNoLogin.getString("msg");
							// 0：发表失败；1：发表成功；
							int intFlag = jsonobjSaveNoLogin.getInt("status");
							// On status 0 the server's msg is shown and the typed text kept. The
							// return skips hiding the keyboard so the user can edit and resend.
							if (intFlag == 0) {
								CommonTool.showToastLongTip(WendaCommentListActivity.this, strMsg);
								edittxtComment.requestFocus();
								return;
							} else if (intFlag == 1) {
								// On status 1 the input is cleared and page 1 is reloaded, so the
								// new comment appears in the list.
								edittxtComment.setText("");
								CommonTool.showToastLongTip(WendaCommentListActivity.this, "发表评论成功");
								reloadUI();
							} 
						}
					} catch (JSONException e) {
						// An unparsable reply is logged and reported, and the return leaves the
						// keyboard open.
						Log.e(WendaQuestionListActivity.class.getName(), e.getMessage(), e);
						CommonTool.showToastLongTip(WendaCommentListActivity.this, "系统忙，请稍后再试！");
						return;
					}
				}
				// Reached for the marker strings, for status 1, and for a reply whose status is
				// neither 0 nor 1.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edittxtComment.getWindowToken(), 0);
				Button btnComment = (Button) findViewById(R.id.btn_comment);
				btnComment.setOnClickListener(btnCommentOnClickListener);
			}
		}.execute();
	}

	@Override
	public ArrayList<WendaComment> getData(int pageSize, int pageIndex) {
		// Runs on the task's background thread. The raw response is stored in jsonListData so
		// onPostExecute can pass it to dealNetworkError.
		jsonListData = DealDataTool.getBaikeWendaCommentListJsonData(WendaCommentListActivity.this, pageIndex, pageSize, mAnswerId);
		ArrayList<WendaComment> lstComment = (ArrayList<WendaComment>) DealDataTool.getBaikeWendaCommentListFromJsonData(jsonListData);
		return lstComment;
	}

	/**
	 * The activity is handed to each callback as target, and the list view is reached only through
	 * a WeakReference.
	 */
	private static class LoadWendaCommentListDataTask extends
	WeakAsyncTask<Integer, Integer, ArrayList<WendaComment>, WendaCommentListActivity> {
		protected WeakReference<HDPullToRefreshListView> mListView;
		protected int pageSize;
		protected int pageIndex;

		public LoadWendaCommentListDataTask(WendaCommentListActivity target) {
			super(target);
		}

		@Override
		protected ArrayList<WendaComment> doInBackground(WendaCommentListActivity target, Integer... params) {
			// The order matches execute(pagePerCount, pageIndexGlobal) in onPageChanging.
			pageSize = params[0];
			pageIndex = params[1];

			ArrayList<WendaComment> commentList = target.getData(pageSize, pageIndex);

			// The page index advances only after a non-empty page. For example, if page 1 returns
			// 10 rows, the next load-more asks for page 2. A null result changes neither canLoad
			// nor the index.
			if (commentList != null && !commentList.isEmpty()) {
				target.canLoad = true;
				pageIndexGlobal++;
			} else if (commentList != null && commentList.isEmpty()) {
				target.canLoad = false;
			}

			return commentList;
		}

		@Override
		protected void onPostExecute(WendaCommentListActivity target, ArrayList<WendaComment> commentList) {
			// The footer is reset to 5 on every result and then set to 6 in the end or failure
			// cases below.
			mListView = new WeakReference<HDPullToRefreshListView>((HDPullToRefreshListView) target.getListView());
			if (mListView != null) {
				HDPullToRefreshListView hdptrlv = mListView.get();
				if (hdptrlv != null) {
					if (isRefresh) {
						hdptrlv.onRefreshComplete();
					}
					hdptrlv.stateFooter = 5;
					// A non-null return is an error message taken from the stored raw response,
					// and it takes priority over whatever list was parsed.
					String info_tip = CommonTool.dealNetworkError(jsonListData);
					// 出现异常情况
					if (info_tip != null) {
						CommonTool.showToastTip(target, info_tip);
						// After an error, the footer goes to 6 only when nothing is shown yet;
						// with rows already listed it stays at 5.
						if (target.mWendaCommentListData == null || target.mWendaCommentListData.isEmpty()) {
							hdptrlv.stateFooter = 6;
						}
					} else if (commentList != null && !(commentList.isEmpty())) {
						if (isRefresh) {
							// On a refresh the old rows are cleared only now that a non-empty page
							// has arrived, so a failed refresh keeps the current rows.
							target.mWendaCommentListData.clear();
						}
						target.mWendaCommentListData.addAll(commentList);
						target.wendaCommentListAdapter.notifyDataSetChanged();
						// Only a first-page load scrolls back to the top; later pages keep the
						// scroll position.
						if (pageIndex == 1) {
							hdptrlv.setSelection(0);
						}
						// 获取的当前页评论列表数据小于pageSize，即最后一页，底部去掉点击加载更多按钮
						if (commentList.size() < pagePerCount) {
							// For example, with pagePerCount at 10, a page of 7 rows sets the
							// footer to 6. A full page of 10 leaves it at 5, and only the
							// following empty page ends loading.
							hdptrlv.stateFooter = 6;
						}
					} else if (commentList != null && commentList.isEmpty()) {
						// 存储的评论列表数据为空
						if (target.mWendaCommentListData != null && target.mWendaCommentListData.isEmpty()) {
							CommonTool.showToastTip(target, "没有找到评论列表!");
							// 第一页没有数据/没有找到评论列表，底部去掉点击加载更多按钮
							hdptrlv.stateFooter = 6;
						}  else if (target.mWendaCommentListData != null && !target.mWendaCommentListData.isEmpty()) {
							CommonTool.showToastTip(target, "没有更多评论列表!");
							// 已经没有更多的数据，底部去掉点击加载更多按钮
							hdptrlv.stateFooter = 6;
						} 
					} else {
						// 存储的评论列表数据不为空
						if (target.mWendaCommentListData != null && !target.mWendaCommentListData.isEmpty()) {
							CommonTool.showToastTip(target, "获取更多评论列表出错，请点击列表底部的更多按钮重试!");
						} else {
							// 第一页加载数据失败
							CommonTool.showToastTip(target, "获取评论列表出错，请点击屏幕右上角的刷新按钮重试!");
							hdptrlv.stateFooter = 6;
						}
					}
					// Called on every path once a list view is present, after the footer state has
					// been chosen.
					hdptrlv.onLoadMoreComplete();
				}
			}
		}
	}
}
