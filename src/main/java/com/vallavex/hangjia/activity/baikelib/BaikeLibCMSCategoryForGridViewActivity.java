/*
 * Shows the baike library's categories in a grid. reloadUI fetches and parses the category JSON on
 * a worker thread, then posts the result to the main thread through mHandler. There the runnable
 * appends it to the list that backs the adapter and hides the loading view. Tapping a category
 * opens BaikeLibBaikeListActivity, passing that category's list URL, name and a nav-bar flag in an
 * AppParcelable map. onDestroy removes the pending runnable and releases the adapter and views.
 */
package com.vallavex.hangjia.activity.baikelib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.vallavex.hangjia.adapter.baikelib.BaikeLibCMSCategoryListAdapter;
import com.vallavex.hangjia.model.AppParcelable;
import com.vallavex.hangjia.model.BaikeLibCmsCategory;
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
 * @ClassName: BaikeLibCMSCategoryForGridViewActivity
 * @Description: display BaikeLibCMSCategoryForGridViewActivity class on grid view
 */
public class BaikeLibCMSCategoryForGridViewActivity extends Activity {
	final int mReqestCode = 50002;
	
	/**
	 * Built when the activity is constructed on the main thread, so its posts run there and may
	 * touch the views.
	 */
	private Handler mHandler = new Handler();
	private Runnable mRunnable;
	/**
	 * The same list object is handed to the adapter. reloadUI replaces both together so that an
	 * old adapter never receives new rows.
	 */
	List<BaikeLibCmsCategory> mBaikeLibCategoryListData = new ArrayList<BaikeLibCmsCategory>();
    
	GridView mGridViewBaikeLibCategory = null;
	
	int cacheAppListHours = 0;
	int cacheAppListLocation = 0;
	
	String jsonBaikeLibCategoryListData=null;				// received json list string
	String mURLBaikeLibCategoryList = null;
	BaikeLibCMSCategoryListAdapter adapter = null;
	LinearLayout mLayoutLoadingProgress = null;
	/**
	 * @Description: 初始化Activity**/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baike_library_category_list);	// 指定界面布局

		mGridViewBaikeLibCategory = (GridView)findViewById(R.id.gridview_baikelib_category);
		mLayoutLoadingProgress = (LinearLayout) findViewById(R.id.layout_loading_progress);
		
		mGridViewBaikeLibCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BaikeLibCmsCategory blc = mBaikeLibCategoryListData.get(position);
				if(blc!=null){
					goToBaikeLibCategoryListShow(blc);
				}
			}
		});
		
		reloadUI();
	}

	// 使用友盟的代码监控应用使用时长
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	/**
	 * @Description: 显示或取消Loading的旋转画面**/
	protected void setProgressBar(int state){
		switch(state){
			case 0:		// 显示基本布局
				mLayoutLoadingProgress.setVisibility(View.GONE);
				mGridViewBaikeLibCategory.setVisibility(View.VISIBLE);
			break;
			case 1:		// 显示Loading的旋转画面
				mLayoutLoadingProgress.setVisibility(View.VISIBLE);
				mGridViewBaikeLibCategory.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * @Description: 进入百科图库分类后的具体列表**/
	protected void goToBaikeLibCategoryListShow(BaikeLibCmsCategory blc){
		Intent intent = new Intent();
		intent.setClass(BaikeLibCMSCategoryForGridViewActivity.this, BaikeLibBaikeListActivity.class);
		Bundle bundle=new Bundle();
		
		Map<String,String> mapInfo = new HashMap<String,String>();
		// These keys and the value "1" are what BaikeLibBaikeListActivity reads to get its URL,
		// its title and whether to show its nav bar.
		mapInfo.put("baike_list_url", blc.app_list_url);					// 列表请求用的URL
		mapInfo.put("baike_list_title", blc.name);			// 显示在头导航栏的信息
		mapInfo.put("baike_list_show_nav", "1");			// 是否显示头导航
		AppParcelable parcelable = new AppParcelable(mapInfo);
		
		
		// This key must match the one the list screen reads from its extras.
		bundle.putParcelable("BAIKELIB_BAIKE_LIST_PARCELABLE", parcelable);
		intent.putExtras(bundle);		// 意图传递对象时的写法
		
		startActivityForResult(intent,0);
	}
	
	/**
	 *页面填充标签数据 
	 * @param baikeLibCategoryListData
	 */
	protected void setBaikeLibCategoryListGridView(final List<BaikeLibCmsCategory> baikeLibCategoryListData){
		// Only the most recently posted runnable is kept, and onDestroy can cancel only that one.
		mHandler.post(mRunnable=new Runnable(){
			public void run(){
				// onDestroy nulls the adapter and views, so a result that arrives after the screen
				// closed is dropped.
				if(adapter==null){
					return;
				}
				// A null result, from a failed fetch or parse, gets the same toast as an empty
				// one; the loading view is hidden in both cases.
				if(baikeLibCategoryListData!=null && !baikeLibCategoryListData.isEmpty()){
					
					mBaikeLibCategoryListData.addAll(baikeLibCategoryListData);
					adapter.notifyDataSetChanged();
				}else{
					CommonTool.showToastTip(getApplicationContext(),"获取百科库列表出错，请点击菜单键刷新后重试!");
				}
			setProgressBar(0);		// 取消Loading的旋转画面
        }});	
	}
	
	
	/**
	 * @Description: 创建Activity菜单**/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("刷新").setIcon(R.drawable.menu_item_refresh);
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	/**
	 * @Description: 处理Activity菜单被选中**/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if(TextUtils.equals(item.getTitle(),"刷新")){
			reloadUI();
			result = true;
		}else{
			result = UITool.dealMenuItem(this,item);
		}
		return result;
	}
	
	/**
	 * @Description: 一、根据登录状态显示 登录 或 注销菜单**/
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		// The login or logout menu entry is managed only when this screen is not hosted inside a
		// parent activity.
		if(getParent()==null){
			UITool.dealLoginStateMenu(menu,this);		// 根据登录状态显示 登录 或 注销菜单
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	

	protected void reloadUI() {
		if(CommonTool.checkNetWorkStatus(getApplicationContext(),mReqestCode)){
			// Old grid cells are removed before the new adapter is set.
			if(mGridViewBaikeLibCategory.getCount()>0){
				mGridViewBaikeLibCategory.removeAllViewsInLayout();
			}
	      	
			// A fresh list and adapter per reload make a refresh replace the categories instead of
			// appending to the earlier ones.
			mBaikeLibCategoryListData = new ArrayList<BaikeLibCmsCategory>();
	      	adapter = new BaikeLibCMSCategoryListAdapter(this,mBaikeLibCategoryListData,"grid");
	       	mGridViewBaikeLibCategory.setAdapter(adapter);
	        setProgressBar(1);		// 显示Loading的旋转画面
			// The network fetch and parsing run off the main thread. Only the posted runnable
			// touches the views.
			new Thread(new Runnable() { // 新线程执行耗时操作
				public void run() {			
					// 百科库分类
					mURLBaikeLibCategoryList = "http://api.wikiapp.example/api.php?m=app_shelf&a=category";
					jsonBaikeLibCategoryListData = CommonTool.getDataFromUrl(mURLBaikeLibCategoryList,BaikeLibCMSCategoryForGridViewActivity.this);
					List<BaikeLibCmsCategory> baikeLibCategoryListData = DealDataTool.getBaikeLibCMSCatListData(jsonBaikeLibCategoryListData);
					// 设置GridView的数据集合
					setBaikeLibCategoryListGridView(baikeLibCategoryListData);
				}
			}).start();
		}
	}
	
	
	/**
	 * @Title: onDestroy
	 * @Description: 当Activity被销毁时，释放handler、数据和adapter等资源**/
	protected void onDestroy() {
		// 释放handler
		if(mHandler!=null && mRunnable!=null){
			// The handler is released only when a runnable was posted, since mRunnable stays null
			// until the first result arrives.
			mHandler.removeCallbacks(mRunnable);
			mRunnable = null;
			mHandler = null;
		}
		// end 释放handler
		
		if(mBaikeLibCategoryListData!=null){
			mBaikeLibCategoryListData.clear();
		}
		
		mGridViewBaikeLibCategory =null;
		jsonBaikeLibCategoryListData = null;
		mURLBaikeLibCategoryList = null;
		
		// 释放adapter
		if(adapter!=null){		// 当前页初始，adapter暂时为空
			// Nulling the adapter also makes any result still in flight return without changing
			// the grid.
			adapter.destroy();
			adapter=null;
		}
		// end 释放adapter
		
		mLayoutLoadingProgress = null;
		
		// The base onDestroy runs last, after this screen's handler, data and views have been
		// released.
		super.onDestroy();
	}
	
	
}
