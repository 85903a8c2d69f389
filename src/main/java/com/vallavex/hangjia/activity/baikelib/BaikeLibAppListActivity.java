/*
 * Shows a paged list of apps whose address and title come from a parcelable in the launching
 * intent. Tapping a row opens a dialog with the app's name and description and a button that opens
 * its download URL. reloadUI resets paging to page 1 and starts LoadBindData, which fetches one
 * page in the background through getData. Back on the UI thread it merges the page into the list
 * and sets the footer to its progress, "more" or removed state. The activity and task share
 * canLoad, mPageIndexGlobal, mJsonBaikeLibAppListData and footerView, and onDestroy nulls the
 * adapter so a late result is dropped.
 */
package com.vallavex.hangjia.activity.baikelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.hangjia.adapter.baikelib.BaikeLibAppListAdapter;
import com.vallavex.hangjia.model.AppParcelable;
import com.vallavex.hangjia.model.BaikeLibApp;
import com.vallavex.hangjia.task.WeakAsyncTask;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.vallavex.hangjia.util.UITool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用列表
 *
 */
public class BaikeLibAppListActivity extends Activity {
	/**Request Code */
	final int mRequestCode = 50005;
	/**
	 * Created once by reloadUI over mBaikeLibAppListData; null before the first load and after
	 * onDestroy, which onPostExecute checks.
	 */
	private BaikeLibAppListAdapter adapter;
	
	/**
	 * Backing list shared with the adapter: page 1 replaces its contents and each later page is
	 * appended in onPostExecute.
	 */
	List<BaikeLibApp> mBaikeLibAppListData = new ArrayList<BaikeLibApp>();
	boolean canLoad; //是否可以加载
	/**
	 * Next page to request, counting from 1; reloadUI resets it and doInBackground increments it
	 * only when a page returned items, so after two full pages it is 3.
	 */
	int mPageIndexGlobal;
	/**
	 * Page size read from a string resource in onCreate; it is sent as count and compared with a
	 * page's size to detect the last page.
	 */
	static int lstPagePerCount = 0;
	ListView mListViewAppList = null;
	/**
	 * Footer holding the progress bar, loading tip and "more" button; set to null when removed
	 * after the last page.
	 */
	View footerView;
	/**
	 * Read for the keys app_list_url, app_list_show_nav and app_list_title.
	 */
	Map<String,String> mMapBundleInfo = null;//详细信息Map
	/**
	 * Raw response of the latest request, or null when getData's fetch returned null.
	 */
	String mJsonBaikeLibAppListData = null;
	/**
	 * getData appends the count and page parameters to it, each joined with &.
	 */
	String mURLBaikeLibAppList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baike_library_app_list);
		
		// Without extras only a toast is shown and the list is never set up.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle==null){
			CommonTool.showToastTip(getApplicationContext(), "系统忙，请稍后访问!");
		}else{
			AppParcelable appParcelable = bundle.getParcelable("BAIKELIB_APP_LIST_PARCELABLE");
			mMapBundleInfo = (Map<String,String>)appParcelable.getInfo();
			mURLBaikeLibAppList = mMapBundleInfo.get("app_list_url");
			
			//初始化顶部导航
			int isShowNav = 0;
			// A missing or non-numeric value leaves 0, so the navigation bar stays hidden.
			try{isShowNav = Integer.parseInt(mMapBundleInfo.get("app_list_show_nav"));}catch(NumberFormatException e){}
			if(isShowNav == 1){
				LinearLayout viewNavbarLayout = (LinearLayout)this.findViewById(R.id.layout_nav);
				viewNavbarLayout.setVisibility(View.VISIBLE);
				
				LinearLayout layout = (LinearLayout) ((LayoutInflater) this.
						getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
						inflate(R.layout.nav_bar, null);
				View viewNavbarBaikeLibNaikeListLayout = layout.findViewById(R.id.layout_nav_only_left_button);
				// The view must leave its inflated parent first, because a view that already has a
				// parent cannot be added to another.
				layout.removeView(viewNavbarBaikeLibNaikeListLayout);
				viewNavbarLayout.addView(viewNavbarBaikeLibNaikeListLayout);
				
				TextView txt_nav_title = (TextView)viewNavbarLayout.findViewById(R.id.txt_nav_title);
				txt_nav_title.setText(mMapBundleInfo.get("app_list_title"));
				Button btn_back = (Button)viewNavbarLayout.findViewById(R.id.button_back);
				btn_back.setBackgroundResource(R.drawable.btn_nav_back);
				btn_back.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						finish();
					}});
			}
			
			// Integer.parseInt throws if the resource is not a plain integer.
			lstPagePerCount = Integer.parseInt(this.getString(R.string.baikelib_app_list_per_count));
			mListViewAppList = (ListView)this.findViewById(R.id.listview_app_list);
			mListViewAppList.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					// Rows at or beyond the adapter's count, such as the footer placed after the
					// items, open no dialog.
					if(position < adapter.getCount()){
						final BaikeLibApp bla = mBaikeLibAppListData.get(position);
						if(bla!=null){
							final AlertDialog popupAppInfo = new AlertDialog.Builder(view.getContext()).create();
							popupAppInfo.show();
							// The custom layout is set after show, once the dialog has built its
							// window content, so it replaces that content.
							popupAppInfo.getWindow().setContentView(R.layout.popup_app_info_window);
							
							//名称
							TextView txtAppTitle = (TextView)popupAppInfo.findViewById(R.id.txt_app_name);
							//描述
							TextView txtAppDesc = (TextView)popupAppInfo.findViewById(R.id.txt_app_desc);
							//下载按钮
							Button btnDownload = (Button)popupAppInfo.findViewById(R.id.btn_download);
							//取消关闭
							Button btnCancel  = (Button)popupAppInfo.findViewById(R.id.btn_cancel);
							
							txtAppTitle.setText(bla.name);
							txtAppDesc.setText(bla.desc);
							
							btnDownload.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									// The download URL goes to whatever app handles a VIEW intent
									// for it.
									Uri uri = Uri.parse(bla.download_url);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
							});
							
							btnCancel.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									popupAppInfo.dismiss();
								}
							});
						}
					}
				}
			});
			this.reloadUI();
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
	
	/**
	 * 创建菜单
	 */
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// onOptionsItemSelected matches this item by its title, so both strings must stay equal.
		menu.add("刷新").setIcon(R.drawable.menu_item_refresh);
		super.onCreateOptionsMenu(menu);
	    return true;
	}
	
	/**
	 * 菜单响应
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = true;
		if(TextUtils.equals(item.getTitle(), "刷新")){
			this.reloadUI();
		}else{
			// Any other item is handled by UITool, whose result is returned.
			b = UITool.dealMenuItem(this, item);
		}
		return b;
	}
	
	
	/**
	 * reload UI
	 */
	protected void reloadUI(){
		// When the network check fails, nothing is cleared or reloaded.
		if(CommonTool.checkNetWorkStatus(this.getApplicationContext(), mRequestCode)){
			if(mListViewAppList.getCount()>0) mListViewAppList.removeAllViewsInLayout();
			
			// The list and adapter are built only once per screen until onDestroy clears the
			// adapter.
			if(adapter==null){
				mBaikeLibAppListData = new ArrayList<BaikeLibApp>();
				adapter = new BaikeLibAppListAdapter(BaikeLibAppListActivity.
						this, mBaikeLibAppListData);
				// The footer is added before setAdapter because older Android versions only accept
				// footers added before the adapter is set.
				this.setFooterView();
				mListViewAppList.setAdapter(adapter);
			}
			// A footer removed after the last page comes back, so a refreshed list can load more.
			this.setFooterView();
			canLoad = true;
			mPageIndexGlobal = 1;//重置第1页
			// With paging reset, this requests page 1, and onPostExecute then replaces the
			// existing rows.
			onPageChanging();
		}
	}
	
	private void setFooterView(){
		// A footer is added only when the list has none, so repeated calls do not stack footers;
		// each addition inflates a new view into footerView.
		if(mListViewAppList.getFooterViewsCount()==0){
			footerView = ((LayoutInflater) this.
					getApplicationContext().getSystemService
					(Context.LAYOUT_INFLATER_SERVICE)).
					inflate(R.layout.common_listview_footer, null,false);
			
			View loadMoreButton = footerView.findViewById(R.id.btn_more);
			loadMoreButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Loads whatever page mPageIndexGlobal currently points to.
					onPageChanging();
				}
			});
			mListViewAppList.addFooterView(footerView);
		}
	}
	
	/**
	 * 翻页事件
	 */
	public void onPageChanging(){
		// Page size and page index are passed in the order doInBackground reads them, params[0]
		// then params[1].
		if(canLoad&&CommonTool.checkNetWorkStatus(this.getApplicationContext(),mRequestCode)){
			(new LoadBindData(this)).execute(lstPagePerCount,mPageIndexGlobal);
		}
	}
	
	/**
	 * A static nested class holds no implicit reference to the activity; the activity arrives as
	 * the target argument of each callback.
	 */
	private static class LoadBindData extends WeakAsyncTask<Integer,Integer,String,BaikeLibAppListActivity>{
		private int pageSize;
		private int pageIndex;
		/**
		 * Result of the request, kept for onPostExecute; null when the fetch failed.
		 */
		private List<BaikeLibApp> baikeLibAppList;
		
		public LoadBindData(BaikeLibAppListActivity target) {
			super(target);
		}

		@Override
		protected String doInBackground(BaikeLibAppListActivity target,
				Integer... params) {
			BaikeLibAppListActivity activity = target;
			pageSize = params[0];
			pageIndex = params[1];
			
			String s = null;
			// onProgressUpdate runs on the UI thread and shows the progress bar while hiding the
			// "more" button.
			publishProgress(1);//显示进度条
			baikeLibAppList = getData(pageSize, pageIndex,
					activity);
			// Only a non-empty page advances the page index, so an empty or failed page is
			// requested again next time.
			if(baikeLibAppList!=null&&baikeLibAppList.size()>0){
				activity.canLoad = true;
				activity.mPageIndexGlobal++;
				s = "OK";
			}
			return s;
		}
		
		@Override
		protected void onPostExecute(BaikeLibAppListActivity target, String result) {
			BaikeLibAppListActivity activity = target;
			// onDestroy nulls the adapter, so a page that arrives after the screen closed is
			// dropped.
			if(activity.adapter==null){
				return;
			}
			//隐藏进度条
			setProggressBarVisible(0,target);
			// getData leaves this field null when the request failed, and onPostExecute reads it
			// for that reason.
			if(activity.mJsonBaikeLibAppListData==null){
				// The request itself failed; the footer stays so the user can retry with "more".
				CommonTool.showToastTip(activity,"获取"+activity.mMapBundleInfo.get("app_list_title")+"数据出错,请点击更多重试!");
			}else{
				activity.mListViewAppList.setVisibility(View.VISIBLE);//可视
				//出错消息提示
				String info_tip = CommonTool.dealNetworkError(activity.mJsonBaikeLibAppListData);
				if(info_tip!=null){
					CommonTool.showToastTip(activity,info_tip);
				}else{
					if(baikeLibAppList != null && !baikeLibAppList.isEmpty()){
						//已有数据
						if(pageIndex==1) activity.mBaikeLibAppListData.clear();//刷新的第一页替换原有数据
						activity.mBaikeLibAppListData.addAll(baikeLibAppList);
						activity.adapter.notifyDataSetChanged();
						if(pageIndex==1){//第一页-回到顶部
							activity.mListViewAppList.setSelection(0);
						}
						//总数小于每页个数，隐藏更多按钮，无需再加载下一页了
						if(baikeLibAppList.size() < lstPagePerCount){
							setProggressBarVisible(-1,activity);
						}
					}else{
						// An empty result while the list is still empty means there is no data at
						// all.
						if(activity.mBaikeLibAppListData!= null && activity.mBaikeLibAppListData.isEmpty()){//第一页也没数据
							CommonTool.showToastTip(activity.getApplicationContext(),"没有找到"+activity.mMapBundleInfo.get("app_list_title")+"列表!");
							setProggressBarVisible(-1,activity);
						}else{
							//已有数据而且还是没有新数据的情况下
							if(baikeLibAppList != null && baikeLibAppList.isEmpty()){
								CommonTool.showToastTip(activity.getApplicationContext(),"没有更多"+activity.mMapBundleInfo.get("app_list_title")+"列表!");
								setProggressBarVisible(-1,target);
							}else{//baikeLibAppList = null的情况:
								CommonTool.showToastTip(activity.getApplicationContext(),"获取更多"+activity.mMapBundleInfo.get("app_list_title")+"出错，请点击菜单键刷新后重试!");
								setProggressBarVisible(-1,activity);
							}
						}
					}
				}
			}
		}

		@Override
	    protected void onProgressUpdate(BaikeLibAppListActivity target,Integer... values) {
			setProggressBarVisible(values[0],target);
	    }
		
		/**
		* 获取数据
		*/
		public static List<BaikeLibApp> getData(int pageSize,int pageIndex, BaikeLibAppListActivity target){
			List<BaikeLibApp> lstBaikeLibApp = null;
			//组装URL-start
			StringBuffer sbURL = new StringBuffer("");
			sbURL.append(target.mURLBaikeLibAppList);
			sbURL.append("&count="+pageSize);
			// For a page size of 20 and page 3 the request is the base URL followed by
			// &count=20&page=3.
			sbURL.append("&page="+pageIndex);
			//组装URL-end
			target.mJsonBaikeLibAppListData = CommonTool.getDataFromUrl(sbURL.toString(),target);
			if(target.mJsonBaikeLibAppListData!=null){
				lstBaikeLibApp = DealDataTool.getBaikeLibAppListData(target.mJsonBaikeLibAppListData);
			}
			return lstBaikeLibApp;
		}
		
		/**
		 * 设置进度条是否显示
		 * @param isShow -1:不显示,删除更多按钮
		 */
		public static void setProggressBarVisible(int isShow,BaikeLibAppListActivity target) {
			// With no footer, a detached one is inflated so the lookups below have targets; it is
			// not added to the list.
			if(target.footerView==null)
				target.footerView = ((LayoutInflater) target.
						getSystemService
						(Context.LAYOUT_INFLATER_SERVICE)).
						inflate(R.layout.common_listview_footer, null,false);
			if(target.footerView!=null){
				View progressBar = target.footerView.findViewById(R.id.progress_bar_loading);
				View progressBarTip = target.footerView.findViewById(R.id.txt_loading_tip);
				View loadMoreButton = target.footerView.findViewById(R.id.btn_more);

				// 1 shows loading, 0 restores the "more" button, -1 removes the footer; any other
				// value changes nothing.
				switch(isShow) {
				case 0 :
					//刷新完成，恢复原有页面状态
					loadMoreButton.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					progressBarTip.setVisibility(View.GONE);
					break;
				case 1:
					progressBar.setVisibility(View.VISIBLE);
					progressBarTip.setVisibility(View.VISIBLE);
					loadMoreButton.setVisibility(View.GONE);
					break;
				case -1:
					if (target.footerView != null) {
						// After removal footerView is null, and the next reloadUI inflates and
						// adds a new footer.
						if (target.mListViewAppList.getFooterViewsCount()>0){
							target.mListViewAppList.removeFooterView(target.footerView);
							target.footerView = null;
						}
					}
					break;
				}
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// The list state of this screen is released here.
		if (adapter != null) {
			// Empties the adapter before dropping it, and a null adapter tells a pending task to
			// discard its result.
			adapter.clear();
			adapter = null;
		}
		if (mListViewAppList != null) {
			mListViewAppList.setAdapter(null);
		}
		
		mJsonBaikeLibAppListData = null;
		mURLBaikeLibAppList = null;
		if (mMapBundleInfo != null) {
			// Clears the map taken from the launching parcelable.
			mMapBundleInfo.clear();
		}
		footerView = null;
		super.onDestroy();
	}
}
