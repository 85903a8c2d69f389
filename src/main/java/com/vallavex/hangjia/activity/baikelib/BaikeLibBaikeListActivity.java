/*
 * Shows one category's baike entries as a paged pull-to-refresh list, using the list URL, title
 * and nav-bar flag that the previous screen packed into the intent's parcelable map. reloadUI
 * resets to page 1 with isRefresh set, while a load-more gesture clears isRefresh; both go through
 * onPageChanging, which starts LoadBaikeListDataTask only while canLoad holds. In the background
 * the task calls getData, advances pageIndexGlobal or clears canLoad, and collects the page's
 * followed ids. On the UI thread it merges the page into the list shared with the adapter and sets
 * the footer state.
 */
package com.vallavex.hangjia.activity.baikelib;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavex.hangjia.activity.base.HDBaseListActivity;
import com.vallavex.hangjia.adapter.baikelib.BaikeLibBaikeListAdapter;
import com.vallavex.hangjia.model.AppParcelable;
import com.vallavex.hangjia.model.BaikeLibBaike;
import com.vallavex.hangjia.task.WeakAsyncTask;
import com.vallavex.hangjia.ui.view.HDPullToRefreshListView;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.vallavex.hangjia.util.UITool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @ClassName: BaikeLibBaikeListActivity
 * @Description: 全部收录的百科类表分类显示列表
 */
public class BaikeLibBaikeListActivity extends HDBaseListActivity {
	
	/**
	 * Passed both to setListView and to every network check, so this screen's checks share one
	 * code.
	 */
	final int mRequestCode = 50003;		// 百科列表界面请求码
	List<BaikeLibBaike> mBaikeLibBaikeListData;
	private BaikeLibBaikeListAdapter baikeLibBaikeListAdapter;
	/**
	 * Holds the keys baike_list_url, baike_list_title and baike_list_show_nav; the title is reused
	 * in the toasts after each load.
	 */
	Map<String,String> mMapBundleInfo = null;		// 从前一Activity传过来的数据
    String mURLBaikeLibBaikeList = null;			// 百科列表的URL
	/**
	 * Load gate read by onPageChanging: an empty page clears it and only reloadUI sets it again,
	 * so load-more stops at the end of the list.
	 */
	boolean canLoad;

	/* (non-Javadoc)
	 * @Title: onCreate
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListView(R.layout.baike_library_baike_list,mRequestCode);
		
		/**
		 *  获取跳转过来的包含数据的内参
		 */
		Bundle bundle = getIntent().getExtras();
		if(bundle==null){
			CommonTool.showToastTip(getApplicationContext(), "系统忙，请稍后访问!");
		}else{
			AppParcelable parcelable =  (AppParcelable)bundle.getParcelable("BAIKELIB_BAIKE_LIST_PARCELABLE"); 
	    	mMapBundleInfo = (Map<String, String>) parcelable.getInfo();	// 获取到中转的数据
	    	
	    	mURLBaikeLibBaikeList = mMapBundleInfo.get("baike_list_url");	// 从标签分组过来的URL
	    	
	    	int isShowNav = 0;
			try{
				 // A missing or non-numeric value leaves isShowNav at 0, so the nav bar stays
				 // hidden.
				 isShowNav = Integer.parseInt(mMapBundleInfo.get("baike_list_show_nav"));
			}catch(NumberFormatException e){
				
			}
	    	// 是否显示头导航
	    	if(isShowNav==1){
	    		LinearLayout viewNavbarLayout = (LinearLayout) findViewById(R.id.layout_nav);
		    	
		    	viewNavbarLayout.setVisibility(View.VISIBLE);
		    	// 获取Navbar Layout
		    	LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.nav_bar, null);
		    	
		    	View viewNavbarBaikeLibNaikeListLayout = layout.findViewById(R.id.layout_nav_only_left_button);
		    	// A view can have only one parent, so it must leave the inflated container before
		    	// addView accepts it.
		    	layout.removeView(viewNavbarBaikeLibNaikeListLayout);
		    	viewNavbarLayout.addView(viewNavbarBaikeLibNaikeListLayout);
		    	
				TextView txt_nav_title = (TextView)viewNavbarLayout.findViewById(R.id.txt_nav_title);
				
				txt_nav_title.setText(mMapBundleInfo.get("baike_list_title"));
				
				Button btn_back = (Button)viewNavbarLayout.findViewById(R.id.button_back);
				btn_back.setBackgroundResource(R.drawable.btn_nav_back);
				btn_back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();		// 关闭当前Activity
					}
				});
	    	}
			
			// 下拉加载
	    	HDPullToRefreshListView pullList =(HDPullToRefreshListView)getListView();
	    	pullList.setOnLoadMoreListener(new HDPullToRefreshListView.OnLoadMoreListener(){
				public void onLoadMore() {
					isRefresh = false;
					onPageChanging();
		 		}
			});
	    	// end 下拉加载

	    	pagePerCount = Integer.parseInt(getString(R.string.baikelib_baike_list_per_count));
			// The string resource must hold a plain integer, or parseInt throws before the first
			// load.
			reloadUI();
		}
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
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// onOptionsItemSelected matches this item by its title, so both strings must stay
		// identical.
		menu.add("刷新").setIcon(R.drawable.menu_item_refresh);
		/** 有父Activity时交由父类处理，否则添加通用菜单 */
		if(getParent()!=null){
			super.onCreateOptionsMenu(menu);
		}else{
			UITool.addMenu("common", menu,this);
		}
		return true;
	}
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
	
	@SuppressWarnings("unchecked")
	@Override
	protected void reloadUI() {
		if(CommonTool.checkNetWorkStatus(this,mRequestCode)){
			isRefresh = true;
			HDPullToRefreshListView listView =(HDPullToRefreshListView) findViewById(android.R.id.list);
			listView.showHeadViewProgress();	// 下拉框显示Loading的图片
			
			// A null adapter means this is the first load, so the backing list and adapter are
			// made once here. Later reloads keep them, and the old rows are cleared when the
			// refreshed page arrives.
			HeaderViewListAdapter listHeaderViewAdapter = (HeaderViewListAdapter) getListView().getAdapter();
			if(listHeaderViewAdapter==null){
				mBaikeLibBaikeListData = new ArrayList<BaikeLibBaike>();
				baikeLibBaikeListAdapter = new BaikeLibBaikeListAdapter(this,mBaikeLibBaikeListData);
				getListView().setAdapter(baikeLibBaikeListAdapter);
			}
			
			canLoad = true;
			// Restarting at page 1 makes the next page returned replace the rows instead of being
			// appended.
			pageIndexGlobal = 1;
			onPageChanging();
		}
	}
	@Override
	public ArrayList<BaikeLibBaike> getData(int pageSize, int pageIndex) {
		ArrayList<BaikeLibBaike> lstBaikeLibBaike = null;
		
		StringBuffer sbURL = new StringBuffer("");
		sbURL.append(mURLBaikeLibBaikeList);							// 从上面拿到URL
		// count and page are joined with & straight onto the stored URL. For example, pagePerCount
		// 20 on the first load gives "&count=20&page=1".
		sbURL.append("&count=" + pageSize);				// 每一页请求的数量
    	sbURL.append("&page=" + pageIndex);
    	
    	// Kept on the activity so onPostExecute can run the same error check again on the UI
    	// thread.
    	jsonListData  = CommonTool.getDataFromUrl(sbURL.toString(),getApplicationContext());
		System.out.println("百科信息========"+jsonListData);
		if(jsonListData!=null && CommonTool.dealNetworkError(jsonListData)==null ){		// 没有Error才进行赋值
			lstBaikeLibBaike = (ArrayList<BaikeLibBaike>)DealDataTool.getBaikeLibBaikeListData(jsonListData);
		}
		// Null when the fetch failed or reported an error, an empty list when the server had no
		// rows, and the parsed list otherwise.
		return lstBaikeLibBaike;
	}
	@Override
	public void onPageChanging() {
		// Both the canLoad gate and a fresh network check must pass, so repeated load-more
		// gestures after the last page start no task.
		if( canLoad && CommonTool.checkNetWorkStatus(getApplicationContext(),mRequestCode) ){
			new LoadBaikeListDataTask(this).
				execute(pagePerCount,pageIndexGlobal);
		}
	}
	
	private static class LoadBaikeListDataTask extends WeakAsyncTask<Integer,Integer,ArrayList<BaikeLibBaike>,BaikeLibBaikeListActivity>{
		protected int pageSize;
	    protected int pageIndex;
	    protected WeakReference<HDPullToRefreshListView> mListView;
	    /**
	     * Filled in the background and read in onPostExecute to mark followed entries on the
	     * current page.
	     */
	    protected Set<Integer> focusBaikeIdSet; 	//获取当前页show状态为1的baikeid列表 用于显示关注状态

		public LoadBaikeListDataTask(BaikeLibBaikeListActivity target) {
			super(target);
		}

		@Override
		protected void onPostExecute(BaikeLibBaikeListActivity target,ArrayList<BaikeLibBaike> baikeList) {
			// The list view is looked up again on each result, because the task holds the activity
			// only through WeakAsyncTask.
			mListView = new WeakReference<HDPullToRefreshListView>((HDPullToRefreshListView)target.getListView());
			if(mListView!=null){
				HDPullToRefreshListView hdptrlv = mListView.get();
				if(hdptrlv!=null){
					if(target.isRefresh){
						hdptrlv.onRefreshComplete();					// 让下拉框消失
					}
					
					hdptrlv.stateFooter = 5;	// 点击更多 添加新成员
					
					// Any error text wins over the returned list. The footer switches to reload
					// only when no rows are shown yet, so existing rows stay usable.
					String info_tip = CommonTool.dealNetworkError(target.jsonListData);
		   			if(info_tip!=null){											// 获取Error信息
		   				CommonTool.showToastTip(target,info_tip);
		   				if( target.mBaikeLibBaikeListData == null || target.mBaikeLibBaikeListData.isEmpty() ){
		   					hdptrlv.stateFooter = 6;	// 点击重载
		   				}
		   			}else if( baikeList!=null && !baikeList.isEmpty() ){		// 查询成功且有数据
		   				// Both the row list and the adapter's focus set are created together if
		   				// either is missing.
		   				if(target.mBaikeLibBaikeListData==null || target.baikeLibBaikeListAdapter.setFocusStateId==null){
		   					target.mBaikeLibBaikeListData = new ArrayList<BaikeLibBaike>();
		   					target.baikeLibBaikeListAdapter.setFocusStateId = new HashSet<Integer>();
		   				}
		   				// On a refresh, the old rows and old focus ids are dropped before the new
		   				// page is added.
		   				if(target.isRefresh){
		   					if( target.mBaikeLibBaikeListData!=null ){
		   						target.mBaikeLibBaikeListData.clear();		// 是刷新，则清空数据
		   					}
		   					target.baikeLibBaikeListAdapter.setFocusStateId.clear();
		   				}
		   				
		   				if( target.mBaikeLibBaikeListData != null ){
		   					target.mBaikeLibBaikeListData.addAll(baikeList);
		   					target.baikeLibBaikeListAdapter.notifyDataSetChanged();
		   				}
		   				
		   				if(pageIndex==1){
		   					hdptrlv.setSelection(0);		// 定位到开始位置
		   				}
		   				
		   				// A short page marks the end. With pagePerCount 20, a page of 12 rows sets
		   				// the footer to 6.
		   				if( baikeList.size()<target.pagePerCount ){			// 加载完所有新成员
		  					hdptrlv.stateFooter = 6;	// 更多按钮点击重载列表
		  				}
		   				
		   				// 当有焦点百科则通知Adapter更新关注状态显示
		   				if( focusBaikeIdSet != null && !focusBaikeIdSet.isEmpty() ){
		   					target.baikeLibBaikeListAdapter.changeFocusState(focusBaikeIdSet);
		   				}
		   			}else if( baikeList!=null && baikeList.isEmpty() ){
		   				if( target.mBaikeLibBaikeListData!=null && target.mBaikeLibBaikeListData.isEmpty() ){
		   					CommonTool.showToastTip(target,"没有找到" + target.mMapBundleInfo.get("baike_list_title") +"列表!");
		   					hdptrlv.stateFooter = 6;			// 分页读取到尾
		   				}else if( target.mBaikeLibBaikeListData!=null && !target.mBaikeLibBaikeListData.isEmpty() ){
		   					CommonTool.showToastTip(target,"没有更多" + target.mMapBundleInfo.get("baike_list_title") + "列表!");
		   					hdptrlv.stateFooter = 6;			// 分页读取到尾
		   				}
		   			}else{
		   				if( target.mBaikeLibBaikeListData!=null && !target.mBaikeLibBaikeListData.isEmpty() ){
		   					CommonTool.showToastTip(target,
		   						"获取更多" + target.mMapBundleInfo.get("baike_list_title") + "列表出错，请点击列表底部的更多按钮重试!"
		   					);
		   				}else{
		   					CommonTool.showToastTip(target,
		   						"获取" + target.mMapBundleInfo.get("baike_list_title") + "列表出错，请点击屏幕右上角的刷新按钮重试!"
		   					);
		   					hdptrlv.stateFooter = 6;		// 分页读取到尾
		   				}
		   			}	
					
					// Called on every path that has a list view, so the load-more footer always
					// leaves its loading state.
					hdptrlv.onLoadMoreComplete();
				}
			}
		}

		@Override
		protected ArrayList<BaikeLibBaike> doInBackground(
				BaikeLibBaikeListActivity target, Integer... params) {

			pageSize = params[0];
			// Kept in fields so onPostExecute can tell whether this result is page 1.
			pageIndex = params[1];
		
			ArrayList<BaikeLibBaike> baikeList = target.getData(pageSize,pageIndex);		// 翻页请求服务器获取数据的方法
			// Only a non-empty page advances pageIndexGlobal, so a failed load retries the same
			// page next time. A null result leaves canLoad unchanged.
			if(baikeList!=null && !baikeList.isEmpty()){					// 加载到数据
				target.canLoad = true;
				target.pageIndexGlobal++;
			}else if( baikeList!=null && baikeList.isEmpty() ){				// 没有更多的百科列表
				target.canLoad = false;
			}
			String info_tip = CommonTool.dealNetworkError(target.jsonListData);		// 获取Error信息
   			// Focus ids are looked up only for a successful page with rows. Otherwise
   			// focusBaikeIdSet stays null and onPostExecute skips the focus update.
   			if(info_tip==null && baikeList!=null && baikeList.size()!=0){				// 查询成功且有数据
				List<Integer> lstPageBaikeId = new ArrayList<Integer>();	//储存当前页baikeid id 用于取得当前页show状态为1的baikeid
				for(int i=0;i<=baikeList.size()-1;i++){
					lstPageBaikeId.add(new Integer(baikeList.get(i).baike_id));
				}  		   			
	   
				// A logged-in user's follow state comes from the server for this page's ids;
				// otherwise it is read from local storage for the same ids.
				if(CommonTool.isLogin(target)){
					String strUserId = CommonTool.getGlobal("User","userId",target);
					String baikeids = CommonTool.convertBaikeIdList2String(lstPageBaikeId.toArray());
					
					/** 用户登录，在线取得每个list的show状态 */
					StringBuffer sbURL = new StringBuffer("");
			    	sbURL.append("http://api.wikiapp.example/api.php?m=attention&a=is_attented_by_objectid");
					sbURL.append("&userid=" + strUserId);
					sbURL.append("&baikeids=" + baikeids);
					sbURL.append("&datatype=json");
					
					String jsonFocusStateData = CommonTool.getDataFromUrl(sbURL.toString(),target);
					focusBaikeIdSet = CommonTool.getFocusBaikeIdForLogin(jsonFocusStateData);
				}else{
					/** 用户未登录,读取本地以保存的每个列表的关注基本id列表 */
					focusBaikeIdSet = CommonTool.getFocusBaikeIdForNoLogin(lstPageBaikeId,target);
				}
			}
   			return baikeList;
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clears the row list and the map received from the previous screen, and drops the list
		// URL.
		if(mBaikeLibBaikeListData!=null){
			mBaikeLibBaikeListData.clear();
			mBaikeLibBaikeListData = null;
		}
		
		if(mMapBundleInfo!=null){
			mMapBundleInfo.clear();
			mMapBundleInfo = null;
		}
		
		mURLBaikeLibBaikeList = null;
	}

}
