/*
 * Shows one question followed by its answers in a paged pull-to-refresh list, and posts a new
 * answer for that question. onCreate reads the question id and calls reloadUI, which resets paging
 * to page 1 and calls onPageChanging; that starts LoadWendaAnswerListDataTask, whose background
 * step calls getData and whose UI step merges rows into mWendaAnswerListItemData behind the
 * adapter. The fields jsonListData, pageIndexGlobal and isRefresh are shared: the background step
 * writes the first two, and the UI step and dealAnswerTotal read them. Posting builds a signed
 * parameter list in the click listener, sends it through publishAnswer, and reloads from page 1
 * when the server reports success.
 */
package com.vallavex.hangjia.activity.wenda;

import android.app.Activity;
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
import com.vallavex.hangjia.adapter.wenda.WendaAnswerListAdapter;
import com.vallavex.hangjia.model.ListItemModel;
import com.vallavex.hangjia.model.WendaAnswer;
import com.vallavex.hangjia.model.WendaQuestion;
import com.vallavex.hangjia.task.WeakAsyncTask;
import com.vallavex.hangjia.ui.view.HDPullToRefreshListView;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WendaAnswerListActivity extends HDBaseListActivity {
	/**
	 * Zero means no id was passed; onCreate finishes the activity in that case.
	 */
	private int mQuestionId = 0;// 问题ID
	/**
	 * Built from the page-1 JSON by dealAnswerTotal and shown as the first row of the list.
	 */
	private WendaQuestion mWendaQuestion = null;// 问题
	private EditText edittxtAnswer;
	/**
	 * Backing list shared with the adapter: one question row (item_type 0) first, then answer rows
	 * (item_type 1). The task's null checks on this field depend on onDestroy setting it to null.
	 */
	List<ListItemModel> mWendaAnswerListItemData;
	private WendaAnswerListAdapter wendaAnswerListAdapter;

	private boolean mCanLoad = false;
	protected String mCookieHDUserValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListView(R.layout.wenda_answer_list, 70003);

		edittxtAnswer = (EditText) findViewById(R.id.edit_answer_content);

		Intent intent = getIntent();
		// A missing intent or a zero id finishes the activity before initViews runs, so no
		// listeners are attached and no load starts.
		if (intent == null) {
			CommonTool.showToastTip(getBaseContext(), "问答参数传递失败!");
			finish();
		} else {
			mQuestionId = intent.getIntExtra("question_id", 0);
			if (mQuestionId == 0) {
				CommonTool.showToastTip(getBaseContext(), "问答参数传递失败!");
				finish();
			} else {
				// The page size comes from a string resource; parseInt throws
				// NumberFormatException if that text is not an integer.
				pagePerCount = Integer.parseInt(getString(R.string.wenda_answer_list_per_count));

				initViews();
				setViews();

				reloadUI();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mCookieHDUserValue = null;

		if (mWendaAnswerListItemData != null) {
			mWendaAnswerListItemData.clear();
			mWendaAnswerListItemData = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// mRequestCode is the same code passed to checkNetWorkStatus; a RESULT_OK return under
		// that code starts a fresh load.
		if (requestCode == mRequestCode && resultCode == Activity.RESULT_OK) {
			reloadUI();
		}
	}

	/**
	 * 设置Activity上的界面组件默认值并添加事件监听器实现
	 */
	private void initViews() {
		/**
		 * 设置标题栏
		 */
		LinearLayout viewNavbarLayout = (LinearLayout) findViewById(R.id.layout_nav);// 获取标题BAR对象
		viewNavbarLayout.setVisibility(View.VISIBLE);
		// The button group is detached from its inflated parent before being added to the title
		// bar, because a view that already has a parent cannot be added to another.
		LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nav_bar, null);
		View viewNavbarIndexLayout = layout.findViewById(R.id.layout_nav_all_button);
		layout.removeView(viewNavbarIndexLayout);
		viewNavbarLayout.addView(viewNavbarIndexLayout);
		((TextView) viewNavbarLayout.findViewById(R.id.txt_nav_title)).setText("问答正文");

		Button btn_back = (Button) viewNavbarIndexLayout.findViewById(R.id.button_back);
		btn_back.setBackgroundResource(R.drawable.btn_nav_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btn_refresh = (Button) viewNavbarIndexLayout.findViewById(R.id.button_right);
		btn_refresh.setBackgroundResource(R.drawable.btn_nav_refresh);
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isRefresh = true;
				reloadUI();
			}
		});

		/**
		 * 底部更多按钮事件监听
		 */
		((HDPullToRefreshListView) getListView()).setOnLoadMoreListener(new HDPullToRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// 加载更多没有刷新头部，直接更新本地数据
				isRefresh = false;

				onPageChanging();
			}
		});
	}

	/**
	 * 设置Activity上的界面组件默认值并添加事件监听器实现
	 */
	private void setViews() {
		Button btnAnswer = (Button) findViewById(R.id.btn_answer);
		btnAnswer.setOnClickListener(btnAnswerOnClickListener);
	}

	View.OnClickListener btnAnswerOnClickListener = new View.OnClickListener() {

		private String strUserId;

		@Override
		public void onClick(View v) {
			// Text made only of spaces passes this check and is sent as an empty string after
			// trim.
			if (TextUtils.isEmpty(edittxtAnswer.getText())) {
				CommonTool.showToastTip(v.getContext(), "请输入回复内容！");
			} else {
				String sid = CommonTool.getUUID(WendaAnswerListActivity.this);
				mCookieHDUserValue = CommonTool.getGlobal("User", "hduser", v.getContext());

				String strInputContent = edittxtAnswer.getText().toString().trim();

				// 拼接用于计算签名的链接
				StringBuffer sbURL = new StringBuffer("");
				sbURL.append("http://www1.wiki-host.example/api.php?");
				sbURL.append("m=ask");
				sbURL.append("&a=answering");
				if (!CommonTool.isLogin(WendaAnswerListActivity.this)) {
					sbURL.append("&sid=" + sid);
					sbURL.append("&product_code=3002");
					sbURL.append("&content=" + strInputContent);
					sbURL.append("&questionid=" + mQuestionId);
					sbURL.append("&datatype=json");
				} else {
					// Kept in a field of the listener so the later isLogin branch can add the same
					// value to the parameter list.
					strUserId = CommonTool.getGlobal("User", "userId", v.getContext());

					sbURL.append("&userid=" + strUserId);
					sbURL.append("&sid=" + sid);
					sbURL.append("&product_code=3002");
					sbURL.append("&content=" + strInputContent);
					sbURL.append("&questionid=" + mQuestionId);
					sbURL.append("&datatype=json");
				}

				// 计算签名并组装提交参数
				String sign = CommonTool.getMD5Str(sbURL.toString() + "SIGN_SALT_PLACEHOLDER");
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("m", "ask"));
				nvps.add(new BasicNameValuePair("a", "answering"));
				if (CommonTool.isLogin(WendaAnswerListActivity.this)) {
					nvps.add(new BasicNameValuePair("userid", strUserId));
				}
				nvps.add(new BasicNameValuePair("sid", sid));
				nvps.add(new BasicNameValuePair("product_code", "3002"));
				nvps.add(new BasicNameValuePair("content", strInputContent));
				nvps.add(new BasicNameValuePair("questionid", String.valueOf(mQuestionId)));
				nvps.add(new BasicNameValuePair("datatype", "json"));
				nvps.add(new BasicNameValuePair("sign", sign));

				// No cookies are passed, so the post relies on postDataToUrl and the parameters
				// alone.
				publishAnswer(nvps, null);
			}
		}
	};

	/**
	 * 提交回复请求
	 * 
	 * @param nvps
	 * @param cookieList
	 */
	protected void publishAnswer(final List<NameValuePair> nvps, final List<Cookie> cookieList) {
		// Views are looked up again as final locals so the anonymous task below can use them.
		final EditText edittxtAnswer = (EditText) findViewById(R.id.edit_answer_content);
		final Button btnAnswer = (Button) findViewById(R.id.btn_answer);

		final String strURLQuestionAnswer = "http://www1.wiki-host.example/api.php";

		// The post runs off the UI thread, with the button off until its reply is shown.
		btnAnswer.setEnabled(false);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return CommonTool.postDataToUrl(strURLQuestionAnswer, WendaAnswerListActivity.this, nvps, cookieList);
			}

			@Override
			protected void onPostExecute(String strRet) {
				// The button is enabled again before any branch, so every outcome, errors
				// included, lets the user retry.
				btnAnswer.setEnabled(true);
				// postDataToUrl reports failures through these fixed strings instead of a JSON
				// body.
				if ("NETWORK_ERROR".equals(strRet)) {
					CommonTool.showToastLongTip(WendaAnswerListActivity.this, "提交出现异常，请重试");
					return;
				} else if ("NETWORK_NOT_CONNECT".equals(strRet)) {
					CommonTool.showToastLongTip(WendaAnswerListActivity.this, "没有网络连接，请设置网络后重试");
					return;
				} else {
					try {
						JSONObject jsonobjSaveNoLogin = new JSONObject(strRet);

						if (null != jsonobjSaveNoLogin) {

							int intFlag = -1;
							// Status 0 shows the server's msg, keeps the typed text and returns.
							// Status 1 shows success and reloads from page 1, then falls through
							// to clear the input. If status is missing or has any other value, no
							// toast is shown, but the keyboard is still hidden and the text
							// cleared.
							if (!jsonobjSaveNoLogin.isNull("status")) {
								String strMsg = jsonobjSaveNoLogin.getString("msg");

								intFlag = jsonobjSaveNoLogin.getInt("status");
								if (intFlag == 0) {
									CommonTool.showToastLongTip(WendaAnswerListActivity.this, strMsg);
									edittxtAnswer.requestFocus();

									return;
								} else if (intFlag == 1) {
									CommonTool.showToastLongTip(WendaAnswerListActivity.this, "发表回复成功");
									reloadUI();
								}
							}
						}
					} catch (JSONException e) {
						Log.e(WendaQuestionListActivity.class.getName(), e.getMessage(), e);
						// A reply that is not valid JSON keeps the typed text so it can be sent
						// again.
						CommonTool.showToastLongTip(WendaAnswerListActivity.this, "系统忙，请稍后再试！");

						return;
					}
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edittxtAnswer.getWindowToken(), 0);
				edittxtAnswer.setText("");
			}
		}.execute();
	}

	/**
	 * 首先检查网络，然后刷新数据
	 */
	@Override
	protected void reloadUI() {
		// When checkNetWorkStatus returns false nothing changes: no header progress and no load.
		if (CommonTool.checkNetWorkStatus(this, mRequestCode)) {
			// 默认第一页数据
			isRefresh = true;

			// 显示刷新头部
			((HDPullToRefreshListView) getListView()).showHeadViewProgress();
			// The list and adapter are created once; later reloads reuse them, and old rows are
			// cleared in the task's onPostExecute only after a successful load.
			if (getListView().getAdapter() == null) {
				mWendaAnswerListItemData = new ArrayList<ListItemModel>();
				wendaAnswerListAdapter = new WendaAnswerListAdapter(this, mWendaAnswerListItemData);
				getListView().setAdapter(wendaAnswerListAdapter);
			}

			mCanLoad = true;
			// Page 1 makes getData use the endpoint that also returns the question.
			pageIndexGlobal = 1;

			// 更新数据
			onPageChanging();
		}
	}

	/**
	 * 分页切换，所有数据都走这里进行处理
	 */
	@Override
	public void onPageChanging() {
		if (mCanLoad && CommonTool.checkNetWorkStatus(getApplicationContext(), mRequestCode)) {
			LoadWendaAnswerListDataTask task = new LoadWendaAnswerListDataTask(this);
			// The order matters: doInBackground reads params[0] as the page size and params[1] as
			// the page index.
			task.execute(new Integer[] { pagePerCount, pageIndexGlobal });
		}
	}

	/**
	 * 处理问答回复
	 */
	private void dealAnswerTotal() {
		// Reads the raw page-1 JSON saved by getData. The field is not reset here, so when parsing
		// fails it keeps whatever an earlier load set. A JSONException from a missing required key
		// leaves the question only partly filled in.
		if (!TextUtils.isEmpty(jsonListData)) {
			try {
				JSONObject jsonAnswerListObj = new JSONObject(jsonListData);

				if (jsonAnswerListObj.getInt("status") == 1 && jsonAnswerListObj.has("value")) {
					if (jsonAnswerListObj.getJSONObject("value") != null) {
						JSONObject jsonAnswerListObj1 = jsonAnswerListObj.getJSONObject("value");
						mWendaQuestion = new WendaQuestion();

						mWendaQuestion.id = mQuestionId;
						mWendaQuestion.question = jsonAnswerListObj1.getString("question");
						mWendaQuestion.usernick = jsonAnswerListObj1.getString("question_usernick");

						// For example, "a, b" becomes two maps, {"TAG": "a"} and {"TAG": "b"}.
						// TextUtils.split returns an empty array for an empty string, so tags is
						// then left unset.
						String[] tags = TextUtils.split(jsonAnswerListObj1.getString("tags"), ",");
						if (tags.length > 0) {
							List<Map<String, String>> lstTags = new ArrayList<Map<String, String>>();
							int n = tags.length;
							Map<String, String> m = null;
							for (int j = 0; j < n; j++) {
								m = new HashMap<String, String>();
								m.put("TAG", tags[j].trim());

								lstTags.add(m);
							}
							mWendaQuestion.tags = lstTags;
						}

						if (jsonAnswerListObj1.has("question_time")) {
							mWendaQuestion.question_time = jsonAnswerListObj1.getString("question_time");
						}
					}
				}
			} catch (JSONException e) {
				Log.e(WendaAnswerListActivity.class.getName(), e.getMessage(), e);
			}
		}
	}

	/**
	 * 分页切换获取Json数据处理
	 */
	@Override
	public ArrayList<ListItemModel> getData(int pageSize, int pageIndex) {
		// 获取分页数据
		List<WendaAnswer> lstAnswer = null;
		ArrayList<ListItemModel> lstLIM = new ArrayList<ListItemModel>();
		// Page 1 comes from the qa_info endpoint, whose reply also carries the question. Later
		// pages are fetched through DealDataTool using the activity's pageIndexGlobal and
		// pagePerCount.
		if (pageIndex == 1) {
			String url = "http://www1.wiki-host.example/api.php?m=ask&a=qa_info&questionid=" + mQuestionId + "&datatype=json";
			// Written on the background thread and read later on the UI thread by onPostExecute
			// and dealAnswerTotal.
			jsonListData = CommonTool.getDataFromUrl(url, this);
			// A null result from dealNetworkError means no network error; a non-null result is the
			// tip text that onPostExecute shows.
			if (CommonTool.dealNetworkError(jsonListData) == null) {
				lstAnswer = DealDataTool.getBaikeWendaAnswerPageOneListFromJsonData(jsonListData);
				if (lstAnswer != null && !lstAnswer.isEmpty()) {
					int n = lstAnswer.size();
					ListItemModel lim = null;
					for (int i = 0; i < n; i++) {
						lim = new ListItemModel();
						lim.item_obj = lstAnswer.get(i);
						lim.item_type = 1;

						lstLIM.add(lim);
					}
				}
			}
		} else {
			jsonListData = DealDataTool.getBaikeWendaAnswerListJsonData(this, pageIndexGlobal, pagePerCount, mQuestionId);
			if (CommonTool.dealNetworkError(jsonListData) == null) {
				lstAnswer = DealDataTool.getBaikeWendaAnswerListFromJsonData(jsonListData);
				if (lstAnswer != null && !lstAnswer.isEmpty()) {
					int n = lstAnswer.size();

					ListItemModel lim = null;
					for (int i = 0; i < n; i++) {
						lim = new ListItemModel();
						lim.item_obj = lstAnswer.get(i);
						lim.item_type = 1;

						lstLIM.add(lim);
					}
				}
			}
		}

		// Always a list, which is empty when the request failed or returned no answers.
		return lstLIM;
	}

	/**
	 * 分页加载数据线程类
	 */
	public class LoadWendaAnswerListDataTask extends WeakAsyncTask<Integer, Integer, ArrayList<ListItemModel>, WendaAnswerListActivity> {

		protected int pageSize;
		protected int pageIndex;
		protected WeakReference<HDPullToRefreshListView> mListView;

		public LoadWendaAnswerListDataTask(WendaAnswerListActivity target) {
			super(target);
		}

		/**
		 * 后台操作
		 */
		@Override
		protected ArrayList<ListItemModel> doInBackground(WendaAnswerListActivity target, Integer... params) {
			pageSize = params[0];
			pageIndex = params[1];
			ArrayList<ListItemModel> limList = target.getData(pageSize, pageIndex);
			// The page index advances only after a non-empty page, so an empty or failed page is
			// asked for again on the next load-more. For example, after reloadUI a page 1 with
			// answers sets pageIndexGlobal to 2.
			if (limList != null && limList.size() > 0) {
				mCanLoad = true;

				pageIndexGlobal++;
			}

			return limList;
		}

		/**
		 * 前台UI渲染操作
		 */
		@Override
		protected void onPostExecute(WendaAnswerListActivity target, ArrayList<ListItemModel> limList) {
			// Holds the list view weakly so the task does not keep it alive.
			mListView = new WeakReference<HDPullToRefreshListView>((HDPullToRefreshListView) target.getListView());
			if (mListView != null) {
				HDPullToRefreshListView hdptrlv = mListView.get();
				if (hdptrlv != null) {
					if (isRefresh) {
						hdptrlv.onRefreshComplete();
					}

					// The footer starts at 5 on every load, and the branches below set it to 6
					// when an error occurs with no rows, when a short page arrives, when a page is
					// empty, or when the first load fails.
					hdptrlv.stateFooter = 5;
					String info_tip = CommonTool.dealNetworkError(jsonListData);
					if (info_tip != null) {
						CommonTool.showToastTip(getApplicationContext(), info_tip);

						if (target.mWendaAnswerListItemData == null || target.mWendaAnswerListItemData.isEmpty()) {
							hdptrlv.stateFooter = 6;
						}
					} else {
						// Clearing happens only after a successful refresh, so a failed refresh
						// leaves the old rows on screen.
						if (isRefresh && target.mWendaAnswerListItemData != null) {
							target.mWendaAnswerListItemData.clear();
						}

						// On page 1 the question row goes in first. If no question was parsed, the
						// method returns before the answers are added and before
						// onLoadMoreComplete is called.
						if (pageIndex == 1) {
							dealAnswerTotal();
							if (mWendaQuestion == null) {
								CommonTool.showToastTip(getApplicationContext(), "获取问题出错，请按右上角刷新重试");
								return;
							} else {
								ListItemModel limQuestion = new ListItemModel();
								limQuestion.item_obj = mWendaQuestion;
								limQuestion.item_type = 0;

								if (mWendaAnswerListItemData != null)
									mWendaAnswerListItemData.add(limQuestion);
							}
						}

						if (limList != null && !limList.isEmpty()) {
							if (target.mWendaAnswerListItemData != null) {
								target.mWendaAnswerListItemData.addAll(limList);
								target.wendaAnswerListAdapter.notifyDataSetChanged();
							}

							// A fresh first page scrolls back to the top.
							if (pageIndex == 1) {
								hdptrlv.setSelection(0);
							}

							// 如果分页个数 < 10，则认为已经加载完全部数据
							if (limList.size() < 10) {
								hdptrlv.stateFooter = 6;
							}
						} else if (limList != null && limList.isEmpty()) {
							if (target.mWendaAnswerListItemData != null && !target.mWendaAnswerListItemData.isEmpty()) {
								CommonTool.showToastTip(WendaAnswerListActivity.this, "没有更多问答回复列表!");

								hdptrlv.stateFooter = 6;
							} else if (target.mWendaAnswerListItemData != null && target.mWendaAnswerListItemData.isEmpty()) {
								CommonTool.showToastTip(WendaAnswerListActivity.this, "没有找到问答回复列表!");

								hdptrlv.stateFooter = 6;
							}
						} else if (target.mWendaAnswerListItemData != null && !target.mWendaAnswerListItemData.isEmpty()) {
							CommonTool.showToastTip(target, "获取更多问答回复列表出错，请点击列表底部的更多按钮重试!");
						} else {
							CommonTool.showToastTip(target, "获取问答回复列表出错，请点击屏幕右上角的刷新按钮重试!");

							hdptrlv.stateFooter = 6;
						}
					}

					// Ends the load-more state on every path that reaches here.
					hdptrlv.onLoadMoreComplete();
				}
			}
		}
	}
}
