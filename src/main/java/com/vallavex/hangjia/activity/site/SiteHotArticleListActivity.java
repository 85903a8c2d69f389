/*
 * Shows a baike site's hot articles in a pull-to-refresh list hosted inside SiteIndexTabActivity,
 * loading pages by offset. onCreate reads the site id and name, sets the page size and query
 * prefix, hooks up load-more and scroll-idle listeners, then calls reloadUI. Every load runs
 * reloadUI or load-more → onPageChanging → initPageDepartPara, which builds the URL that getData
 * reads, → LoadHotArtListDataTask. That task fetches in the background, then merges rows, records
 * article ids in the adapter's id list and sets the footer. canLoad gates further pages and turns
 * off after an empty or short page.
 */
package com.vallavex.hangjia.activity.site;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView.OnScrollListener;

import com.vallavex.hangjia.activity.base.HDBaseListActivity;
import com.vallavex.hangjia.activity.wenda.WendaAskActivity;
import com.vallavex.hangjia.adapter.site.SiteArticleListAdapter;
import com.vallavex.hangjia.model.Article;
import com.vallavex.hangjia.model.ArticleId;
import com.vallavex.hangjia.task.WeakAsyncTask;
import com.vallavex.hangjia.ui.view.HDPullToRefreshListView;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.vallavex.hangjia.util.UITool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SiteHotArticleListActivity extends HDBaseListActivity {

	/**
	 * 百科站点参数
	 */
	int app_baike_id;
	/**
	 * Only forwarded to the ask screen as ask_baike; null when the Intent has no baike_name extra.
	 */
	private String mBaikeName;
	private SiteArticleListAdapter siteArticleListAdapter;
	/**
	 * 百科站点热门文章列表数据
	 */
	List<Article> mArtListHotData;// 文章实体列表

	/**
	 * Gate for onPageChanging: true after reloadUI or a non-empty page, false after an empty page
	 * or one shorter than pagePerCount.
	 */
	private boolean canLoad;

	/**
	 * 分页文章列表接口参数
	 */
	String artListPara = null;
	/**
	 * Set once in onCreate, e.g. &a=hot_article_list&baike_id=7; initPageDepartPara appends the
	 * start offset and limit to it.
	 */
	String artListParaTemplet = null;

	/**
	 * 本地缓存
	 */
	int cacheArtListHours = 0;// 表示不缓存
	int cacheArtListLocation = -1;

	/**
	 * Built on the UI thread by initPageDepartPara and read by getData on the task's background
	 * thread.
	 */
	private String urlArtHotList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListView(R.layout.baike_site_article_list, 30002);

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

				// 设置分页条目
				String artCountStr = getString(R.string.site_article_list_per_count);
				// parseInt throws if the string resource is not a plain integer; the value sets
				// both the offset step and the short-page threshold.
				pagePerCount = Integer.parseInt(artCountStr);

				cacheArtListLocation = 0;

				// 分页接口参数
				artListParaTemplet = "&a=hot_article_list&baike_id=" + app_baike_id;

				((HDPullToRefreshListView) getListView()).setOnLoadMoreListener(new HDPullToRefreshListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						isRefresh = false;
						onPageChanging();
					}
				});

				((HDPullToRefreshListView) getListView()).setOnScrollStateChangedListener(new HDPullToRefreshListView.OnScrollStateChangedListener() {

					@Override
					public void OnScrollStateChanged(int scrollState) {
						switch (scrollState) {
						case OnScrollListener.SCROLL_STATE_IDLE:
							// Requires this activity to be hosted inside a SiteIndexTabActivity,
							// which getParent returns.
							SiteIndexTabActivity sita = (SiteIndexTabActivity) getParent();

							// 判断列表是否处于顶部
							int firstVisibleItem = getListView().getFirstVisiblePosition();
							// Checked only when scrolling stops: if the list rests at position 0,
							// true is passed to dealBaikeInfoLayout; any other position passes
							// false.
							if (firstVisibleItem == 0) {
								sita.dealBaikeInfoLayout(true);
							} else {
								sita.dealBaikeInfoLayout(false);
							}
							break;
						default:
							break;
						}
					}
				});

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
		if (mArtListHotData != null) {
			mArtListHotData.clear();
			mArtListHotData = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		return true;
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret_code = false;
		CharSequence item_title = item.getTitle();
		// No items are added in onCreateOptionsMenu here, yet items titled 刷新 or 提问 are still
		// handled by title; any other item goes to UITool.dealMenuItem.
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

		// mRequestCode is the code onPageChanging hands to CommonTool.checkNetWorkStatus, so an OK
		// result for that request reloads the list from the start.
		if (requestCode == mRequestCode && resultCode == RESULT_OK) {
			reloadUI();
		}
	}

	/**
	 * Ignores its arguments and fetches the URL last built by initPageDepartPara. It returns null
	 * when dealNetworkError reports an error, and keeps the raw reply in jsonListData for
	 * onPostExecute.
	 */
	@Override
	public ArrayList<Article> getData(int pageSize, int pageIndex) {

		// json字符串
		jsonListData = CommonTool.getDataFromUrl(urlArtHotList, this);

		ArrayList<Article> artList = null;
		if (CommonTool.dealNetworkError(jsonListData) == null) {

			artList = DealDataTool.getSiteArtListData(jsonListData);
		}
		return artList;
	}

	@Override
	// 分页加载
	public void onPageChanging() {
		if (canLoad == true) {

			initPageDepartPara();

			// Here the check uses the request-code variant, which ties a failed check to the
			// reload in onActivityResult.
			if (CommonTool.checkNetWorkStatus(getApplicationContext(), mRequestCode)) {

				LoadHotArtListDataTask load = new LoadHotArtListDataTask(this);
				load.execute(pagePerCount, pageIndexGlobal);
			}
		}
	}

	@Override
	protected void reloadUI() {
		// 检测网络是否可用
		if (CommonTool.checkNetWorkStatusWithoutNetSetting(this)) {

			isRefresh = true;
			((HDPullToRefreshListView) getListView()).showHeadViewProgress();
			// No load-more until the refresh's page is in; onPostExecute sets the footer again.
			((HDPullToRefreshListView) getListView()).stateFooter = 6;

			// The adapter and its list are created once and reused; a refresh clears them in
			// onPostExecute only when new rows arrive.
			if (getListView().getAdapter() == null) {
				mArtListHotData = new ArrayList<Article>();
				siteArticleListAdapter = new SiteArticleListAdapter(this, mArtListHotData, app_baike_id);

				getListView().setAdapter(siteArticleListAdapter);
			}
			canLoad = true;
			// Offsets count from page 0, so the first request asks for start=0.
			pageIndexGlobal = 0;

			onPageChanging();
		}
	}

	/**
	 * Example: pagePerCount 10 and pageIndexGlobal 2 give
	 * &a=hot_article_list&baike_id=7&start=20&limit=10, so each non-empty page moves the offset by
	 * one page.
	 */
	private void initPageDepartPara() {

		// 分页接口参数
		artListPara = artListParaTemplet + "&" + "start" + "=" + pagePerCount * pageIndexGlobal + "&" + "limit" + "="
				+ pagePerCount;

		// 分页url
		urlArtHotList = DealDataTool.getSiteIntefaceURL(2, artListPara);
	}

	/**
	 * Static, so it reaches activity fields only through the target passed into each callback.
	 */
	private static class LoadHotArtListDataTask extends WeakAsyncTask<Integer, Integer, ArrayList<Article>, SiteHotArticleListActivity> {

		protected WeakReference<HDPullToRefreshListView> mListView;

		protected int pageSize;
		protected int pageIndex;

		public LoadHotArtListDataTask(SiteHotArticleListActivity target) {
			super(target);
		}

		@Override
		protected ArrayList<Article> doInBackground(SiteHotArticleListActivity target, Integer... params) {
			pageSize = params[0];
			pageIndex = params[1];
			// A null result (fetch or network error) leaves canLoad and the index unchanged, so
			// the same offset is retried; a non-empty page advances pageIndexGlobal, e.g. 0 to 1,
			// so the next start is one page further; an empty page stops paging.
			ArrayList<Article> artList = target.getData(pageSize, pageIndex);

			// 判断是否可以分页加载还有更多数据
			if (artList != null && !artList.isEmpty()) {
				target.canLoad = true;
				pageIndexGlobal++;
			} else if (artList != null && artList.isEmpty()) {
				// 数据获取完成，取消分页
				target.canLoad = false;
			}

			return artList;
		}

		@Override
		protected void onPostExecute(SiteHotArticleListActivity target, ArrayList<Article> artList) {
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
					// even though doInBackground only saw null.
					String info_tip = CommonTool.dealNetworkError(jsonListData);
					if (info_tip != null) {
						CommonTool.showToastTip(target, info_tip);

						// 网络出错
						if (target.mArtListHotData == null || target.mArtListHotData.isEmpty()) {

							// 设置FootView当前状态
							hdptrlv.stateFooter = 6;
						}
					} else {

						if (artList != null && !artList.isEmpty()) {
							int intArtListLength = artList.size();

							// The rows and the adapter's id list are cleared together, and only
							// once a refresh brings a non-empty page, so a failed refresh keeps
							// the old list.
							if (isRefresh) {
								if (target.mArtListHotData != null) {
									// 清空刷新数据
									target.mArtListHotData.clear();
								}

								if (target.siteArticleListAdapter != null) {
									if (target.siteArticleListAdapter.mArtIdListData != null) {
										// 清除刷新数据
										target.siteArticleListAdapter.mArtIdListData.clear();
									}
								}
							}

							// 将数据填充到自定义ListView中
							Article art = null;
							ArticleId artid = null;
							// Each article's id is appended to the adapter's id list, skipping any
							// that contains already reports as present.
							for (int i = 0; i < intArtListLength; i++) {
								art = artList.get(i);

								// 不显示"我的收藏"、"取消收藏"
								art.setArt_is_fav_show(0);

								// 记录文章id
								artid = new ArticleId();
								artid.setArt_id(art.getArt_id());

								if (target.siteArticleListAdapter != null) {
									if (target.siteArticleListAdapter.mArtIdListData != null) {
										if (!target.siteArticleListAdapter.mArtIdListData.contains(artid)) {
											target.siteArticleListAdapter.mArtIdListData.add(artid);
										}
									}
								}
							}

							if (target.mArtListHotData != null) {
								target.mArtListHotData.addAll(artList);
							}

							// 更新UI，将新添加的最新数据显示在屏幕上
							if (target.siteArticleListAdapter != null) {
								target.siteArticleListAdapter.notifyDataSetChanged();
							}

							int artCurListCount = artList.size();
							// A short page ends paging: e.g. 4 articles with pagePerCount 10 sets
							// canLoad false even though doInBackground has just set it true.
							if (artCurListCount < pagePerCount) {
								// 数据获取完成，取消分页
								target.canLoad = false;

								// 设置FootView当前状态
								hdptrlv.stateFooter = 6;
							}
						} else if (artList != null && artList.isEmpty()) {
							if (target.mArtListHotData != null && target.mArtListHotData.isEmpty()) {
								CommonTool.showToastTip(target, "没有找到热门文章列表!");

								// 设置FootView当前状态
								hdptrlv.stateFooter = 6;
							} else if (target.mArtListHotData != null && !target.mArtListHotData.isEmpty()) {
								CommonTool.showToastTip(target, "没有更多热门文章列表!");

								// 设置FootView当前状态
								hdptrlv.stateFooter = 6;
							}
						} else {
							// A null list without a network error means the fetch or parse failed.
							// With rows already shown, the footer stays at 5 so the user can retry
							// through load-more.
							if (target.mArtListHotData != null && !target.mArtListHotData.isEmpty()) {
								CommonTool.showToastTip(target, "获取更多热门文章列表出错，请点击列表底部的更多按钮重试!");
							} else {
								CommonTool.showToastTip(target, "获取热门文章列表出错，请点击屏幕右上角的刷新按钮重试!");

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
