/*
 * Runs a discovery screen as a three-page ViewPager (category grid, a paged "newest" list with
 * pull-to-refresh, and a discovery list), kept in step with a Gallery tab strip in both
 * directions. Each page's listeners are wired and its first load started lazily when the page is
 * selected, through dealView, initViews and reloadUI. Pages 0 and 2 fetch on plain threads and
 * hand results back through mHandler to setItemListViews or setItemListViewsTip, while page 1 uses
 * LoadJPTJBaikeListTask with static page counters. All fetches share mJsonListData,
 * mBaikeLibListData holds each page's adapter-backing list, and mIsLoad records per page whether
 * loading should be skipped or continued. dealView must create mHandler before any fetch thread
 * posts to it.
 */
package com.vallavex.hangjia.activity.baikelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.hangjia.activity.IndexTabActivity;
import com.vallavex.hangjia.activity.search.SearchIndexActivity;
import com.vallavex.hangjia.adapter.baikelib.BaikeLibBaikeListAdapter;
import com.vallavex.hangjia.adapter.baikelib.BaikeLibCMSCategoryListAdapter;
import com.vallavex.hangjia.adapter.baikelib.BaikeLibDiscoveryListAdapter;
import com.vallavex.hangjia.adapter.baikelib.BaikeLibIndexGalleryTypeAdapter;
import com.vallavex.hangjia.adapter.baikelib.BaikeLibIndexViewPagerAdapter;
import com.vallavex.hangjia.model.AppParcelable;
import com.vallavex.hangjia.model.BaikeLibBaike;
import com.vallavex.hangjia.model.BaikeLibCmsCategory;
import com.vallavex.hangjia.model.BaikeLibDiscovery;
import com.vallavex.hangjia.model.BaikeLibTuiguang;
import com.vallavex.hangjia.task.WeakAsyncTask;
import com.vallavex.hangjia.ui.view.HDPullToRefreshListView;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.vallavex.hangjia.util.UITool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Android 百科库Index ViewPager页面
 */
public class BaikeLibIndexViewPagerActivity extends Activity {

    /**
     * Request code handed to CommonTool.checkNetWorkStatus by each of the three reload paths and
     * by onPageChanging.
     */
    final int mRequestCode = 50001;

    private ViewPager mViewPager;
    private BaikeLibIndexViewPagerAdapter adapter;
    private List<View> mViewList;
    private LayoutInflater mInflater;

    /**
     * Main-thread handler used by the fetch threads to post UI updates; dealView replaces it on
     * each lazy load, and onDestroy nulls it, which setItemListViewsTip checks before posting.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    LinearLayout mLayoutLoadingProgress = null;

    /**
     * One flag per page, indexed like mViewList. For pages 0 and 2 it becomes true only after a
     * non-empty result, so dealView skips reloading them. For page 1 it also means more pages may
     * follow: reloadUI sets it, a short or empty page clears it, and onPageChanging fetches only
     * while it is true.
     */
    private boolean[] mIsLoad = new boolean[3];

    /**
     * Raw response of the most recent fetch on any page, written from background threads; the
     * error paths read this field rather than a value passed to them.
     */
    String mJsonListData = null;
    String mURL = null;

    /**
     * Three slots, one per page. They start as nulls (added at the end of onCreate) so reloadUI
     * can use set(pos, ...), and each slot's list is the same object its adapter displays, so
     * adding to it and calling notifyDataSetChanged updates the view.
     */
    List<List<?>> mBaikeLibListData = new ArrayList<List<?>>();
    private BaikeLibBaikeListAdapter baikeLibBaikeListAdapter;
    /**
     * True while a full reload of page 1 is in flight and false for a load-more, so onPostExecute
     * knows whether to clear the list and close the pull header.
     */
    private boolean isRefresh;

    List<BaikeLibTuiguang> lstBaikeLibTuiguang;

    /**
     * 中间页签的名称
     */
    String middleTabName = "最新上架";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.baike_library_index_viewpager);

        // 加载自定义的NavBar
        LinearLayout viewNavbarLayout = (LinearLayout) findViewById(R.id.layout_nav);
        viewNavbarLayout.setVisibility(View.VISIBLE);
        // The right-button bar is taken out of the freshly inflated nav_bar before being added to
        // the nav container, because a view that still has a parent cannot be added to another.
        LinearLayout layout = (LinearLayout) ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.nav_bar, null);
        View viewNavbarBaikeLibIndexLayout = layout.findViewById(R.id.layout_nav_only_right_button);
        layout.removeView(viewNavbarBaikeLibIndexLayout);
        viewNavbarLayout.addView(viewNavbarBaikeLibIndexLayout);

        TextView txt_nav_title = (TextView) viewNavbarBaikeLibIndexLayout.findViewById(R.id.txt_nav_title);
        txt_nav_title.setText(getString(R.string.nav_title_discovery));

        Button btn_search = (Button) viewNavbarBaikeLibIndexLayout.findViewById(R.id.button_right);
        btn_search.setBackgroundResource(R.drawable.btn_nav_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(v.getContext(), "DISCOVERY_BUTTON_SEARCH_CLICK");
                // The parent is the hosting tab activity when the screen runs inside one; when it
                // is null the click only records the analytics event. After switching, the search
                // tab's activity is fetched by the same tag and its search type set to "baike".
                IndexTabActivity ita = (IndexTabActivity) BaikeLibIndexViewPagerActivity.this.getParent();
                if (ita != null) {
                    ita.switchTab("search_tab");
                    SearchIndexActivity searchActivity = (SearchIndexActivity) ita.getLocalActivityManager()
                            .getActivity("search_tab");
                    searchActivity.mSearchType = "baike";
                }
            }
        });

        // Resets the per-page load flags so the first selection of each page triggers its load in
        // dealView.
        for (int i = 0, n = mIsLoad.length; i < n; i++) {
            mIsLoad[i] = false;
        }

        // 页签对应的名字
        final Gallery mGalleryTab = (Gallery) this.findViewById(R.id.gallery_baike_library_type);
        // Title order must match the order of views added to mViewList, because tab positions and
        // page indices are used interchangeably.
        String[] gallery_titles = {"百科分类", middleTabName, "探索发现"};

        List<String> lstGalleryTitle = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            lstGalleryTitle.add(gallery_titles[i]);
        }

        mGalleryTab.setAdapter(new BaikeLibIndexGalleryTypeAdapter(this, lstGalleryTitle));

        mViewPager = (ViewPager) this.findViewById(R.id.viewpager_baikelib_index);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Logs analytics for the side pages, moves the tab strip to the page, then asks
            // dealView to load it if it has not been loaded yet.
            public void onPageSelected(int pos) {
                if (pos == 0) {
                    MobclickAgent.onEvent(BaikeLibIndexViewPagerActivity.this.getApplicationContext(),
                            "BK_CATEGORY_CLICK");
                }
                else if (pos == 2) {
                    MobclickAgent.onEvent(BaikeLibIndexViewPagerActivity.this.getApplicationContext(), "BK_FIND_CLICK");
                }
                // 滑屏时处理相应的页面切换效果
                mGalleryTab.setSelection(pos);

                // 如果当前已经加载过就不再重复加载
                dealView(pos);

            }
        });

        // Page index 0 is the category grid, 1 the newest list and 2 the discovery list;
        // initViews, reloadUI, setProgressBar and the task all rely on this order.
        mViewList = new ArrayList<View>();
        mInflater = getLayoutInflater();
        mViewList.add(mInflater.inflate(R.layout.baike_library_category_list, null));
        mViewList.add(mInflater.inflate(R.layout.baike_library_baike_list, null));
        mViewList.add(mInflater.inflate(R.layout.baike_library_discovery_list, null));

        adapter = new BaikeLibIndexViewPagerAdapter(getApplicationContext(), mViewList);
        mViewPager.setAdapter(adapter);

        // Tab selections drive the pager, and the pager's onPageSelected drives the tab strip
        // back, so either input keeps both showing the same page.
        mGalleryTab.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Tells the tab adapter which position is now selected so it can redraw its items.
                BaikeLibIndexGalleryTypeAdapter bligta = (BaikeLibIndexGalleryTypeAdapter) mGalleryTab.getAdapter();
                bligta.notifyDataSetChanged(position);
                if (position == 0) {
                    MobclickAgent.onEvent(BaikeLibIndexViewPagerActivity.this.getApplicationContext(),
                            "BK_CATEGORY_CLICK");
                }
                else if (position == 2) {
                    MobclickAgent.onEvent(BaikeLibIndexViewPagerActivity.this.getApplicationContext(), "BK_FIND_CLICK");
                }
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // List.set needs an existing index, so these placeholders let reloadUI replace slots 0 to
        // 2 without an IndexOutOfBoundsException.
        for (int i = 0; i < 3; i++) {
            mBaikeLibListData.add(null);
        }

        // Starts on the middle page, whose title is middleTabName.
        mViewPager.setCurrentItem(1);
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back presses are handled by UITool for the tab host; other keys go to the default
            // handling.
            return UITool.onBackButtonPressedAtTabIndex(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The refresh item has no id; onOptionsItemSelected recognises it by this exact title, so
        // both strings must change together.
        menu.add("刷新").setIcon(R.drawable.menu_item_refresh);
        // When hosted inside a tab activity the default menu handling is used; standalone, UITool
        // adds the shared "common" items.
        if (this.getParent() != null) {
            super.onCreateOptionsMenu(menu);
        }
        else {
            UITool.addMenu("common", menu, this);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 判断是否是刷新菜单被点击
        if (TextUtils.equals(item.getTitle(), "刷新")) {
            // Refresh reloads whichever page is showing, so on page 1 it restarts from page index
            // 1 and replaces the list.
            this.reloadUI(this.mViewPager.getCurrentItem());
            return true;
        }
        // 判断是否通用菜单项被点击
        else if (UITool.dealMenuItem(BaikeLibIndexViewPagerActivity.this, item)) {
            // Otherwise UITool gets a chance to handle one of the shared menu items; false means
            // neither recognised it.
            return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Lets UITool adjust the login-related items each time before the menu is shown.
        UITool.dealLoginStateMenu(menu, this);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Pages already marked in mIsLoad are left alone. A page 1 that reached its end has its flag
     * cleared, so selecting it again runs initViews(1) afresh and reloads from the first page.
     */
    protected void dealView(int pos) {
        if (!mIsLoad[pos]) {
            // Created on the main thread before initViews so the fetch threads started by reloadUI
            // have a handler to post to; because it is replaced each time, onDestroy can only
            // remove callbacks from the latest one.
            mHandler = new Handler();
            this.initViews(pos);
        }
    }

    /**
     * Wires each page's listeners on its first lazy load and then starts the load through
     * reloadUI. Page 1 also reads its page size and hooks load-more and pull-to-refresh.
     */
    protected void initViews(final int pos) {
        switch (pos) {
            case 0:
                // 处理数据列表事件
                GridView gridViewBaikeLibCat = (GridView) this.mViewList.get(pos).findViewById(
                        R.id.gridview_baikelib_category);
                // Clicks map the grid position to the same index in the page's data list, which is
                // the list the grid adapter shows.
                gridViewBaikeLibCat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The slot stays null until reloadUI runs with network available, so this
                        // guard covers clicks before any data exists.
                        List<BaikeLibCmsCategory> lst = (List<BaikeLibCmsCategory>) BaikeLibIndexViewPagerActivity.this.mBaikeLibListData
                                .get(pos);
                        if (lst != null && lst.size() > 0) {
                            BaikeLibCmsCategory blc = (BaikeLibCmsCategory) BaikeLibIndexViewPagerActivity.this
                                    .mBaikeLibListData.get(pos)
                                    .get(position);
                            if (blc != null) {
                                Map<String, String> catMap = new HashMap<String, String>();
                                catMap.put("分类名称", blc.name);
                                MobclickAgent.onEvent(view.getContext(), "BK_CATEGORY_ITEM_CLICK", catMap);

                                /**
                                 * 跳转到百科的列表页面
                                 */
                                Intent itent = new Intent();
                                // Opens the baike list for the tapped category, passing its list
                                // URL, its name as the title and "1" for showing the nav bar, all
                                // packed in an AppParcelable.
                                itent.setClass(BaikeLibIndexViewPagerActivity.this, BaikeLibBaikeListActivity.class);
                                // 新建Bundle类对象，想包裹里放东西一样
                                Bundle bundle = new Bundle();
                                // 新建map映射对象
                                Map<String, String> m = new HashMap<String, String>();
                                // 给map中添加具体内容
                                m.put("baike_list_url", blc.app_list_url);
                                m.put("baike_list_title", blc.name);
                                m.put("baike_list_show_nav", "1");
                                AppParcelable parcelable = new AppParcelable(m);
                                // 把parcelable添加到bundle中
                                bundle.putParcelable("BAIKELIB_BAIKE_LIST_PARCELABLE", parcelable);
                                // 把包裹添加到意图中
                                itent.putExtras(bundle);
                                // 启动一个Activity意图
                                startActivityForResult(itent, 0);
                            }
                        }
                    }
                });
                // Loads the category page right away; mIsLoad[0] is set only later, in
                // setItemListViews, after a non-empty result.
                this.reloadUI(pos);
                break;
            case 1:
                // Page size comes from a string resource and is stored in a static field, so it is
                // shared by every instance and by the task's end-of-list check; a non-numeric
                // value would throw NumberFormatException here.
                lstPagePerCount = Integer.parseInt(this.getString(R.string.baikelib_baike_list_per_count));
                // 下拉刷新列表
                HDPullToRefreshListView listViewBaikeList = (HDPullToRefreshListView) mViewList.get(pos)
                        .findViewById(
                                android.R.id.list);
                // Load-more appends the next page: clearing isRefresh keeps onPostExecute from
                // wiping the list, and onPageChanging does nothing once mIsLoad[1] has been
                // cleared at the end of the list.
                listViewBaikeList.setOnLoadMoreListener(new HDPullToRefreshListView.OnLoadMoreListener() {

                    @Override
                    public void onLoadMore() {
                        isRefresh = false;
                        onPageChanging(pos);
                    }

                });

                // Pulling down restarts page 1 from its first page through reloadUI.
                listViewBaikeList.setOnRefreshListener(new HDPullToRefreshListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        reloadUI(pos);
                    }
                });

                this.reloadUI(pos);
                break;
            case 2:
                // 处理数据列表事件
                final ListView listViewDiscoveryList = (ListView) this.mViewList.get(pos).findViewById(
                        R.id.listview_discovery_list);
                // Clicks are resolved against the discovery data list in the same way as the
                // category grid.
                listViewDiscoveryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        List<BaikeLibDiscovery> lst = (List<BaikeLibDiscovery>) BaikeLibIndexViewPagerActivity.this.mBaikeLibListData
                                .get(pos);
                        if (lst != null && lst.size() > 0) {
                            BaikeLibDiscovery bld = (BaikeLibDiscovery) BaikeLibIndexViewPagerActivity.this.mBaikeLibListData
                                    .get(pos).get(position);
                            // The item's display name picks the target: "应用下载" opens the app list,
                            // "专题推荐" opens the CMS category list, and any other name opens the
                            // baike list. Each passes the item's api field as the list URL under
                            // that target's own key prefix.
                            if (bld != null) {
                                Map<String, String> catMap = new HashMap<String, String>();
                                catMap.put("子项目名称", bld.name);
                                MobclickAgent.onEvent(view.getContext(), "BK_FIND_ITEM_CLICK", catMap);

                                /**
                                 * 根据名称跳转到对应的列表页面
                                 */
                                if (TextUtils.equals("应用下载", bld.name)) {
                                    Intent i = new Intent();
                                    i.setClass(BaikeLibIndexViewPagerActivity.this, BaikeLibAppListActivity.class);
                                    // 新建Bundle类对象，想包裹里放东西一样
                                    Bundle bundle = new Bundle();
                                    // 新建map映射对象
                                    Map<String, String> m = new HashMap<String, String>();
                                    // 给map中添加具体内容
                                    m.put("app_list_url", bld.api);
                                    m.put("app_list_title", bld.name);
                                    m.put("app_list_show_nav", "1");
                                    AppParcelable parcelable = new AppParcelable(m);
                                    // 把parcelable添加到bundle中
                                    bundle.putParcelable("BAIKELIB_APP_LIST_PARCELABLE", parcelable);
                                    // 把包裹添加到意图中
                                    i.putExtras(bundle);
                                    // 启动一个Activity意图
                                    startActivityForResult(i, 0);
                                }
                                else if (TextUtils.equals("专题推荐", bld.name)) {
                                    /**
                                     * 跳转到专题推荐列表页面
                                     */
                                    Intent itent = new Intent();
                                    itent.setClass(BaikeLibIndexViewPagerActivity.this,
                                            BaikeLibCMSCategoryForListViewActivity.class);
                                    // 新建Bundle类对象，想包裹里放东西一样
                                    Bundle bundle = new Bundle();
                                    // 新建map映射对象
                                    Map<String, String> m = new HashMap<String, String>();
                                    // 给map中添加具体内容
                                    m.put("cms_category_list_url", bld.api);
                                    m.put("cms_category_list_title", bld.name);
                                    m.put("cms_category_list_show_nav", "1");
                                    AppParcelable parcelable = new AppParcelable(m);
                                    // 把parcelable添加到bundle中
                                    bundle.putParcelable("BAIKELIB_CMSCAT_LIST_PARCELABLE", parcelable);
                                    // 把包裹添加到意图中
                                    itent.putExtras(bundle);
                                    // 启动一个Activity意图
                                    startActivityForResult(itent, 0);
                                }
                                else {

                                    /**
                                     * 跳转到百科的列表页面
                                     */
                                    Intent itent = new Intent();
                                    itent.setClass(BaikeLibIndexViewPagerActivity.this, BaikeLibBaikeListActivity.class);
                                    // 新建Bundle类对象，想包裹里放东西一样
                                    Bundle bundle = new Bundle();
                                    // 新建map映射对象
                                    Map<String, String> m = new HashMap<String, String>();
                                    // 给map中添加具体内容
                                    m.put("baike_list_url", bld.api);
                                    m.put("baike_list_title", bld.name);
                                    m.put("baike_list_show_nav", "1");
                                    AppParcelable parcelable = new AppParcelable(m);
                                    // 把parcelable添加到bundle中
                                    bundle.putParcelable("BAIKELIB_BAIKE_LIST_PARCELABLE", parcelable);
                                    // 把包裹添加到意图中
                                    itent.putExtras(bundle);
                                    // 启动一个Activity意图
                                    startActivityForResult(itent, 0);
                                }
                            }
                        }
                    }
                });
                this.reloadUI(pos);

                break;
            default:
                break;
        }
    }

    /**
     * 刷新UI
     */
    protected void reloadUI(int pos) {
        // With no network the check returns false and the page is left as it was, with no progress
        // shown and no data replaced.
        switch (pos) {
            case 0:
                // 网络可用时才加载
                if (CommonTool.checkNetWorkStatus(this.getApplicationContext(), mRequestCode)) {
                    // 百科库分类列表
                    this.setProgressBar(1, pos);
                    // The grid's child views are cleared and a fresh empty list is bound through a
                    // new adapter before fetching, so a refresh starts from an empty category
                    // grid.
                    GridView gridViewBaikeLibCategory = (GridView) this.mViewList.get(pos).findViewById(
                            R.id.gridview_baikelib_category);
                    if (gridViewBaikeLibCategory.getCount() > 0) {
                        gridViewBaikeLibCategory.removeAllViewsInLayout();
                    }
                    // 初始化百科库分类列表数据
                    this.mBaikeLibListData.set(pos, new ArrayList<BaikeLibCmsCategory>());
                    ArrayAdapter<?> mAdapter = new BaikeLibCMSCategoryListAdapter(BaikeLibIndexViewPagerActivity.this,
                            (List<BaikeLibCmsCategory>) this.mBaikeLibListData.get(pos), "grid");
                    gridViewBaikeLibCategory.setAdapter(mAdapter);

                    // The fetch runs off the main thread; mRunnable only keeps a reference to the
                    // last runnable created.
                    new Thread(mRunnable = new Runnable() {

                        @Override
                        public void run() {
                            mURL = "http://www1.appshelf.example/api.php?m=app_shelf&a=category";
                            mJsonListData = CommonTool.getDataFromUrl(mURL, BaikeLibIndexViewPagerActivity.this);

                            // A null response gives a generic tip; the two network marker strings
                            // are passed on as the error, and setItemListViewsTip turns them into
                            // their own messages.
                            if (mJsonListData == null) {
                                setItemListViewsTip("获取百科库分类列表数据错误", pos);
                            }
                            else if (TextUtils.equals("NETWORK_ERROR", mJsonListData)
                                    || TextUtils.equals("NETWORK_NOT_CONNECT", mJsonListData)) {
                                setItemListViewsTip(mJsonListData, pos);
                            }
                            else {
                                List<BaikeLibCmsCategory> baikeLibCatListData = DealDataTool
                                        .getBaikeLibCMSCatListData(mJsonListData);
                                // For page 0 with three slots this is 0 < 2, so the parsed
                                // categories are appended and the grid update is posted.
                                if (pos < mBaikeLibListData.size() - 1) {
                                    List<BaikeLibCmsCategory> lstData = (List<BaikeLibCmsCategory>) mBaikeLibListData
                                            .get(pos);
                                    if (baikeLibCatListData != null && baikeLibCatListData.size() > 0) {
                                        // A null or empty parse leaves the list empty, which
                                        // setItemListViews then reports with a toast.
                                        lstData.addAll(baikeLibCatListData);
                                    }
                                    setItemListViews(pos);
                                }
                            }
                        }
                    }).start();
                }
                break;
            case 1:
                /**
                 * 最新版块
                 */
                if (CommonTool.checkNetWorkStatus(this.getApplicationContext(), mRequestCode)) {
                    // Page 1 shows progress in its pull-to-refresh header rather than through
                    // setProgressBar.
                    HDPullToRefreshListView listViewBaikeList = (HDPullToRefreshListView) mViewList.get(pos).findViewById(
                            android.R.id.list);
                    this.isRefresh = true;
                    listViewBaikeList.showHeadViewProgress();
                    // The list wraps its adapter in a HeaderViewListAdapter, so a null here means
                    // this is the first load; later reloads keep the existing list and adapter,
                    // and the refresh result clears and refills them in onPostExecute.
                    HeaderViewListAdapter listHeaderViewAdapter = (HeaderViewListAdapter) listViewBaikeList.getAdapter();
                    if (listHeaderViewAdapter == null) {
                        // 初始化百科库应用列表数据
                        this.mBaikeLibListData.set(pos, new ArrayList<BaikeLibBaike>());
                        baikeLibBaikeListAdapter = new BaikeLibBaikeListAdapter(BaikeLibIndexViewPagerActivity.this,
                                (List<BaikeLibBaike>) this.mBaikeLibListData.get(pos));
                        listViewBaikeList.setAdapter(baikeLibBaikeListAdapter);
                    }
                    // The flag is set before fetching because onPageChanging only starts the task
                    // while it is true.
                    this.mIsLoad[pos] = true;
                    // Restarts paging: the task requests page 1 and doInBackground advances the
                    // static index after each non-empty page.
                    mPageIndexGlobal = 1;
                    this.onPageChanging(pos);
                }
                break;
            case 2:
                // Same flow as page 0, using the discovery list view and its own adapter.
                if (CommonTool.checkNetWorkStatus(this.getApplicationContext(), mRequestCode)) {
                    // 百科库探索发现列表
                    this.setProgressBar(1, pos);
                    ListView listViewDiscoveryList = (ListView) this.mViewList.get(pos).findViewById(
                            R.id.listview_discovery_list);
                    if (listViewDiscoveryList.getCount() > 0) {
                        listViewDiscoveryList.removeAllViewsInLayout();
                    }
                    // 初始化百科库探索发现列表数据
                    this.mBaikeLibListData.set(pos, new ArrayList<BaikeLibDiscovery>());
                    ArrayAdapter<?> mAdapter = new BaikeLibDiscoveryListAdapter(BaikeLibIndexViewPagerActivity.this,
                            (List<BaikeLibDiscovery>) this.mBaikeLibListData.get(pos));
                    listViewDiscoveryList.setAdapter(mAdapter);

                    new Thread(mRunnable = new Runnable() {

                        @Override
                        public void run() {
                            mURL = "http://www1.appshelf.example/api.php?m=app_shelf&a=tansuo&name=%E6%96%B0android%E6%8E%A2%E7%B4%A2%E5%8F%91%E7%8E%B0";
                            mJsonListData = CommonTool.getDataFromUrl(mURL, BaikeLibIndexViewPagerActivity.this);

                            if (mJsonListData == null) {
                                setItemListViewsTip("获取百科库探索发现列表数据错误", pos);
                            }
                            else if (TextUtils.equals("NETWORK_ERROR", mJsonListData)
                                    || TextUtils.equals("NETWORK_NOT_CONNECT", mJsonListData)) {
                                setItemListViewsTip(mJsonListData, pos);
                            }
                            else {
                                List<BaikeLibDiscovery> baikeLibDiscoveryListData = DealDataTool
                                        .getBaikeLibDiscoveryListData(mJsonListData);
                                // For page 2 with three slots this is 2 < 3; lstData is also
                                // null-checked before appending.
                                if (pos < mBaikeLibListData.size()) {
                                    List<BaikeLibDiscovery> lstData = (List<BaikeLibDiscovery>) mBaikeLibListData.get(pos);
                                    if (baikeLibDiscoveryListData != null && baikeLibDiscoveryListData.size() > 0
                                            && lstData != null) {
                                        lstData.addAll(baikeLibDiscoveryListData);
                                    }
                                    setItemListViews(pos);
                                }
                            }
                        }
                    }).start();
                }
                break;
        }

    }

    /**
     * i = 1 shows the loading layout and hides the page's list, i = 0 does the reverse; pages
     * other than 0 and 2 are ignored. mLayoutLoadingProgress is looked up again in the current
     * page's view on every call.
     */
    private void setProgressBar(int i, int pos) {
        switch (pos) {
            case 0:
                // 百科库分类
                mLayoutLoadingProgress = (LinearLayout) mViewList.get(pos).findViewById(R.id.layout_loading_progress);
                GridView mGridViewBaikeLibCategory = (GridView) this.mViewList.get(pos).findViewById(
                        R.id.gridview_baikelib_category);
                switch (i) {
                    case 0:
                        mLayoutLoadingProgress.setVisibility(View.GONE);
                        mGridViewBaikeLibCategory.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        mLayoutLoadingProgress.setVisibility(View.VISIBLE);
                        mGridViewBaikeLibCategory.setVisibility(View.GONE);
                        break;
                }
                break;
            case 2:
                // 百科库探索发现列表
                mLayoutLoadingProgress = (LinearLayout) mViewList.get(pos).findViewById(R.id.layout_loading_progress);
                ListView mListViewDiscovery = (ListView) this.mViewList.get(pos).findViewById(
                        R.id.listview_discovery_list);
                switch (i) {
                    case 0:
                        mLayoutLoadingProgress.setVisibility(View.GONE);
                        mListViewDiscovery.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        mLayoutLoadingProgress.setVisibility(View.VISIBLE);
                        mListViewDiscovery.setVisibility(View.GONE);
                        break;
                }

                break;
        }
    }

    /**
     * 因为是启动一个新线程处理 ,所以用它来处理视图更新的问题
     */
    protected void setItemListViews(final int pos) {
        // Posted to the main handler because the fetch threads may not touch views; it notifies
        // the adapter whose backing list the thread has already filled.
        mHandler.post(mRunnable = new Runnable() {
            @Override
            public void run() {
                switch (pos) {
                    case 0: {
                        List<BaikeLibCmsCategory> baikeLibCatListData = (List<BaikeLibCmsCategory>) mBaikeLibListData
                                .get(pos);
                        // A non-empty list marks page 0 as loaded so dealView will not reload it.
                        // An empty one shows a toast and leaves the flag false, so selecting the
                        // page again retries.
                        if (baikeLibCatListData != null && !baikeLibCatListData.isEmpty()) {
                            GridView mGridViewBaikeLibCategory = (GridView) mViewList.get(pos).findViewById(
                                    R.id.gridview_baikelib_category);
                            BaikeLibCMSCategoryListAdapter mAdapter = (BaikeLibCMSCategoryListAdapter) mGridViewBaikeLibCategory
                                    .getAdapter();
                            mAdapter.notifyDataSetChanged();
                            mIsLoad[pos] = true;
                        }
                        else {
                            CommonTool.showToastTip(getApplicationContext(), "获取百科库分类列表出错，请点击菜单键刷新后重试!");
                        }
                        // The spinner is hidden on both outcomes.
                        setProgressBar(0, pos);
                        break;
                    }
                    case 2: {
                        // 百科库探索发现列表
                        List<BaikeLibDiscovery> baikeLibDiscoveryListData = (List<BaikeLibDiscovery>) mBaikeLibListData
                                .get(pos);
                        // The same rule applies to the discovery page: only a non-empty result
                        // sets mIsLoad[2].
                        if (baikeLibDiscoveryListData != null && !baikeLibDiscoveryListData.isEmpty()) {
                            ListView mListViewBaikeDisovery = (ListView) mViewList.get(pos).findViewById(
                                    R.id.listview_discovery_list);
                            BaikeLibDiscoveryListAdapter mAdapter = (BaikeLibDiscoveryListAdapter) mListViewBaikeDisovery
                                    .getAdapter();
                            mAdapter.notifyDataSetChanged();
                            mIsLoad[pos] = true;
                        }
                        else {
                            CommonTool.showToastTip(getApplicationContext(), "获取百科库探索发现列表出错，请点击菜单键刷新后重试!");
                        }
                        setProgressBar(0, pos);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Shows a long toast for a failed fetch on page 0 or 2 and hides that page's spinner.
     */
    protected void setItemListViewsTip(final String error, final int pos) {
        // onDestroy nulls the handler, so a failure that arrives after the screen closed is
        // dropped.
        if (mHandler == null) {
            return;
        }
        mHandler.post(mRunnable = new Runnable() {
            @Override
            public void run() {

                // The two network cases are chosen by the shared response field, not by the error
                // argument; any other failure shows the error text as given.
                if (TextUtils.equals("NETWORK_ERROR", mJsonListData)) {
                    CommonTool.showToastLongTip(getApplicationContext(), "网络连接错误，请点击菜单键的刷新重试");
                }
                else if (TextUtils.equals("NETWORK_NOT_CONNECT", mJsonListData)) {
                    CommonTool.showToastLongTip(getApplicationContext(), "无网络连接，请点击菜单键的刷新重试");
                }
                else {
                    CommonTool.showToastLongTip(getApplicationContext(), error);
                }
                setProgressBar(0, pos);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes a pending posted update and nulls the handler, so later failure tips from
        // threads still running are dropped by the check in setItemListViewsTip.
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
            mRunnable = null;
        }
        // Detaching the pager's adapter and clearing the shared lists makes a later onPostExecute
        // return early at its mViewList size check.
        adapter = null;
        mViewPager.setAdapter(null);
        mViewPager = null;
        mInflater = null;
        if (mViewList != null) {
            mViewList.clear();
        }
        mLayoutLoadingProgress = null;
        mJsonListData = null;
        mURL = null;
        if (mBaikeLibListData != null) {
            mBaikeLibListData.clear();
        }
        if (lstBaikeLibTuiguang != null) {
            lstBaikeLibTuiguang.clear();
            lstBaikeLibTuiguang = null;
        }
        super.onDestroy();
    }

    /**
     * 当前页面
     */
    private static int mPageIndexGlobal;
    /**
     * Static page state shared across instances. mPageIndexGlobal is the next page to request:
     * reloadUI sets it to 1 and doInBackground adds 1 after each non-empty page. For example, with
     * a page size of 20, a reload fetches page 1; 20 items move the index to 2, and a following
     * load-more returns 7, which is below 20 and ends the list.
     */
    private static int lstPagePerCount;

    /**
     * 在页面加载的时候调用
     */
    public void onPageChanging(int curIndex) {

        // Starts the task only while the page may have more data and the network check passes; the
        // task always loads page 1's list whatever index is passed.
        if (mIsLoad[curIndex] && CommonTool.checkNetWorkStatus(this.getApplicationContext(), mRequestCode)) {
            new LoadJPTJBaikeListTask(this).execute(lstPagePerCount, mPageIndexGlobal);
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity; the activity arrives as the
     * target argument of each callback. doInBackground fetches one page plus its follow states,
     * and onPostExecute merges them into page 1's list and footer.
     */
    private static class LoadJPTJBaikeListTask extends
            WeakAsyncTask<Integer, Integer, ArrayList<BaikeLibBaike>, BaikeLibIndexViewPagerActivity> {

        /**
         * 当前页显示多少条
         */
        protected int pageSize;
        /**
         * Page number requested in doInBackground; onPostExecute uses it to scroll to the top
         * after a first page.
         */
        protected int pageIndex;
        protected WeakReference<HDPullToRefreshListView> mListView;
        /**
         * Ids of items on this page that are followed, computed in the background and applied to
         * the adapter in onPostExecute.
         */
        protected Set<Integer> focusBaikeIdSet;

        public LoadJPTJBaikeListTask(BaikeLibIndexViewPagerActivity target) {
            super(target);
        }

        // 任务完成后更新列表
        @Override
        protected void onPostExecute(BaikeLibIndexViewPagerActivity target, ArrayList<BaikeLibBaike> baikeLibBaikeList) {
            // After onDestroy the view list is empty, so a task finishing late stops here without
            // touching the list.
            if (target.mViewList == null || target.mViewList.size() <= 1) {
                return;
            }
            /**
             * 此处也可以用ID来区分
             */
            mListView = new WeakReference<HDPullToRefreshListView>(
                    (HDPullToRefreshListView) target.mViewList.get(1).findViewById(android.R.id.list));
            if (mListView == null) {
                return;
            }
            HDPullToRefreshListView hdptrlv = mListView.get();
            if (hdptrlv == null) {
                return;
            }

            // 更新列表头部刷新状态
            if (target.isRefresh) {
                // Closes the pull header only for a full reload; a load-more leaves it as it is.
                hdptrlv.onRefreshComplete();
            }
            // 默认显示可以加载更多
            hdptrlv.stateFooter = 5;

            // The adapter's backing list, also reached through the adapter, so clearing or filling
            // it here changes what is shown.
            List<BaikeLibBaike> mBaikeLibBaikeListData = (List<BaikeLibBaike>) target.mBaikeLibListData.get(1);

            // A network-error response stops processing here. The footer is switched to 6 only
            // when nothing has been shown yet, so a failed load-more keeps the existing items.
            // Pages 0 and 2 write the same response field, so a list that getData returned is
            // taken as this page's success.
            String info_tip = baikeLibBaikeList != null ? null : CommonTool.dealNetworkError(target.mJsonListData);
            // 同一种类型网络出错了就不再做下面的处理
            if (info_tip != null) {
                // Footer state 6 is the value this method sets wherever no further load is
                // expected.
                CommonTool.showToastTip(target, info_tip);
                // 已经处于网络错误或者没有更多列表了
                if (mBaikeLibBaikeListData == null || mBaikeLibBaikeListData.isEmpty()) {
                    hdptrlv.stateFooter = 6;
                }
                hdptrlv.onLoadMoreComplete();
                return;
            }

            // 如果没有新增数据，就提示客户端一下
            if (baikeLibBaikeList != null && !baikeLibBaikeList.isEmpty()) {
                // Marks the adapter's analytics keys as coming from the newest-list tab.
                target.baikeLibBaikeListAdapter.key_analysis = "ZUIXINSHANGJIA_";
                // 把数据加载到列表中
                if (mBaikeLibBaikeListData == null || target.baikeLibBaikeListAdapter == null) {

                    mBaikeLibBaikeListData = new ArrayList<BaikeLibBaike>();
                    target.baikeLibBaikeListAdapter.setFocusStateId = new HashSet<Integer>();
                }
                // On a full reload the old items and focus ids are dropped before the new page is
                // added, so the first page replaces the list instead of being appended.
                if (target.isRefresh) {
                    if (mBaikeLibBaikeListData != null) {
                        mBaikeLibBaikeListData.clear();
                    }
                    target.baikeLibBaikeListAdapter.setFocusStateId.clear();
                }
                if (mBaikeLibBaikeListData != null) {
                    mBaikeLibBaikeListData.addAll(baikeLibBaikeList);
                    target.baikeLibBaikeListAdapter.notifyDataSetChanged();
                }
                // 一页满了才认为可能还没有下一页，否则就认为已经到列表底部了
                int baikeCurListCount = baikeLibBaikeList.size();
                // pageIndex为1时滚动到列表顶部
                if (pageIndex == 1) {
                    // A first page, whether from a refresh or the initial load, scrolls the list
                    // back to the top.
                    hdptrlv.setSelection(0);
                }
                // A page shorter than the page size is taken as the last one; clearing mIsLoad[1]
                // makes onPageChanging ignore later load-more requests until a reload sets it
                // again.
                if (baikeCurListCount < lstPagePerCount) {
                    // 加载全部了，没有更多数据了，不允许再加载新数据
                    target.mIsLoad[1] = false;
                    // 最后一次数据已经加载完，没有下一页了
                    hdptrlv.stateFooter = 6;
                }
                // 已经关注的状态改变一下
                if (focusBaikeIdSet != null && !focusBaikeIdSet.isEmpty()) {
                    // Marks the items the user follows, using the ids looked up in doInBackground.
                    target.baikeLibBaikeListAdapter.changeFocusState(focusBaikeIdSet);
                }

            }
            // 返回空列表时提示没有数据
            else if (baikeLibBaikeList != null && baikeLibBaikeList.isEmpty()) {
                // An empty page means either nothing exists (the list is still empty) or the end
                // was reached; both close the footer with state 6 and differ only in the toast.
                if (mBaikeLibBaikeListData != null && mBaikeLibBaikeListData.isEmpty()) {
                    CommonTool.showToastTip(target, "没有找到" + target.middleTabName + "列表!");
                    hdptrlv.stateFooter = 6;
                }
                else if (mBaikeLibBaikeListData != null && !mBaikeLibBaikeListData.isEmpty()) {
                    CommonTool.showToastTip(target, "没有更多" + target.middleTabName + "列表!");
                    hdptrlv.stateFooter = 6;
                }
            }
            else {
                // A null result with no network error: when items are already shown the footer
                // keeps state 5 so load-more can be tried again, otherwise it is closed and the
                // user is told to refresh from the menu.
                if (mBaikeLibBaikeListData != null && !mBaikeLibBaikeListData.isEmpty()) {
                    CommonTool.showToastTip(target, "获取更多" + target.middleTabName + "列表出错，请点击列表底部的更多按钮重试!");
                }
                else {
                    CommonTool.showToastTip(target, "获取" + target.middleTabName + "列表出错，请点击菜单键刷新按钮重试!");
                    hdptrlv.stateFooter = 6;
                }
            }
            // Ends the footer's loading state on every path that reaches here.
            hdptrlv.onLoadMoreComplete();
        }

        @Override
        protected ArrayList<BaikeLibBaike> doInBackground(BaikeLibIndexViewPagerActivity target, Integer... params) {
            // Parameters arrive in the order passed by onPageChanging: page size first, then page
            // index.
            pageSize = params[0];
            pageIndex = params[1];
            // 进度更新
            publishProgress(1);

            // getData also stores the raw response in target.mJsonListData, which the network
            // error check below reads.
            ArrayList<BaikeLibBaike> baikeLibBaikeList = (ArrayList<BaikeLibBaike>) LoadJPTJBaikeListTask.getData(
                    pageSize, pageIndex, target);
            // 在成功的情况下判断有没有下一页
            if (baikeLibBaikeList != null && baikeLibBaikeList.size() > 0) {
                // These writes to the flag and the static page index happen on the background
                // thread, before onPostExecute runs, so onPostExecute's short-page check can still
                // clear the flag after it is set here.
                target.mIsLoad[1] = true;
                // 当前页加1
                mPageIndexGlobal++;
            }
            else if (baikeLibBaikeList != null && baikeLibBaikeList.size() == 0) {
                target.mIsLoad[1] = false;
            }

            // 网络链接不通就不做后续动作了
            String info_tip = CommonTool.dealNetworkError(target.mJsonListData);
            // Follow states are looked up only when the page loaded without a network error.
            if (info_tip == null && baikeLibBaikeList != null) {
                // 从新获取每页数据的百科ID的关注状态信息
                List<Integer> lstPageBaikeId = new ArrayList<Integer>();
                // Collects this page's baike ids; an empty page yields an empty id list.
                for (int i = 0; i <= baikeLibBaikeList.size() - 1; i++) {
                    lstPageBaikeId.add(new Integer(baikeLibBaikeList.get(i).baike_id));
                }

                // 当前是否是登录用户
                if (CommonTool.isLogin(target)) {
                    // Logged-in users get their follow states from the server by user id and the
                    // page's ids; otherwise CommonTool works them out from the ids and the
                    // context.
                    String strUserId = CommonTool.getGlobal("User", "userId", target);
                    String baikeids = CommonTool.convertBaikeIdList2String(lstPageBaikeId.toArray());
                    StringBuffer sbURL = new StringBuffer("");
                    sbURL.append("http://www1.appshelf.example/api.php?m=attention&a=is_attented_by_objectid");
                    sbURL.append("&userid=" + strUserId);
                    sbURL.append("&baikeids=" + baikeids);
                    sbURL.append("&datatype=json");
                    String jsonFocusStateData = CommonTool.getDataFromUrl(sbURL.toString(), target);
                    focusBaikeIdSet = CommonTool.getFocusBaikeIdForLogin(jsonFocusStateData);

                }
                // 未登录用户
                else {
                    focusBaikeIdSet = CommonTool.getFocusBaikeIdForNoLogin(lstPageBaikeId, target);
                }
            }
            // The result may be null, empty or a page of items; onPostExecute handles each of the
            // three.
            return baikeLibBaikeList;
        }

        /***
         * 获取数据列表
         */
        public static List<BaikeLibBaike> getData(int pageSize, int pageIndex, BaikeLibIndexViewPagerActivity target) {

            // Returns null when the response is missing or is a network error, otherwise whatever
            // DealDataTool parses from it.
            List<BaikeLibBaike> lstBaikeLibBaike = null;
            /**
             * 百科信息列表数据
             */
            StringBuffer sbURL = new StringBuffer("");
            // Page size and index go in as the count and page query parameters; for example 20 and
            // 3 append "&count=20&page=3".
            sbURL.append("http://www1.appshelf.example/api.php?m=app_shelf&a=app_list&name=%E6%9C%80%E6%96%B0app%E5%88%97%E8%A1%A8");
            sbURL.append("&count=" + pageSize);
            sbURL.append("&page=" + pageIndex);

            // Writes the shared response field, which threads for pages 0 and 2 may also be
            // writing.
            target.mJsonListData = CommonTool.getDataFromUrl(sbURL.toString(), target);
            if (target.mJsonListData != null && CommonTool.dealNetworkError(target.mJsonListData) == null) {
                lstBaikeLibBaike = DealDataTool
                        .getBaikeLibBaikeListData(target.mJsonListData);
            }

            return lstBaikeLibBaike;
        }
    }
}
