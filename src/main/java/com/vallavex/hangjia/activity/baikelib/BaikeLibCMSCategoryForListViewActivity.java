/*
 * Shows a paged list of topic categories fetched from a URL passed in the launching intent, and
 * opens a category's own list when a row is tapped. onCreate reads the intent map, may build a
 * navigation bar, then calls reloadUI, which resets to page 1 and goes through onPageChanging to
 * start a LoadBindData task. The task fetches and parses one page in the background and advances
 * the activity's page counter when the page has rows. It then appends the rows and sets the list
 * footer to a spinner, a load-more button or nothing. The footer button and the refresh menu item
 * both re-enter this path, and onDestroy releases the adapter, data and footer.
 */
package com.vallavex.hangjia.activity.baikelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.hangjia.adapter.baikelib.BaikeLibCMSCategoryListAdapter;
import com.vallavex.hangjia.model.AppParcelable;
import com.vallavex.hangjia.model.BaikeLibCmsCategory;
import com.vallavex.hangjia.task.WeakAsyncTask;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.vallavex.hangjia.util.UITool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行家百科专题列表
 */
public class BaikeLibCMSCategoryForListViewActivity extends Activity {
	/**
	 * Each instance keeps its own list state. A non-null adapter makes reloadUI keep the adapter
	 * and list it built before, and onDestroy nulls it.
	 */
	private boolean canLoad;
	private BaikeLibCMSCategoryListAdapter adapter;
	private View footerView;
	/**
	 * Next page to request, counted from 1; reloadUI sets it to 1 and each non-empty page fetched
	 * in the background adds one, so the load-more button asks for the following page.
	 */
	private int mPageIndexGlobal = 0;

	/**
	 * Passed to each network status check in this class; reloadUI and onPageChanging do nothing
	 * when that check returns false.
	 */
	final int mRequestCode = 50004;

	List<BaikeLibCmsCategory> mBaikeLibCmsCatListData = new ArrayList<BaikeLibCmsCategory>();
	/**
	 * Rows asked for per page, read from a string resource in onCreate; a page shorter than this
	 * is taken as the last one.
	 */
	int lstPagePerCount = 0;
	ListView mListViewCmsCat = null;
	/**
	 * Raw response of the latest page fetch, written by getData on the background thread;
	 * onPostExecute treats null as a failed request.
	 */
	String mJsonBaikeLibCmsCatListData = null;
	String mURLBaikeLibCmsCatList = null;// 专题列表URL传动过来

	/**
	 * LoadBindData reads the list title from it. onDestroy clears and nulls it.
	 */
	Map<String,String> mMapBundleInfo= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置界面
		setContentView(R.layout.baike_library_zhuanti_list);
		// 取得共享数据
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			CommonTool.showToastTip(getApplicationContext(),
					"系统忙，请稍后访问!");
			return;
		}
		
		// The intent must carry an AppParcelable whose info is a string map; the list URL, nav
		// flag and list title are read from it.
		AppParcelable p = (AppParcelable) bundle
				.getParcelable("BAIKELIB_CMSCAT_LIST_PARCELABLE");
		mMapBundleInfo = (Map<String,String>) p.getInfo();
		
		mURLBaikeLibCmsCatList = mMapBundleInfo.get("cms_category_list_url");

		int isShowNav = 0;
		try {
			// A missing or non-numeric flag makes parseInt throw NumberFormatException, which
			// leaves isShowNav at 0 and the nav bar hidden.
			isShowNav = Integer.parseInt(mMapBundleInfo.get("cms_category_list_show_nav"));
		} catch (NumberFormatException e) {
		}

		// 设置导航条
		if (isShowNav == 1) {
			LinearLayout viewNavbarLayout = (LinearLayout) findViewById(R.id.layout_nav);
			viewNavbarLayout.setVisibility(View.VISIBLE);
			// 把nav_bar.xml中的 导航中的button 整体加入到viewNavbarLayout 布局中
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.nav_bar, null);
			View viewNavbarBaikeLibNaikeListLayout = layout
					.findViewById(R.id.layout_nav_only_left_button);
			// The button bar is detached from the inflated nav_bar layout first, because a view
			// that already has a parent can't be added to another layout.
			layout.removeView(viewNavbarBaikeLibNaikeListLayout);
			viewNavbarLayout.addView(viewNavbarBaikeLibNaikeListLayout);

			// set title
			TextView txt_nav_title = (TextView) viewNavbarLayout
					.findViewById(R.id.txt_nav_title);
			txt_nav_title.setText(mMapBundleInfo.get("cms_category_list_title"));
			// set button
			Button btn_back = (Button) viewNavbarLayout
					.findViewById(R.id.button_back);
			btn_back.setBackgroundResource(R.drawable.btn_nav_back);
			btn_back.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					finish();
				}
			});
		}

		// 设置数据 和 绑定事件
		lstPagePerCount = Integer.parseInt(this
				.getString(R.string.baikelib_cmscat_list_per_count));
		mListViewCmsCat = (ListView) findViewById(R.id.listview_baike_zhuanti);
		mListViewCmsCat
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions at or past the adapter's count belong to the footer row, so
						// taps on it are ignored here; the footer's button has its own listener.
						if (position < adapter.getCount()) {
							BaikeLibCmsCategory blc = mBaikeLibCmsCatListData.get(position);
							if (blc != null) {
								HashMap<String, String> catMap = new HashMap<String, String>();
								catMap.put("子分类名称", blc.name);
								MobclickAgent.onEvent(view.getContext(), "FIND_TOPIC_ITEM_CLICK", catMap);
								goToBaikeLibCategoryListShow(blc);
							}
						}
					}
				});

		reloadUI();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 到行家百科列表显示
	protected void goToBaikeLibCategoryListShow(BaikeLibCmsCategory blc) {
		Intent itent = new Intent();
		itent.setClass(this, BaikeLibBaikeListActivity.class);
		// 数据
		Bundle bundle = new Bundle();
		Map<String,String> m = new HashMap<String, String>();
		m.put("baike_list_url", blc.app_list_url);
		m.put("baike_list_title",  blc.name);
		m.put("baike_list_show_nav", "1");
		
		AppParcelable parcelable = new AppParcelable(m);
		bundle.putParcelable("BAIKELIB_BAIKE_LIST_PARCELABLE", parcelable);
		itent.putExtras(bundle);
		this.startActivityForResult(itent, 0);
	}

	// 点击菜单创建
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("刷新").setIcon(R.drawable.menu_item_refresh);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The refresh item is matched by its title text, the same string added in
		// onCreateOptionsMenu.
		if (TextUtils.equals(item.getTitle(), "刷新")) {// 刷新
			reloadUI();
			return true;
		} else {
			return UITool.dealMenuItem(this, item);// 处理点击菜单
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Login menu items are adjusted only when this activity isn't hosted inside a parent
		// activity.
		if (this.getParent() == null)
			UITool.dealLoginStateMenu(menu, this);// 处理登录状态栏改变
		return super.onPrepareOptionsMenu(menu);
	}

	// 绑定数据 适配器 更新界面
	protected void reloadUI() {
		if (CommonTool.checkNetWorkStatus(getApplicationContext(), mRequestCode)) {
			// 如果有数据
			if (mListViewCmsCat.getCount() > 0) {
				mListViewCmsCat.removeAllViewsInLayout();
			}

			// The first load creates the adapter over a new empty list; later refreshes reuse it,
			// and page 1 replaces its rows in onPostExecute.
			if (adapter == null) {
				mBaikeLibCmsCatListData = new ArrayList<BaikeLibCmsCategory>();
				// 绑定适配器
				adapter = new BaikeLibCMSCategoryListAdapter(this,
						mBaikeLibCmsCatListData, "list");// 绑定适配器
				// The footer goes in before setAdapter, which older ListView versions require; the
				// later setFooterView call then finds one footer and adds nothing.
				setFooterView();
				mListViewCmsCat.setAdapter(adapter);

			}
			// A footer removed after the last page comes back, so a refreshed list can load more.
			setFooterView();
			adapter.notifyDataSetChanged();// 填充Adapter

			// Paging restarts at page 1; with 10 per page, a full first page moves the index to 2
			// and keeps the more button.
			canLoad = true;
			mPageIndexGlobal = 1;
			onPageChanging();// 绑定数据
		}
	}

	private void setFooterView() {// 当页面的lsitview只有一页数据加不加这个都不影响除非他有第二页数据即多页
		// A footer is added only when the list has none, so repeated calls keep at most one; the
		// new view replaces any detached footer that setProggressBarVisible inflated.
		if (mListViewCmsCat.getFooterViewsCount() == 0) {
			footerView = ((LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.common_listview_footer, null, false);
			View loadMoreButton = footerView.findViewById(R.id.btn_more);
			loadMoreButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onPageChanging();
				}
			});
			mListViewCmsCat.addFooterView(footerView);
		}
	}

	// 绑定数据
	public void onPageChanging() {
		// Starts a background task with the page size and current page index; canLoad is set true
		// by reloadUI and by each non-empty fetch.
		if (canLoad
				&& CommonTool.checkNetWorkStatus(getApplicationContext(), mRequestCode))
			new LoadBindData(this).execute(lstPagePerCount, mPageIndexGlobal);
	}

	// 销毁资源
	@Override
	protected void onDestroy() {
		// The adapter, data and footer of this screen are released here.
		if (adapter != null) {
			adapter.destroy();
			adapter.clear();
			adapter = null;
		}
		if (mListViewCmsCat != null) {
			mListViewCmsCat.setAdapter(null);
		}
		mJsonBaikeLibCmsCatListData = null;
		mURLBaikeLibCmsCatList = null;
		if (mMapBundleInfo != null) {
			mMapBundleInfo.clear();
		}
		mMapBundleInfo = null;
		footerView = null;
		super.onDestroy();
	}

	/**
	 * 读取适配器数据
	 */
	private static class LoadBindData
			extends
			WeakAsyncTask<Integer, Integer, String, BaikeLibCMSCategoryForListViewActivity> {
		/**
		 * Filled by doInBackground and read in onPostExecute; null means the fetch or the parsing
		 * gave nothing.
		 */
		private List<BaikeLibCmsCategory> baikeLibCmsCategoryList ;
		private int pageSize;
		private int pageIndex;

		public LoadBindData(BaikeLibCMSCategoryForListViewActivity target) {
			super(target);
		}

		@Override
		protected void onPostExecute(
				BaikeLibCMSCategoryForListViewActivity target, String result) {
			BaikeLibCMSCategoryForListViewActivity activity = target;
			// onDestroy nulls the map, so a page that arrives after the screen closed is dropped.
			if (target.mMapBundleInfo == null) {
				return;
			}
			// Whatever the result, the footer first returns to its load-more button; the branches
			// below may then remove it.
			setProggressBarVisible(0,target);
				
			// 异常网络
			if (target.mJsonBaikeLibCmsCatListData == null) {
				// A null response leaves the more button shown, so tapping it retries the same
				// page.
				CommonTool.showToastTip(activity, "获取"
						+ target.mMapBundleInfo.get("cms_category_list_title") + "数据出错,请点击更多重试!");
			} else { // 网络数据不为空
				target.mListViewCmsCat.setVisibility(View.VISIBLE);
				// A non-null tip from dealNetworkError is shown in place of adding rows.
				String info_tip = CommonTool.dealNetworkError(target.mJsonBaikeLibCmsCatListData);// 网络数据有问题？
				if (info_tip != null) { // 有问题数据
					CommonTool.showToastTip(activity,info_tip);
				} else {			//计算集合数据
					// 没有加到所有数据
					if (baikeLibCmsCategoryList != null && !baikeLibCmsCategoryList.isEmpty()) {
						// Page 1 of a refresh replaces the rows shown.
						if (pageIndex == 1) {
							target.mBaikeLibCmsCatListData.clear();
						}
						target.mBaikeLibCmsCatListData.addAll(baikeLibCmsCategoryList);
						if (target.adapter != null) {
							target.adapter.notifyDataSetChanged();
						}
						// 如果是第一页 滚动到首位置
						if (pageIndex == 1) {
							target.mListViewCmsCat.setSelection(0);
						}
						// 如果小于指定条目数
						if (baikeLibCmsCategoryList.size() < Integer.parseInt(activity.getString(R.string.baikelib_cmscat_list_per_count))) {
							setProggressBarVisible(-1,activity);

						}
					// 数据是空
					} else if (target.mBaikeLibCmsCatListData != null && target.mBaikeLibCmsCatListData.isEmpty()) {
						CommonTool.showToastTip(activity.getApplicationContext(),"没有找到"	+ target.mMapBundleInfo.get("cms_category_list_title") + "列表!");
						// 隐藏脚布局
						setProggressBarVisible(-1,activity);
					} else if (baikeLibCmsCategoryList != null && baikeLibCmsCategoryList.isEmpty()) {
						CommonTool.showToastTip(activity.getApplicationContext(),"没有更多"	+ target.mMapBundleInfo.get("cms_category_list_title") + "列表!");
						// 隐藏脚布局
						setProggressBarVisible(-1,target);
					} else {
						// Reached when parsing gave null while rows are already on screen.
						CommonTool.showToastTip(activity.getApplicationContext(),"获取更多"	+ target.mMapBundleInfo.get("cms_category_list_title") + "出错，请点击菜单键刷新后重试!");// 异常问题
						// 隐藏脚布局
						setProggressBarVisible(-1,activity);
					}
				}
			}

		}

		@Override
		protected String doInBackground(
				BaikeLibCMSCategoryForListViewActivity target,
				Integer... params) {
			BaikeLibCMSCategoryForListViewActivity activity = target;
			// The parameters come from onPageChanging as page size, then page index.
			pageSize = params[0];
			pageIndex = params[1];
			// Shows the footer spinner through onProgressUpdate before the blocking fetch.
			publishProgress(1);
			baikeLibCmsCategoryList = getData(pageSize, pageIndex,activity);
			String s = null;
			// Only a non-empty page advances the page counter; an empty or failed page leaves it,
			// so the next load asks for the same page.
			if (baikeLibCmsCategoryList != null && baikeLibCmsCategoryList.size() > 0) {
				activity.canLoad = true;
				activity.mPageIndexGlobal++;
				s = "OK";
			}
			return s;
		}

		@Override
		protected void onProgressUpdate(
				BaikeLibCMSCategoryForListViewActivity target, Integer... values) {
			setProggressBarVisible(values[0], target);
		}

		/**
		 * 从网络读取专题列表数据
		 * 
		 * @param pageSize
		 * @param pageIndex
		 * @param target
		 * @return
		 */
		public static List<BaikeLibCmsCategory> getData(int pageSize,int pageIndex,BaikeLibCMSCategoryForListViewActivity target) {
			List<BaikeLibCmsCategory> lstBaikeLibCmsCat = null;
			StringBuffer sbURL = new StringBuffer("");
			// The paging parameters are appended as they stand: count 10 and page 2 turn a base
			// URL U into U&count=10&page=2.
			sbURL.append(target.mURLBaikeLibCmsCatList);
			sbURL.append("&count=" + pageSize);
			sbURL.append("&page=" + pageIndex);

			// The raw response is kept on the activity because onPostExecute checks it for null
			// and for error messages.
			target.mJsonBaikeLibCmsCatListData = CommonTool.getDataFromUrl(sbURL.toString(),target);
			if(target.mJsonBaikeLibCmsCatListData !=null)
				lstBaikeLibCmsCat = DealDataTool.getBaikeLibCMSCatListData(target.mJsonBaikeLibCmsCatListData);
			
			return lstBaikeLibCmsCat;
		}
		
		/**
		 * 设置脚部布局的属性
		 * @param isShow 1 显示加载进度，0 显示更多按钮，-1 移除脚布局
		 */
		public static void setProggressBarVisible(int isShow ,BaikeLibCMSCategoryForListViewActivity target){
			// With no footer attached, a detached one is inflated, so states 1 and 0 then change a
			// view the list doesn't show.
			if (target.footerView == null) {
				target.footerView = ((LayoutInflater)target.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.common_listview_footer, null, false);
			}
			View progressBar = target.footerView.findViewById(R.id.progress_bar_loading);
			View progressBarTip = target.footerView.findViewById(R.id.txt_loading_tip);
			View loadMoreButton = target.footerView.findViewById(R.id.btn_more);
			switch (isShow) {
				case 1:
					progressBar.setVisibility(View.VISIBLE);
					progressBarTip.setVisibility(View.VISIBLE);
					loadMoreButton.setVisibility(View.GONE);
					break;
				case 0:
					loadMoreButton.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					progressBarTip.setVisibility(View.GONE);
					break;
				case -1:
					// Removal also nulls footerView, which lets setFooterView add a fresh footer
					// on the next reload.
					if (target.footerView != null && target.mListViewCmsCat.getFooterViewsCount() > 0) {
						target.mListViewCmsCat.removeFooterView(target.footerView);
						target.footerView = null;
					}
					break;
			}
		}
	}
}
