/*
 * Shows paged encyclopedia-article search results for mSearchKeywords in a load-more list, with
 * two buttons that pass the keywords to SearchAskStepOneActivity so the user can ask a question.
 * reloadUI acts only when isNeedRefresh is set: it resets to page 1 and calls onPageChanging,
 * which starts LoadSearchArtListDataTask. That task's doInBackground calls getData and advances
 * the page, and its onPostExecute merges the page into mSearchBaikeArticleList and sets the footer
 * and empty-result views. The nested task is static, so isRefresh, pageIndexGlobal, pagePerCount
 * and jsonListData, which it reads without a target, are static members of the base class shared
 * by every instance.
 */
package com.vallavex.hangjia.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallavex.hangjia.activity.base.HDBaseListActivity;
import com.vallavex.hangjia.adapter.search.SearchArticleListAdapter;
import com.vallavex.hangjia.model.BaikeArticle;
import com.vallavex.hangjia.task.WeakAsyncTask;
import com.vallavex.hangjia.ui.view.HDListView;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.vallavex.hangjia.util.UITool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部搜索Tabtitle中搜索百科文章结果Activity
 */
public class SearchArticleActivity extends HDBaseListActivity {
	/**
	 * Total hit count read from the response's resultcount field by dealSearchArticleAllCount; it
	 * is shown in the tip line and plays no part in paging.
	 */
	int mSearchBaikeArticleAllCount = 0;
	/**
	 * Backing list shared with searchArticleListAdapter; it is created on the first reload and
	 * afterwards only cleared or appended to, never replaced, so the adapter keeps seeing the same
	 * list.
	 */
	List<BaikeArticle> mSearchBaikeArticleList;

	public String mSearchKeywords;
	
	/**
	 * Set true by each reload and kept true by a non-empty page; an empty or short page sets it
	 * false, and onPageChanging starts no task while it is false.
	 */
	private boolean mCanLoad;			 	// 可以载入更多数据
	private SearchArticleListAdapter searchArticleListAdapter;
	/**
	 * reloadUI does nothing unless this is true; the refresh menu and onActivityResult set it
	 * before calling reloadUI.
	 */
	public boolean isNeedRefresh=false; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListView(R.layout.search_article_result_list, 20003, false);
		// 去提问
		Button btn_ask_no_result = (Button) this
				.findViewById(R.id.btn_baike_ask_no_result);
		btn_ask_no_result.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TextUtils.isEmpty(mSearchKeywords)) {
					CommonTool.showToastTip(getApplicationContext(),
							"请输入要搜索的文章关键字");
				} else {
					Intent intent = new Intent();
					intent.putExtra("ask_keywords", mSearchKeywords);
					intent.setClass(SearchArticleActivity.this,
							SearchAskStepOneActivity.class);
					startActivity(intent);
				}
			}
		});

		Button btn_ask = (Button) this.findViewById(R.id.btn_baike_ask);
		btn_ask.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TextUtils.isEmpty(mSearchKeywords)) {
					CommonTool.showToastTip(getApplicationContext(),
							"请输入要搜索的文章关键字");
				} else {
					Intent intent = new Intent();
					intent.putExtra("ask_keywords", mSearchKeywords);
					intent.setClass(SearchArticleActivity.this,
							SearchAskStepOneActivity.class);
					startActivity(intent);
				}
			}
		});
		((HDListView) getListView()).setOnLoadMoreListener(new HDListView.OnLoadMoreListener() {
            public void onLoadMore() {
            	// Load-more appends: with isRefresh false, onPostExecute keeps the existing rows
            	// instead of clearing them.
            	isRefresh = false;
            	onPageChanging();
            }
        });
		// Page size comes from a string resource, so a non-numeric value there throws
		// NumberFormatException during onCreate.
		pagePerCount = Integer.parseInt(getString(R.string.search_baike_article_list_per_count));
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/*
	 ********************************相关系统事件********************************/	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add("刷新").setIcon(R.drawable.menu_item_refresh);		
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (TextUtils.equals(item.getTitle(), "刷新")) {
			isNeedRefresh = true;
			reloadUI();
		}
		return true;
	}
	public boolean onPrepareOptionsMenu(Menu menu) {
		UITool.dealLoginStateMenu(menu, this);		
		return super.onPrepareOptionsMenu(menu);
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mRequestCode is the code handed to checkNetWorkStatus; an OK result for it forces a
		// fresh search.
		if (requestCode == mRequestCode && resultCode == RESULT_OK) {
			isNeedRefresh = true;
			reloadUI();
		}
	}
	
	@Override
	public void reloadUI() {
		if (isNeedRefresh) {
			if (TextUtils.isEmpty(mSearchKeywords)) {
				CommonTool.showToastTip(getApplicationContext(),"请输入要搜索的文章关键字");
			} else if (CommonTool.checkNetWorkStatus(this, mRequestCode)) {
				isRefresh = true;
				// The adapter and its list are built only once; later reloads reuse them and rely
				// on isRefresh to clear the old rows in onPostExecute.
				if (getListView().getAdapter() == null) {
					mSearchBaikeArticleList = new ArrayList<BaikeArticle>();
					searchArticleListAdapter = new SearchArticleListAdapter(this, mSearchBaikeArticleList);
					getListView().setAdapter(searchArticleListAdapter);
				}
				mCanLoad = true;
				// Pages are 1-based; doInBackground advances this shared counter after each
				// non-empty page.
				pageIndexGlobal = 1;
				onPageChanging();
			}
		}
	}
	@Override
	public void onPageChanging() {
		if (mCanLoad && CommonTool.checkNetWorkStatus(this, mRequestCode)) {
			LoadSearchArtListDataTask task = new LoadSearchArtListDataTask(this);
			// Page size goes first and page index second, matching the order in which
			// doInBackground reads params.
			task.execute(pagePerCount, pageIndexGlobal);
		}		
	}
	
	@Override
	public ArrayList<BaikeArticle> getData(int pageSize, int pageIndex) {
		// The raw response is kept in jsonListData so that onPostExecute can recheck it for a
		// network error and read the total count from it.
		jsonListData = DealDataTool.getSearchBaikeArticleListJsonData(this, pageIndex, pageSize, mSearchKeywords);
		// A non-null message means the request failed; null is returned and mCanLoad is left
		// unchanged, so the same page can be retried through load-more.
		if (CommonTool.dealNetworkError(jsonListData) != null) {
			return null;
		} else {
			ArrayList<BaikeArticle> lstSearchBaikeArticle = (ArrayList<BaikeArticle>) DealDataTool.getSearchBaikeArticleListFromJsonData(jsonListData);
			return lstSearchBaikeArticle;
		}
	}
	
	/*
	 ********************************相关自定义方法********************************/
	public void dealSearchArticleAllCount() {
		// Reset first so that an empty response, or a missing or non-integer resultcount, yields 0
		// rather than the previous search's count.
		mSearchBaikeArticleAllCount = 0;
		if (!TextUtils.isEmpty(jsonListData)) {
			JSONObject json;
			try {
				json = new JSONObject(jsonListData);
				mSearchBaikeArticleAllCount = json.getInt("resultcount");
			} catch (JSONException e) {
				mSearchBaikeArticleAllCount = 0;
			}
		}
	}
	
	/*
	 ********************************相关异步线程********************************/
	/**
	 * 载入搜索文章列表的后台线程
	 */
	private static class LoadSearchArtListDataTask extends
			WeakAsyncTask<Integer, Integer, ArrayList<BaikeArticle>, SearchArticleActivity> {
		protected WeakReference<HDListView> mListView;

		protected int pageIndex;
		protected int pageSize;

		public LoadSearchArtListDataTask(SearchArticleActivity target) {
			super(target);
		}

		@Override
		protected ArrayList<BaikeArticle> doInBackground(
				SearchArticleActivity target, Integer... params) {
			this.pageSize = params[0];
			this.pageIndex = params[1];
			ArrayList<BaikeArticle> artList = target.getData(pageSize, pageIndex);
			// Runs off the UI thread. A non-empty page keeps loading enabled and advances the
			// shared page counter, and an empty page stops loading. A null result changes neither,
			// so the same page is requested again.
			if (artList != null && !artList.isEmpty()) {
				target.mCanLoad = true;
				pageIndexGlobal++;
			} else if (artList != null && artList.isEmpty()) {
				target.mCanLoad = false;
			}
			return artList;
		}

		@Override
		protected void onPostExecute(SearchArticleActivity target,
				ArrayList<BaikeArticle> artList) {
			TextView textviewSearchTip = (TextView) target.findViewById(R.id.txt_search_tip);
			View layout_no_result = target.findViewById(R.id.layout_no_search_article_result);
			View layout_data = target.findViewById(R.id.layout_search_article_result_list);
			// Start from the data layout; the empty-result branches below switch to the no-result
			// layout.
			layout_no_result.setVisibility(View.GONE);
			layout_data.setVisibility(View.VISIBLE);
			mListView = new WeakReference<HDListView>((HDListView)target.getListView());
			if (mListView != null) {
				HDListView hdlv = mListView.get();
				if(hdlv!=null){
					// 底部状态：5 载入完成，6 没有更多数据
					hdlv.stateFooter=5;
					String info_tip = CommonTool.dealNetworkError(jsonListData);
					if (info_tip != null) {
						CommonTool.showToastTip(target, info_tip);
						// After a failed request, the footer shows the no-more state only when
						// nothing is listed yet; otherwise it stays in the loaded state.
						if (target.mSearchBaikeArticleList == null || target.mSearchBaikeArticleList.isEmpty()) {
							hdlv.stateFooter=6;
						} 
					} else {
						// Rows are cleared only after the new page has arrived without a network
						// error, so a failed refresh leaves the old results visible.
						if (isRefresh && target.mSearchBaikeArticleList!=null) {
							target.mSearchBaikeArticleList.clear();
						}
						if (artList != null && !artList.isEmpty()) {
							target.mSearchBaikeArticleList.addAll(artList);
							if(target.searchArticleListAdapter!=null){
								target.searchArticleListAdapter.notifyDataSetChanged();
							}
							int artCurListCount = artList.size();
							if (pageIndex == 1) {
								hdlv.setSelection(0);
							}
							// A short page marks the end: with pagePerCount 20, a page of 7 rows
							// stops further loading and sets the footer to no more data.
							if (artCurListCount < pagePerCount) {
								target.mCanLoad = false;
								hdlv.stateFooter=6;
							}
							target.dealSearchArticleAllCount();
							textviewSearchTip.setVisibility(View.VISIBLE);
							textviewSearchTip.setText("“" + target.mSearchKeywords + "”的搜索结果，共" + target.mSearchBaikeArticleAllCount + "条");
						} else if (artList != null && artList.isEmpty()) {
							// An empty page shows the no-result layout if nothing is listed;
							// otherwise the user is told there are no more results.
							if (target.mSearchBaikeArticleList != null
									&& target.mSearchBaikeArticleList.isEmpty()) {
								layout_no_result.setVisibility(View.VISIBLE);
								layout_data.setVisibility(View.GONE);
								hdlv.stateFooter=6;
							} else if (target.mSearchBaikeArticleList != null && !target.mSearchBaikeArticleList.isEmpty()) {
								CommonTool.showToastTip(target, "没有更多“"+ target.mSearchKeywords +"”的搜索文章列表!");
								hdlv.stateFooter=6;
							}
						} else {
							// A null list with no network message means the data could not be
							// read. If rows are already shown, the user is told to retry from the
							// footer; otherwise the no-result layout appears.
							if (target.mSearchBaikeArticleList != null && !target.mSearchBaikeArticleList.isEmpty()) {
								CommonTool.showToastTip(target, "获取更多“"+ target.mSearchKeywords +"”的搜索文章列表出错，请点击列表底部的更多按钮重试!");
							} else {
								layout_no_result.setVisibility(View.VISIBLE);
								layout_data.setVisibility(View.GONE);
								hdlv.stateFooter=6;
							}
						}	
					}
					// Reached on every branch, so the list view always leaves its loading state.
					hdlv.onLoadMoreComplete();
				}
			}
		}
	}
}
