package com.vallavex.hangjia.activity.site;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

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

/**
 * List of a site's newest articles, loaded page by page and refreshed from the top. isRefresh,
 * pageIndexGlobal, pagePerCount and jsonListData are read unqualified from the static task below,
 * so they are static and shared by every instance.
 */
public class SiteNewArticleListActivity extends HDBaseListActivity {
	List<Article> mArtListNewData;
	int app_baike_id;
	private String mBaikeName;
	private boolean canLoad;

	private SiteArticleListAdapter siteArticleListAdapter;

	String artListPara = null;
	String artListParaTemplet = null;
	int cacheArtListHours = 0;
	int cacheArtListLocation = -1;
	private String urlArtNewList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sets up the list layout before any getListView() call below.
		setListView(R.layout.baike_site_article_list, 30001);

		final Intent i = getIntent();
		if (i == null) {
			CommonTool
					.showToastTip(getBaseContext(), "百科站点参数传递失败");

			finish();
		} else {
			app_baike_id = i.getIntExtra("baike_id", 0);
			// A missing "baike_id" extra reads as 0, so 0 is treated as no site given.
			if (app_baike_id == 0) {
				CommonTool.showToastTip(getBaseContext(),
						"百科站点参数传递失败");

				finish();

			} 
			else {
				mBaikeName = i.getStringExtra("baike_name");

				String artCountStr = getString(R.string.site_article_list_per_count);
				// Page size comes from a string resource; a non-numeric value throws here.
				pagePerCount = Integer.parseInt(artCountStr);

				cacheArtListLocation = 0;

				artListParaTemplet = "baike_id=" + app_baike_id;

				((HDPullToRefreshListView) getListView())
						.setOnLoadMoreListener(new HDPullToRefreshListView.OnLoadMoreListener() {
							@Override
							public void onLoadMore() {
								// Loading more appends to the list instead of replacing it.
								isRefresh = false;

								onPageChanging();
							}
						});

				((HDPullToRefreshListView) getListView())
						.setOnScrollStateChangedListener(new HDPullToRefreshListView.OnScrollStateChangedListener() {
							@Override
							public void OnScrollStateChanged(int scrollState) {
								switch (scrollState) {
								// idle: show the site info header only at the top of the list
								case 0:
									// Assumes this activity is hosted inside SiteIndexTabActivity;
									// any other parent fails this cast.
									SiteIndexTabActivity sita = (SiteIndexTabActivity) getParent();
									int firstVisibleItem = getListView()
											.getFirstVisiblePosition();
									if (firstVisibleItem == 0) {
										sita.dealBaikeInfoLayout(true);
									} else {
										sita.dealBaikeInfoLayout(false);
									}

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

		if (mArtListNewData != null) {
			mArtListNewData.clear();
			mArtListNewData = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		CharSequence item_title = item.getTitle();
		boolean flag = false;

		// Menu items are matched by their title text, so renaming a title breaks its branch.
		if (TextUtils.equals(item_title, "刷新")) {
			reloadUI();
			flag = true;
		} else if (TextUtils.equals(item_title, "提问")) {
			Intent intent = new Intent();
			intent.putExtra("ask_baike_id", app_baike_id);
			intent.putExtra("ask_baike", mBaikeName);
			intent.setClass(this, WendaAskActivity.class);
			startActivity(intent);
			flag = true;

		} else {
			flag = UITool.dealMenuItem(this, item);
		}
		return flag;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		UITool.dealLoginStateMenu(menu, this);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for mRequestCode triggers a full reload.
		if (requestCode == mRequestCode && resultCode == RESULT_OK) {
			reloadUI();
		}
	}

	@Override
	public ArrayList<Article> getData(int pageSize, int pageIndex) {
		// Uses the URL built by initPageDepartPara(); pageSize and pageIndex are not read here.
		jsonListData = CommonTool.getDataFromUrl(urlArtNewList, this);
		System.out.println("jsonListData********" + jsonListData);
		ArrayList<Article> artList = null;
		// Returns null on a network error and the parsed list otherwise, possibly empty.
		// onPostExecute relies on telling these apart.
		if (CommonTool.dealNetworkError(jsonListData) != null) {
			artList = null;
		} else {
			artList = DealDataTool.getSiteArtListData(jsonListData);
		}

		return artList;
	}

	@Override
	public void onPageChanging() {
		// canLoad is false after a short or empty page, so further pages are not requested.
		if (canLoad) {
			initPageDepartPara();

			if (CommonTool.checkNetWorkStatus(getApplicationContext(),
					mRequestCode)) {
				LoadNewArtListDataTask load = new LoadNewArtListDataTask(this);
				load.execute(pagePerCount, pageIndexGlobal);
			}
		}
	}

	@Override
	protected void reloadUI() {
		if (CommonTool.checkNetWorkStatus(getApplicationContext(),
				mRequestCode)) {
			isRefresh = true;
			((HDPullToRefreshListView) getListView()).showHeadViewProgress();

			// The adapter shares mArtListNewData, so both are rebuilt together.
			if (getListView().getAdapter() == null || mArtListNewData == null) {
				mArtListNewData = new ArrayList<Article>();
				siteArticleListAdapter = new SiteArticleListAdapter(this,
						mArtListNewData, app_baike_id);
				getListView().setAdapter(siteArticleListAdapter);
			}

			canLoad = true;
			// Restarts paging from the first page; old rows are cleared only once the new data
			// arrives.
			pageIndexGlobal = 0;
			onPageChanging();
		}
	}

	private void initPageDepartPara() {
		// start is an item offset: with pagePerCount 10 and pageIndexGlobal 2 this gives
		// start=20&limit=10.
		artListPara = artListParaTemplet + "&start=" + pagePerCount
				* pageIndexGlobal + "&limit=" + pagePerCount;
		urlArtNewList = DealDataTool.getSiteIntefaceURL(
				2, artListPara);
	}

	private static class LoadNewArtListDataTask
			extends
			WeakAsyncTask<Integer, Integer, ArrayList<Article>, SiteNewArticleListActivity> {
		protected WeakReference<HDPullToRefreshListView> mListView;
		protected int pageSize;
		protected int pageIndex;

		public LoadNewArtListDataTask(SiteNewArticleListActivity target) {
			super(target);
		}

		@Override
		protected void onPostExecute(SiteNewArticleListActivity target,
				ArrayList<Article> artList) {
			mListView = new WeakReference<HDPullToRefreshListView>(
					(HDPullToRefreshListView) target.getListView());

			if (mListView != null) {
				HDPullToRefreshListView hdptrlv = mListView.get();
				if (hdptrlv != null) {
					// isRefresh is the shared static flag, so it reflects the last request
					// started, not necessarily this one.
					if (isRefresh)
						hdptrlv.onRefreshComplete();

					// The footer state starts at 5 for every result and is set to 6 on the paths
					// below that end loading.
					hdptrlv.stateFooter = 5;

					// Reads the shared jsonListData from the last getData call, not from this
					// task's result.
					String info_tip = CommonTool.dealNetworkError(jsonListData);
					if (info_tip != null) {
						CommonTool.showToastTip(target, info_tip);

						if (target.mArtListNewData == null
								|| target.mArtListNewData.isEmpty()) {
							hdptrlv.stateFooter = 6;
						}
					} else if ((artList != null) && !artList.isEmpty()) {
						int intArtListLength = artList.size();

						if (isRefresh && (target.mArtListNewData != null)
								&& (target.siteArticleListAdapter != null)
								&& (target.siteArticleListAdapter.mArtIdListData != null)) {
							// A refresh replaces the list, so both the articles and their id list
							// are emptied before adding.
							target.mArtListNewData.clear();
							target.siteArticleListAdapter.mArtIdListData.clear();
						}

						if ((target.siteArticleListAdapter != null)
								&& (target.siteArticleListAdapter.mArtIdListData != null)) {
							for (int i = 0; i < intArtListLength; i++) {
								Article art = artList.get(i);
								art.setArt_is_fav_show(0);

								ArticleId artid = new ArticleId();
								artid.setArt_id(art.getArt_id());

								// Ids already present are not added twice, but every article is
								// still appended below.
								if (!(target.siteArticleListAdapter.mArtIdListData
										.contains(artid))) {
									target.siteArticleListAdapter.mArtIdListData
											.add(artid);
								}
							}

							if (target.mArtListNewData != null) {
								target.mArtListNewData.addAll(artList);
								target.siteArticleListAdapter
										.notifyDataSetChanged();

							}
						}

						int artCurListCount = artList.size();
						// A page shorter than pagePerCount is taken as the last one.
						if (artCurListCount < pagePerCount) {
							target.canLoad = false;
							hdptrlv.stateFooter = 6;
						}
					} else if ((artList != null) && artList.isEmpty()) {
						if ((target.mArtListNewData != null)
								&& target.mArtListNewData.isEmpty()) {
							CommonTool.showToastTip(target, "没有找到最新文章列表!");

							hdptrlv.stateFooter = 6;
						} else if ((target.mArtListNewData != null)
								&& !(target.mArtListNewData.isEmpty())) {
							CommonTool.showToastTip(target, "没有更多最新文章列表!");

							hdptrlv.stateFooter = 6;
						}
					} else {
						if ((target.mArtListNewData != null)
								&& !(target.mArtListNewData.isEmpty())) {
							CommonTool.showToastTip(target,
									"获取更多最新文章列表出错，请点击列表底部的更多按钮重试!");
						} else {
							CommonTool.showToastTip(target,
									"获取最新文章列表出错，请点击屏幕右上角的刷新按钮重试!");

							hdptrlv.stateFooter = 6;
						}
					}

					hdptrlv.onLoadMoreComplete();
				}
			}
		}

		@Override
		protected ArrayList<Article> doInBackground(
				SiteNewArticleListActivity target, Integer... params) {
			// Runs off the UI thread; pageIndexGlobal is advanced here only when a non-empty page
			// came back.
			pageSize = params[0].intValue();
			pageIndex = params[1].intValue();

			ArrayList<Article> artList = target.getData(pageSize, pageIndex);

			if ((artList != null) && !artList.isEmpty()) {
				target.canLoad = true;
				pageIndexGlobal++;
			} else if ((artList != null) && artList.isEmpty()) {
				// A null result (network error) leaves canLoad as it was, so the user can retry.
				target.canLoad = false;
			}

			return artList;
		}

	}
}
