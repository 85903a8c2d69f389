/*
 * Shows the expert users of one baike site in a pull-to-refresh list that loads more pages on
 * demand. onCreate reads the site id and name from the launching Intent and finishes if the id is
 * missing or 0; initViews builds the nav bar and the fixed query prefix, then reloadUI starts the
 * first load. Every load runs reloadUI or load-more → onPageChanging → initPageDepartPara, which
 * builds the URL that getData later reads, → LoadSiteExpertListDataTask. That task fetches and
 * advances pageIndexGlobal in the background, then merges rows and sets the footer on the UI
 * thread. mCanLoad gates onPageChanging and turns off once a page comes back empty or short.
 */
package com.vallavex.hangjia.activity.site;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavex.hangjia.activity.base.HDBaseListActivity;
import com.vallavex.hangjia.activity.wenda.WendaAskActivity;
import com.vallavex.hangjia.adapter.site.SiteUserListAdapter;
import com.vallavex.hangjia.model.BaikeUser;
import com.vallavex.hangjia.task.WeakAsyncTask;
import com.vallavex.hangjia.ui.view.HDPullToRefreshListView;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.vallavex.hangjia.util.UITool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SiteExpertListActivity extends HDBaseListActivity {

	/**
	 * 百科站点参数
	 */
	int app_baike_id;
	/**
	 * Passed to the adapter and to the ask screen as ask_baike; null when the Intent has no
	 * baike_name extra.
	 */
	String mBaikeName;
	private SiteUserListAdapter siteUserListAdapter;
	/**
	 * 百科行家列表数据
	 */
	ArrayList<BaikeUser> mExpertListData;
	/**
	 * Gate for onPageChanging: set true by reloadUI and by any non-empty page, false when a page
	 * is empty or shorter than pagePerCount.
	 */
	private boolean mCanLoad;

	/**
	 * 百科行家列表接口参数
	 */
	String mExpertListPara = null;
	/**
	 * Fixed prefix set in initViews, e.g. baikeid=7; initPageDepartPara appends the page number
	 * and count to it.
	 */
	String mExpertListParaTemplet = null;

	/**
	 * 本地缓存
	 */
	int mCacheArtListHours = 0;// 表示不缓存
	int mCacheArtListLocation = -1;

	/**
	 * Written by initPageDepartPara on the UI thread and read by getData on the task's background
	 * thread, so it must be built before the task is executed.
	 */
	private String mUrlExpertList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListView(R.layout.baike_site_expert_list, 30006);

		Intent i = getIntent();
		if (i == null) {
			CommonTool.showToastTip(getBaseContext(), "百科站点参数传递失败");
			finish();
		} else {
			// 获取百科站点参数
			app_baike_id = i.getIntExtra("baike_id", 0);
			// 0 is the default getIntExtra returns when baike_id is absent, so this one test
			// covers both a missing id and an explicit 0.
			if (app_baike_id == 0) {
				CommonTool.showToastTip(getBaseContext(), "百科站点参数传递失败");
				finish();
			} else {
				mBaikeName = i.getStringExtra("baike_name");
				initViews();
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
		if (mExpertListData != null) {
			mExpertListData.clear();
			mExpertListData = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add("刷新").setIcon(R.drawable.menu_item_refresh);

		UITool.addMenu("common_baike_site", menu, this);

		return true;
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret_code = false;
		CharSequence item_title = item.getTitle();
		// Items are told apart by title, not id, so this string must equal the title added in
		// onCreateOptionsMenu; anything unmatched goes to UITool.dealMenuItem.
		if (TextUtils.equals(item_title, "刷新")) {

			reloadUI();

			ret_code = true;
		} else if (TextUtils.equals(item_title, "提问")) {
			Intent intent = new Intent();
			intent.putExtra("ask_baike_id", app_baike_id);
			intent.putExtra("ask_baike", mBaikeName);
			intent.setClass(this, WendaAskActivity.class);
			startActivity(intent);

			ret_code = true;
		} else {
			ret_code = UITool.dealMenuItem(this, item);
		}
		return ret_code;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		UITool.dealLoginStateMenu(menu, this);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// mRequestCode is the code reloadUI hands to CommonTool.checkNetWorkStatus, so an OK
		// result for that request runs the load again.
		if (requestCode == mRequestCode && resultCode == RESULT_OK) {
			reloadUI();
		}
	}

	public void initViews() {
		LinearLayout viewNavbarLayout = (LinearLayout) findViewById(R.id.layout_nav);
		viewNavbarLayout.setVisibility(View.VISIBLE);

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The left-button block is moved out of the inflated nav_bar into this screen's nav area;
		// removeView detaches it first, because a view that still has a parent cannot be added to
		// another.
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.nav_bar, null);
		View viewNavbarSiteIndexLayout = layout.findViewById(R.id.layout_nav_only_left_button);
		layout.removeView(viewNavbarSiteIndexLayout);
		viewNavbarLayout.addView(viewNavbarSiteIndexLayout);

		// 标题
		TextView viewNavbarTitle = (TextView) viewNavbarLayout.findViewById(R.id.txt_nav_title);
		viewNavbarTitle.setText("百科行家");

		// 点击返回按钮的处理功能
		Button btn_back = (Button) viewNavbarLayout.findViewById(R.id.button_back);
		btn_back.setBackgroundResource(R.drawable.btn_nav_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 点击更多按钮的处理功能(分页)
		((HDPullToRefreshListView) getListView()).setOnLoadMoreListener(new HDPullToRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// A footer load-more is not a refresh, so onPostExecute appends the new page
				// instead of clearing the list.
				isRefresh = false;
				onPageChanging();
			}
		});

		// 设置分页条目
		String expertCountStr = getString(R.string.site_expert_list_per_count);
		// parseInt throws if the string resource is not a plain integer; this value is also the
		// short-page threshold in onPostExecute.
		pagePerCount = Integer.parseInt(expertCountStr);

		mCacheArtListLocation = 0;

		// 分页接口参数
		mExpertListParaTemplet = "baikeid=" + app_baike_id;
	}

	/**
	 * Ignores its arguments and fetches whatever URL initPageDepartPara built last. It returns
	 * null when CommonTool.dealNetworkError reports an error, and leaves the raw reply in
	 * jsonListData for onPostExecute to check again.
	 */
	@Override
	public ArrayList<BaikeUser> getData(int pageSize, int pageIndex) {

		// json字符串
		jsonListData = CommonTool.getDataFromUrl(mUrlExpertList, this);

		ArrayList<BaikeUser> baikeUserList = null;
		if (CommonTool.dealNetworkError(jsonListData) == null) {

			baikeUserList = DealDataTool.getSiteExpertListData(jsonListData);
		}
		return baikeUserList;
	}

	@Override
	public void onPageChanging() {
		if (mCanLoad == true) {

			initPageDepartPara();

			// This check takes no request code, unlike the one in reloadUI; if it fails, no task
			// starts and the page is not requested.
			if (CommonTool.checkNetWorkStatusWithoutNetSetting(getApplicationContext())) {

				LoadSiteExpertListDataTask load = new LoadSiteExpertListDataTask(this);
				load.execute(pagePerCount, pageIndexGlobal);
			}
		}
	}

	@Override
	protected void reloadUI() {
		// 检测网络是否可用
		if (CommonTool.checkNetWorkStatus(this, mRequestCode)) {

			isRefresh = true;
			((HDPullToRefreshListView) getListView()).showHeadViewProgress();
			// No load-more until the refresh's page is in; onPostExecute sets the footer again.
			((HDPullToRefreshListView) getListView()).stateFooter = 6;

			// The adapter and its list are created once and then reused; later refreshes keep the
			// same list and let onPostExecute clear it when new rows arrive.
			if (getListView().getAdapter() == null) {
				mExpertListData = new ArrayList<BaikeUser>();
				siteUserListAdapter = new SiteUserListAdapter(this, mExpertListData, app_baike_id, mBaikeName);

				getListView().setAdapter(siteUserListAdapter);
			}
			mCanLoad = true;
			// This endpoint counts pages from 1, so the first request carries page=1.
			pageIndexGlobal = 1;

			onPageChanging();
		}
	}

	/**
	 * Example: with baikeid=7, pageIndexGlobal 2 and pagePerCount 10, the result is
	 * baikeid=7&page=2&count=10, which DealDataTool.getSiteIntefaceURL turns into the URL.
	 */
	private void initPageDepartPara() {

		// 分页接口参数
		mExpertListPara = mExpertListParaTemplet + "&" + "page" + "=" + pageIndexGlobal + "&" + "count" + "="
				+ pagePerCount;

		// 分页url
		mUrlExpertList = DealDataTool.getSiteIntefaceURL(5, mExpertListPara);
	}

	/**
	 * Runs one page load: the background step reads the page size and index passed to execute, and
	 * the UI step updates the list and footer of the activity given as target.
	 */
	public class LoadSiteExpertListDataTask extends WeakAsyncTask<Integer, Integer, ArrayList<BaikeUser>, SiteExpertListActivity> {

		protected int pageSize;
		protected int pageIndex;
		protected WeakReference<HDPullToRefreshListView> mListView;

		public LoadSiteExpertListDataTask(SiteExpertListActivity target) {
			super(target);
		}

		@Override
		protected ArrayList<BaikeUser> doInBackground(SiteExpertListActivity target, Integer... params) {
			pageSize = params[0];
			pageIndex = params[1];
			// There are three outcomes. A null result (fetch or network error) leaves mCanLoad and
			// the page index unchanged, so the same page is retried. A non-empty page advances
			// pageIndexGlobal, e.g. from 1 to 2, for the next load. An empty page stops paging.
			ArrayList<BaikeUser> expertList = target.getData(pageSize, pageIndex);

			// 判断是否可以分页加载还有更多数据
			if (expertList != null && !expertList.isEmpty()) {
				target.mCanLoad = true;
				pageIndexGlobal++;
			} else if (expertList != null && expertList.isEmpty()) {
				// 数据获取完成，取消分页
				target.mCanLoad = false;
			}

			return expertList;
		}

		@Override
		protected void onPostExecute(SiteExpertListActivity target, ArrayList<BaikeUser> expertList) {
			mListView = new WeakReference<HDPullToRefreshListView>(((HDPullToRefreshListView) target.getListView()));

			if (mListView != null) {
				HDPullToRefreshListView hdptrlv = mListView.get();

				if (hdptrlv != null) {
					// 结束当前的刷新状态
					if (isRefresh) {
						hdptrlv.onRefreshComplete();
					}

					// 设置FootView当前状态
					hdptrlv.stateFooter = 5;

					// Checks again the reply that getData stored, so a network error is reported
					// here even though doInBackground only saw null.
					String info_tip = CommonTool.dealNetworkError(jsonListData);
					if (info_tip != null) {
						CommonTool.showToastTip(target, info_tip);

						// 网络出错
						if (target.mExpertListData == null || target.mExpertListData.isEmpty()) {

							// 设置FootView当前状态
							hdptrlv.stateFooter = 6;
						}
					} else {

						if (expertList != null && !expertList.isEmpty()) {
							// 初始化
							if (target.mExpertListData == null) {
								target.mExpertListData = new ArrayList<BaikeUser>();
							}

							// Old rows are cleared only once a refresh brings a non-empty page, so
							// a failed refresh leaves the previous list on screen.
							if (isRefresh) {
								// 清空刷新数据
								target.mExpertListData.clear();
							}

							// 将数据填充到自定义ListView中
							target.mExpertListData.addAll(expertList);

							// 更新UI，将新添加的最新数据显示在屏幕上
							target.siteUserListAdapter.notifyDataSetChanged();

							// 滚动到当前页第一条
							int artCurListCount = expertList.size();
							// pageIndex is the value passed to execute, so only the first page
							// jumps to the top; later pages keep the scroll position.
							if (pageIndex == 1) {
								hdptrlv.setSelection(0);
							}

							// A short page means there is nothing more to fetch: e.g. 7 rows with
							// pagePerCount 10 ends paging, even though doInBackground has just set
							// mCanLoad to true.
							if (artCurListCount < pagePerCount) {
								// 数据获取完成，取消分页
								target.mCanLoad = false;

								// 设置FootView当前状态
								hdptrlv.stateFooter = 6;
							}
						} else if (expertList != null && expertList.isEmpty()) {
							if (target.mExpertListData != null && target.mExpertListData.isEmpty()) {
								CommonTool.showToastTip(target, "没有找到行家列表!");

								// 设置FootView当前状态
								hdptrlv.stateFooter = 6;
							} else if (target.mExpertListData != null && !target.mExpertListData.isEmpty()) {
								CommonTool.showToastTip(target, "没有更多行家列表!");

								// 设置FootView当前状态
								hdptrlv.stateFooter = 6;
							}
						} else {
							// A null list without a network error means the fetch or parse failed.
							// With rows already shown, the footer stays at 5 so the user can retry
							// through load-more.
							if (target.mExpertListData != null && !target.mExpertListData.isEmpty()) {
								CommonTool.showToastTip(target, "获取行家列表出错，请点击列表底部的更多按钮重试!");
							} else {
								CommonTool.showToastTip(target, "获取行家列表出错，请点击屏幕右上角的刷新按钮重试!");

								// 设置FootView当前状态
								hdptrlv.stateFooter = 6;
							}
						}
					}

					// 数据加载完成
					hdptrlv.onLoadMoreComplete();
				}
			}
		}

	}
}
