package com.vallavex.hangjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.vallavex.hangjia.activity.base.HDBaseListActivity;
import com.vallavex.hangjia.activity.more.PersonalMyFocusBaikeListActivity;
import com.vallavex.hangjia.adapter.IndexBaikeNewsListAdapter;
import com.vallavex.hangjia.model.BaikeLibTuiguang;
import com.vallavex.hangjia.model.JsonDataObject;
import com.vallavex.hangjia.model.MyBaikeNewsItem;
import com.vallavex.hangjia.model.MyFocusBaikeNews;
import com.vallavex.hangjia.task.WeakAsyncTask;
import com.vallavex.hangjia.ui.view.HDIndexPullToRefreshListView;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.Constant;
import com.vallavex.hangjia.util.DealDataTool;
import com.vallavex.hangjia.util.UITool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：我关注的百科的新动态
 * Row 0 of the list is the promotion gallery, every other row one followed baike with its news:
 * a logged-in user's followed baikes by uid, a guest's from the local list, one page of baikes at
 * a time.
 */
public class IndexActivity extends HDBaseListActivity {
    private IndexBaikeNewsListAdapter mIndexBaikeNewsListAdapter;
    private ArrayList<MyBaikeNewsItem> mMyBaikeNewsListData;
    private boolean canLoad;
    private int mAllFocusCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setIndexListView(R.layout.index, 10001);
        pagePerCount = Integer.parseInt(getString(R.string.index_my_focus_baike_list_per_count));

        ((HDIndexPullToRefreshListView) getListView()).setOnLoadMoreListener(new HDIndexPullToRefreshListView.OnLoadMoreListener() {
            public void onLoadMore() {
                isRefresh = false;
                onPageChanging();
            }
        });

        findViewById(R.id.btn_goto_my_focus_baike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), PersonalMyFocusBaikeListActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_goto_baikelib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IndexTabActivity) getParent()).switchTab("baike_library_tab");
            }
        });

        // the first resume loads the list
        CommonTool.setIsRefreshIndex(true, this);
    }

    /**
     * Reloads the list when a follow, login or logout has marked the index for refresh.
     */
    public void judgeIsRefresh() {
        if (TextUtils.equals("1", CommonTool.getGlobal("Config", Constant.IS_REFRESH_INDEX_KEY, getApplicationContext()))) {
            CommonTool.setIsRefreshIndex(false, this);
            reloadUI();
        }
    }

    private void showFocusStat() {
        TextView tvStat = (TextView) findViewById(R.id.txt_my_baike_stat);
        tvStat.setText("我关注了" + mAllFocusCount + "个百科");
        findViewById(R.id.layout_first_tip).setVisibility(mAllFocusCount == 0 ? View.VISIBLE : View.GONE);
    }

    private static class LoadIndexDataTask extends WeakAsyncTask<Integer, Integer, ArrayList<MyBaikeNewsItem>, IndexActivity> {
        protected int pageIndex;

        public LoadIndexDataTask(IndexActivity target) {
            super(target);
        }

        @Override
        protected void onPostExecute(IndexActivity target, ArrayList<MyBaikeNewsItem> newsList) {
            HDIndexPullToRefreshListView hdiptrlv = (HDIndexPullToRefreshListView) target.getListView();
            if (isRefresh) {
                hdiptrlv.onRefreshComplete();
            }
            hdiptrlv.stateFooter = 5;

            //the network connection is not good
            String info_tip = CommonTool.dealNetworkError(jsonListData);
            if (info_tip != null) {
                CommonTool.showToastTip(target, info_tip);
                if (target.mMyBaikeNewsListData.isEmpty()) {
                    hdiptrlv.stateFooter = 6;
                }
            } else if (newsList != null) {
                if (pageIndex == 1) {
                    target.mMyBaikeNewsListData.clear();
                }
                target.mMyBaikeNewsListData.addAll(newsList);
                target.mIndexBaikeNewsListAdapter.notifyDataSetChanged();
                if (pageIndex == 1) {
                    hdiptrlv.setSelection(0);
                    target.showFocusStat();
                    // row 0 of the first page is the promotion gallery
                    newsList.remove(0);
                }
                // a short page means there is nothing more to load
                if (newsList.size() < pagePerCount) {
                    target.canLoad = false;
                    hdiptrlv.stateFooter = 6;
                }
            } else {
                CommonTool.showToastTip(target, "获取我关注的百科动态出错，请下拉刷新重试!");
                if (target.mMyBaikeNewsListData.isEmpty()) {
                    hdiptrlv.stateFooter = 6;
                }
            }
            hdiptrlv.onLoadMoreComplete();
        }

        @Override
        protected ArrayList<MyBaikeNewsItem> doInBackground(IndexActivity target, Integer... params) {
            int pageSize = params[0].intValue();
            pageIndex = params[1].intValue();
            ArrayList<MyBaikeNewsItem> newsList = target.getData(pageIndex, pageSize);
            if (newsList != null) {
                pageIndexGlobal++;
            }
            return newsList;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        judgeIsRefresh();

        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("刷新").setIcon(R.drawable.menu_item_refresh);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rtnFlag = false;
        if (TextUtils.equals(item.getTitle(), "刷新")) {
            reloadUI();
            rtnFlag = true;
        } else {
            rtnFlag = UITool.dealMenuItem(this, item);
        }
        return rtnFlag;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return UITool.onBackButtonPressedAtTabIndex(getParent());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void reloadUI() {
        if (CommonTool.checkNetWorkStatus(getApplicationContext(), mRequestCode)) {
            isRefresh = true;
            ((HDIndexPullToRefreshListView) getListView()).showHeadViewProgress();

            if (mMyBaikeNewsListData == null) {
                mMyBaikeNewsListData = new ArrayList<MyBaikeNewsItem>();
                mIndexBaikeNewsListAdapter = new IndexBaikeNewsListAdapter(this, mMyBaikeNewsListData);
                setListAdapter(mIndexBaikeNewsListAdapter);
            }
            canLoad = true;

            pageIndexGlobal = 1;
            onPageChanging();
        }
    }

    /**
     * One page of followed baikes with their news, or null on a network or data error. The first
     * page starts with the promotion gallery row; a guest page past the local list is empty.
     */
    @Override
    protected ArrayList<MyBaikeNewsItem> getData(int pageIndex, int pageSize) {
        List<Integer> lstMyFocusBaikeId = null;
        if (!CommonTool.isLogin(this)) {
            lstMyFocusBaikeId = CommonTool.getMyFocusBaikeIdDepartListForNoLogin(pageIndex, pageSize, this, CommonTool.getLocalFocusBaike(this));
        }
        jsonListData = DealDataTool.getMyFocusBaikeNewsListJsonData(this, pageIndex, pageSize, lstMyFocusBaikeId);

        ArrayList<MyBaikeNewsItem> newsList = new ArrayList<MyBaikeNewsItem>();
        if (jsonListData != null) {
            if (CommonTool.dealNetworkError(jsonListData) != null) {
                return null;
            }
            JsonDataObject jdo = DealDataTool.getMyFocusBaikeNewsList(jsonListData);
            if (jdo == null || jdo.obj == null) {
                return null;
            }
            MyFocusBaikeNews mfbn = (MyFocusBaikeNews) jdo.obj;
            if (mfbn.lstMyBaikeNewsItem != null) {
                newsList.addAll(mfbn.lstMyBaikeNewsItem);
            }
            if (pageIndex == 1) {
                mAllFocusCount = mfbn.all_focus_count;
            }
        } else if (pageIndex == 1) {
            mAllFocusCount = 0;
        }

        if (pageIndex == 1) {
            if (!CommonTool.isLogin(this)) {
                List<Integer> lstAll = CommonTool.getFocusBaikeIdAllListForNoLogin(this);
                mAllFocusCount = (lstAll == null ? 0 : lstAll.size());
            }
            String jsonTuiguang = CommonTool.getDataFromUrl(Constant.URL_BAIKE_LIBRARY_INDEX_TUIGUANG_LIST_INTEFACE, this);
            List<BaikeLibTuiguang> lstBaikeLibTuiguang = DealDataTool.getBaikeLibIndexTuiguagnListData(this, jsonTuiguang);
            MyBaikeNewsItem tuiguangItem = new MyBaikeNewsItem();
            tuiguangItem.lstBaikeLibTuiguang = lstBaikeLibTuiguang;
            newsList.add(0, tuiguangItem);
        }
        return newsList;
    }

    @Override
    protected void onPageChanging() {
        if (canLoad) {
            if (CommonTool.checkNetWorkStatus(getApplicationContext(), mRequestCode)) {
                LoadIndexDataTask load = new LoadIndexDataTask(this);
                load.execute(pagePerCount, pageIndexGlobal);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mMyBaikeNewsListData != null) {
            mMyBaikeNewsListData.clear();
            mMyBaikeNewsListData = null;
        }
    }
}
