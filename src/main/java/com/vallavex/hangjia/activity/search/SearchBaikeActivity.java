/*
 * Shows server search results for baike entries matching mSearchKeywords, one page at a time, in
 * an HDListView with load-more. A load starts only after isNeedRefresh is set, either by the
 * Refresh menu item or by an OK result for mRequestCode. reloadUI then restarts at page 1, and
 * onPageChanging runs a LoadSearchBaikeListDataTask. The task calls getData off the UI thread and
 * updates the page index and mCanLoad. On the UI thread it then appends the page, updates the
 * result-count tip and footer state, or swaps in the no-result layout. Reaching the list end
 * clears isRefresh and fetches the next page into the same list.
 */
package com.vallavex.hangjia.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.vallavex.hangjia.activity.base.HDBaseListActivity;
import com.vallavex.hangjia.adapter.search.SearchBaikeListAdapter;
import com.vallavex.hangjia.model.Baike;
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

public class SearchBaikeActivity extends HDBaseListActivity{
    /**
     * Request code used both for network status checks and to recognise the result that triggers a
     * reload.
     */
    final int mRequestCode=20002;
    private SearchBaikeListAdapter searchBaikeListAdapter;
    /**
     * Created once together with the adapter in reloadUI; refreshes clear it rather than replace
     * it.
     */
    List<Baike> mSearchBaikeList;
    /**
     * Not set in this class; reloadUI refuses to search while it is empty.
     */
    public String mSearchKeywords;
    private boolean mCanLoad;
    /**
     * Total hits from the reply's resultcount, shown in the search tip.
     */
    int mSearchBaikeAllCount=0;
    /**
     * Gate for reloadUI; set by Refresh and by an OK result and not cleared here.
     */
    public boolean isNeedRefresh=false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_baike_result_list);
        ((HDListView) getListView()).setOnLoadMoreListener(new HDListView.OnLoadMoreListener() {
            public void onLoadMore() {
                // Marks this load as an append, so onPostExecute keeps the entries already shown.
                isRefresh = false;
                onPageChanging();
            }
        });
        pagePerCount = Integer.parseInt(getString(R.string.search_baike_list_per_count));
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

    /**
     * 创建菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add("刷新").setIcon(R.drawable.menu_item_refresh);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is matched by its title, the only item added in onCreateOptionsMenu.
        if (TextUtils.equals(item.getTitle(), "刷新")) {
            isNeedRefresh=true;
            reloadUI();
        }
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        UITool.dealLoginStateMenu(menu, this);
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * 根据请求进行响应处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == mRequestCode && resultCode == RESULT_OK) {
            isNeedRefresh=true;
            reloadUI();
            return;
        }
    }
    
    @Override
    public void reloadUI(){
        if(isNeedRefresh){
            if(TextUtils.isEmpty(mSearchKeywords)){
                CommonTool.showToastTip(getApplicationContext(), "请输入要搜索的百科关键字！");
            }else if (CommonTool.checkNetWorkStatus(this, mRequestCode)) {
                // isRefresh makes the coming page replace the list contents instead of appending
                // to them.
                isRefresh=true; 
                // Adapter and list are built only on the first load; later refreshes reuse them.
                if (getListView().getAdapter() == null) {
                    mSearchBaikeList = new ArrayList<Baike>();
                    searchBaikeListAdapter = new SearchBaikeListAdapter(this, mSearchBaikeList);
                    getListView().setAdapter(searchBaikeListAdapter);
                }
                mCanLoad = true;
                pageIndexGlobal = 1;
                onPageChanging();
            }
        }
          
            
    }
    
    @Override
    public void onPageChanging() {   
        if (mCanLoad && CommonTool.checkNetWorkStatus(this, mRequestCode)) {        
            // A new task is made for each page, since an AsyncTask runs only once; it holds the
            // activity only weakly.
            LoadSearchBaikeListDataTask task = new LoadSearchBaikeListDataTask(this);
            task.execute(pagePerCount, pageIndexGlobal);    
        }
       
    }



    @Override
    public ArrayList<Baike> getData(int pageSize, int pageIndex) {
        // Stores the reply in jsonListData, which onPostExecute and dealSearchBaikeAllCount read
        // afterwards.
        jsonListData = DealDataTool.getSearchBaikeListJsonData(this, pageIndex, pageSize, mSearchKeywords);
        // A network error yields null here, while onPostExecute shows the error text from the same
        // reply.
        if (CommonTool.dealNetworkError(jsonListData) != null) {//出错  
            return null;
        } else {
            ArrayList<Baike> lstSearchBaike = (ArrayList<Baike>) DealDataTool.getSearchBaikeListFromJsonData(jsonListData);
            return lstSearchBaike;
        }
    }
    
    /**
     * Zero when there is no reply, when it is not JSON, or when resultcount is missing or not a
     * number.
     */
    public void dealSearchBaikeAllCount() {
        mSearchBaikeAllCount = 0;
        if (!TextUtils.isEmpty(jsonListData)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonListData);
                mSearchBaikeAllCount = jsonObj.getInt("resultcount");
            } catch (JSONException e) {
                mSearchBaikeAllCount = 0;
            }
        }
        
    }
    
    
    //*********************************************************For AsyncTask  
    private static class LoadSearchBaikeListDataTask extends
    WeakAsyncTask<Integer, Integer, ArrayList<Baike>, SearchBaikeActivity> {
        protected WeakReference<HDListView> mListView;
        protected int pageSize;
        protected int pageIndex;

        public LoadSearchBaikeListDataTask(SearchBaikeActivity target) {
            super(target);
        }

        @Override
        protected void onPostExecute(SearchBaikeActivity target, ArrayList<Baike> baikeList) {
            TextView textviewSearchTip=(TextView) target.findViewById(R.id.txt_search_tip);
            View layout_no_result=target.findViewById(R.id.layout_no_search_baike_result);
            View layout_data=target.findViewById(R.id.layout_search_baike_result_list);
            layout_no_result.setVisibility(View.GONE);
            layout_data.setVisibility(View.VISIBLE);
            
            mListView = new WeakReference<HDListView>((HDListView) target.getListView());
            if (mListView == null) {
                return;
            }
            HDListView hdlv = mListView.get();
            if (hdlv == null) {
                return;
            }
            hdlv.stateFooter = 5;//加载完成

            // An error leaves the list as it is; the footer switches to no-more only when nothing
            // has been shown yet.
            String info_tip = CommonTool.dealNetworkError(jsonListData);
            if (info_tip != null) {// 出错
                CommonTool.showToastTip(target, info_tip);
                if(target.mSearchBaikeList == null || target.mSearchBaikeList.isEmpty())
                    hdlv.stateFooter = 6;// 没有更多可加载
            } else {
                // Old entries are cleared only once a reply without an error arrives, so a failed
                // refresh keeps the previous results.
                if (isRefresh && target.mSearchBaikeList != null) {// 刷新操作，清除原有数据。
                    target.mSearchBaikeList.clear();
                }
                if ((baikeList != null) && (!baikeList.isEmpty())) {
                    target.mSearchBaikeList.addAll(baikeList);
                    if (target.searchBaikeListAdapter != null)
                        target.searchBaikeListAdapter.notifyDataSetChanged();                    
                    int artCurListCount = baikeList.size();//当前页中返回的记录数
                    if (pageIndex == 1) {
                        hdlv.setSelection(0);// 设置在第一项位置
                    }
                    // With pagePerCount 20, a page of 7 ends paging: mCanLoad becomes false and
                    // later load-more calls do nothing.
                    if (artCurListCount < pagePerCount) {// 少于每页条数，禁止捕获加载更多事件
                        target.mCanLoad = false;
                        hdlv.stateFooter = 6;
                    } 
                    // The count is parsed from this page's reply, so the tip shows the server
                    // total rather than the number loaded.
                    target.dealSearchBaikeAllCount();
                    
                    textviewSearchTip.setVisibility(View.VISIBLE);
                    textviewSearchTip.setText("“"+target.mSearchKeywords + "”的搜索结果，共" + target.mSearchBaikeAllCount +"条");
                } else if ((baikeList != null) && (baikeList.isEmpty())) {
                    // Empty with nothing shown means no hits at all, so the no-result layout
                    // replaces the list; after a refresh the list was just cleared, so this also
                    // applies then.
                    if(target.mSearchBaikeList != null && target.mSearchBaikeList.isEmpty()){
                        layout_no_result.setVisibility(View.VISIBLE);
                        layout_data.setVisibility(View.GONE);
                        hdlv.stateFooter = 6;
                    } else if(target.mSearchBaikeList != null && !target.mSearchBaikeList.isEmpty()){
                        CommonTool.showToastTip(target, "没有更多“"+target.mSearchKeywords+"”的搜索百科列表!");
                        hdlv.stateFooter = 6;
                    }
                        
                    
                } else {// (baikeList==null)错误
                    // Reached when the reply passed the error check but parsed to null.
                    if(target.mSearchBaikeList != null && !target.mSearchBaikeList.isEmpty())
                        CommonTool.showToastTip(target, "获取更多“"+target.mSearchKeywords+"”的搜索百科列表出错，请点击列表底部的更多按钮重试!");
                    else{
                        layout_no_result.setVisibility(View.VISIBLE);
                        layout_data.setVisibility(View.GONE);
                        hdlv.stateFooter = 6;
                    }
                   
                }
 
            }    
            // Called on every path past the list lookup so the list accepts further load-more
            // events.
            hdlv.onLoadMoreComplete();// 事件处理后需进行善后。
        }

        @Override
        protected ArrayList<Baike> doInBackground(SearchBaikeActivity target, Integer... params) {
            // Both parameters come from onPageChanging: page size first, then page index.
            pageSize = params[0];
            pageIndex = params[1];
            ArrayList<Baike> baikeList = target.getData(pageSize, pageIndex);
            // Only a non-empty page advances pageIndexGlobal; an empty one stops paging, and null
            // leaves mCanLoad as it was so a later load-more can retry the same page.
            if ((baikeList != null)&& (!baikeList.isEmpty())) {// 判断返回的信息条数大小
                target.mCanLoad = true;
                pageIndexGlobal++;
            }else if ((baikeList != null)&& (baikeList.isEmpty())) {
                target.mCanLoad=false;;
            }
            return baikeList;
        }       
    }

    
}
