/*
 * Shows a paged, pull-to-refresh list of the encyclopedia entries the user follows, lets the user
 * switch rows into delete mode, and removes a follow after a confirm popup. reloadUI resets the
 * paging state and calls onPageChanging, which starts LoadMyFocusBaikeListDataTask. The task runs
 * getData in the background and merges the page into mBaikeListData in onPostExecute. getData
 * reads ids stored on the device when nobody is logged in, and asks the server otherwise. lastId,
 * isEnd, mCanLoad and mIsShowDelButton are shared between these steps, and a non-zero lastId makes
 * the next fetch continue after that entry instead of using the page index.
 */
package com.vallavex.hangjia.activity.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.vallavex.hangjia.activity.IndexTabActivity;
import com.vallavex.hangjia.activity.base.HDBaseListActivity;
import com.vallavex.hangjia.adapter.personal.PersonalMyFocusBaikeListAdapter;
import com.vallavex.hangjia.model.Baike;
import com.vallavex.hangjia.task.WeakAsyncTask;
import com.vallavex.hangjia.ui.view.HDAlertDialog;
import com.vallavex.hangjia.ui.view.HDPullToRefreshListView;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.vallavex.hangjia.util.UITool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 个人:我关注的百科列表Activity 
 */
public class PersonalMyFocusBaikeListActivity extends HDBaseListActivity { 
	/**
	 * Backing list of the adapter built in reloadUI, so changes here show up after
	 * notifyDataSetChanged.
	 */
	private List<Baike> mBaikeListData;
	private PersonalMyFocusBaikeListAdapter personalMyFocusBaikeListAdapter;
	/**
	 * Set by doInBackground: true after a non-empty page and false after an empty one;
	 * onPageChanging only starts a load while it is true.
	 */
	private boolean mCanLoad;
	private HDAlertDialog hdAlertDialog;
	/**
	 * Set by getData when the local follow list holds no more than pageSize*pageIndex entries;
	 * onPostExecute consumes it and resets it.
	 */
	private boolean isEnd =false;
	/**
	 * Id of the last entry shown; 0 means fetch by page index from the start.
	 */
	public int lastId=0;
	Runnable runnable=null;
	/**
	 * True while the edit button shows its edit image, false while rows show delete buttons.
	 */
	private boolean isEdit = true;
	
	/** 页面重载函数 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListView(R.layout.person_my_focus_baike_list, 60003);
		
		//navigationBar
		LinearLayout viewNavbarLayout = (LinearLayout)findViewById(R.id.layout_nav);
		viewNavbarLayout.setVisibility(View.VISIBLE);
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.nav_bar, null);
		View viewNavbarPersonalMyFocusBaikeLayout = layout.findViewById(R.id.layout_nav_all_button);
		// A view can belong to only one parent, so the button bar must be detached from the
		// inflated nav_bar before it is added to the navigation layout.
		layout.removeView(viewNavbarPersonalMyFocusBaikeLayout);
		viewNavbarLayout.addView(viewNavbarPersonalMyFocusBaikeLayout);
		TextView viewNavbarTitle = (TextView)viewNavbarLayout.findViewById(R.id.txt_nav_title);
		viewNavbarTitle.setText("我关注的百科");
		final Button btn_back = (Button) viewNavbarPersonalMyFocusBaikeLayout.findViewById(R.id.button_back);
		btn_back.setBackgroundResource(R.drawable.btn_nav_back);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final Button btn_edit = (Button) viewNavbarPersonalMyFocusBaikeLayout.findViewById(R.id.button_right);
		btn_edit.setBackgroundResource(R.drawable.btn_nav_edit);
		btn_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list view returns its adapter wrapped in a HeaderViewListAdapter, so the
				// cast is needed to reach the focus adapter. Before a load with a network there is
				// no adapter yet.
				android.widget.HeaderViewListAdapter listHeaderViewAdapter = (android.widget.HeaderViewListAdapter) getListView().getAdapter();
				PersonalMyFocusBaikeListAdapter pmfbla = listHeaderViewAdapter == null ? null : (PersonalMyFocusBaikeListAdapter) (listHeaderViewAdapter.getWrappedAdapter());
				// With no adapter or no rows there is nothing to edit, so only a toast is shown.
				if(pmfbla!=null && pmfbla.getCount()>0){
					if(isEdit){
						MobclickAgent.onEvent(v.getContext(), "MY_FOCUS_BUTTON_EDIT_CLICK");
						mIsShowDelButton = true;
					}else{
						mIsShowDelButton = false;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The listener already runs on the UI thread, so this block runs at
							// once, before the button image and isEdit flip below.
							android.widget.HeaderViewListAdapter listHeaderViewAdapter = (android.widget.HeaderViewListAdapter) getListView().getAdapter();
							PersonalMyFocusBaikeListAdapter pmbla = (PersonalMyFocusBaikeListAdapter) (listHeaderViewAdapter.getWrappedAdapter());
							if (pmbla == null) {
								pmbla = new PersonalMyFocusBaikeListAdapter(PersonalMyFocusBaikeListActivity.this, mBaikeListData);
								getListView().setAdapter(pmbla);
							}
							if(mBaikeListData!=null && !mBaikeListData.isEmpty()){
								int n = mBaikeListData.size();
								for (int i = 0; i < n; i++) {
									Baike b = mBaikeListData.get(i);
									// Each row reads its own flag, so the mode must be copied onto
									// every entry before the redraw.
									b.isShowBtnEdit = mIsShowDelButton;
								}
							}
							pmbla.notifyDataSetChanged();
						}
					});
					if(isEdit){
						btn_edit.setBackgroundResource(R.drawable.btn_nav_edit_ok);
						isEdit = false;
					} else {
						btn_edit.setBackgroundResource(R.drawable.btn_nav_edit);
						isEdit = true;
					}
				}else{
					CommonTool.showToastTip(getApplicationContext(), "没有找到我关注的百科，请下拉刷新后重试!");
				}
			}
		});
		// The page size comes from a string resource; a value that is not an integer makes
		// parseInt throw here.
		pagePerCount = Integer.parseInt(getString(R.string.personal_my_focus_baike_list_per_count));
		reloadUI();
		
		//弹出式窗口.
		hdAlertDialog = new HDAlertDialog(this);
		hdAlertDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				hdAlertDialog.setTouchable(false);
				hdAlertDialog.setFocusable(false);
			}
		});
		
		//设置footview点击加载事件.
		((HDPullToRefreshListView)getListView()).setOnLoadMoreListener(new HDPullToRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Load-more appends to the list, so the refresh flag is cleared before loading.
				isRefresh = false;
				onPageChanging();
			}
		});
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBaikeListData != null) {
			mBaikeListData.clear();
			mBaikeListData = null;
		}
		if (hdAlertDialog != null) {
			hdAlertDialog = null;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add("刷新").setIcon(R.drawable.menu_item_refresh);
		return true;
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean bool = false;
    	// The refresh item is matched by the title given to it in onCreateOptionsMenu; other items
    	// go to UITool.
    	if (TextUtils.equals(item.getTitle(), "刷新")) {
			bool = true;
			reloadUI();
    	} else {
        	bool = UITool.dealMenuItem(this, item);    		
    	}
    	return bool;
    }
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	UITool.dealLoginStateMenu(menu, this);
    	return super.onPrepareOptionsMenu(menu);
    }
	
	/** 返回结果处理，成功则重新加载 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for mRequestCode, the code passed to checkNetWorkStatus in reloadUI, triggers a
		// reload when it is OK.
		if (requestCode == mRequestCode && resultCode == RESULT_OK) {
			reloadUI();
		}
	}
	
	/**得到总百科数据*/
	@Override
	public ArrayList<Baike> getData(int pageSize, int pageIndex) {
		ArrayList<Baike> baikeList = null;
		if(!CommonTool.isLogin(this)){
			JSONArray jsonarrayFocusList = CommonTool.getLocalFocusBaike(this);
			int intFocusBaikeAllCount = 0;
			if(jsonarrayFocusList==null){
				intFocusBaikeAllCount = 0;
			}else{
				intFocusBaikeAllCount = jsonarrayFocusList.length();
			}
			// Example: pageSize 10, pageIndex 2 and 15 stored follows gives 20 >= 15, so this page
			// is marked as the last one.
			if(pageSize*pageIndex>=intFocusBaikeAllCount){
				isEnd=true;
			}
			List<Integer> lstMyFocusBaikeId;
			// The first load pages by index; later loads continue after lastId, so rows removed
			// since then do not shift the paging.
			if(lastId==0){
				lstMyFocusBaikeId = CommonTool.getMyFocusBaikeIdDepartListForNoLogin(pageIndex, pageSize,this,jsonarrayFocusList);
			}else{
				lstMyFocusBaikeId = CommonTool.getMyFocusBaikeIdLastIdListForNoLogin(lastId, pageSize,this,jsonarrayFocusList);
			}
			// No ids left means there is nothing more to show, which the task treats as an empty
			// page rather than an error.
			if(lstMyFocusBaikeId==null || lstMyFocusBaikeId.isEmpty()){
				return new ArrayList<Baike>();
			}
			jsonListData = DealDataTool.getMyFocusBaikeListJsonData(this, pageIndex, pageSize, lstMyFocusBaikeId);
			if(jsonListData==null){
				return null;
			}
			String info_tip = CommonTool.dealNetworkError(jsonListData);
			if(info_tip!=null){
				return new ArrayList<Baike>();
			}
			baikeList = DealDataTool.getMyFocusBaikeListFromJsonData(jsonListData);
		}else{
			if (lastId == 0) {
				jsonListData = DealDataTool.getMyFocusBaikeListJsonData(this, pageIndex, pageSize, null);
			} else {
				jsonListData = DealDataTool.getMyFocusBaikeListJsonDataForLoginWithLastId(this, lastId, pageSize);
			}
			if (jsonListData == null) {
				return null;
			}
			String info_tip = CommonTool.dealNetworkError(jsonListData);
			if (info_tip != null) {
				return new ArrayList<Baike>();
			}
			baikeList = DealDataTool.getMyFocusBaikeListFromJsonData(jsonListData);
		}
		return baikeList;
	}
	
	/** 分页刷新数据 */
	public void onPageChanging() {
		
		// Both the flag and the network must allow it; otherwise the call does nothing.
		boolean isNetworkAvailable = CommonTool.checkNetWorkStatusWithoutNetSetting(this);
		if (mCanLoad && isNetworkAvailable) {
			LoadMyFocusBaikeListDataTask task = new LoadMyFocusBaikeListDataTask(PersonalMyFocusBaikeListActivity.this);
			task.execute(pagePerCount, pageIndexGlobal);
		}
	}

	/**回调分页刷新数据*/
	private static class LoadMyFocusBaikeListDataTask extends WeakAsyncTask<Integer, Integer, ArrayList<Baike>, PersonalMyFocusBaikeListActivity> {
		/**
		 * isRefresh, jsonListData, pagePerCount and pageIndexGlobal are used below without a
		 * target, so they are static fields shared by the class.
		 */
		protected WeakReference<HDPullToRefreshListView> mListView;
		protected int pageSize;
		protected int pageIndex;
		
		public LoadMyFocusBaikeListDataTask(PersonalMyFocusBaikeListActivity target) {
			super(target);
		}
		
		/** 处理视图数据填充，视图状态处理 */
		@Override
		protected void onPostExecute(PersonalMyFocusBaikeListActivity target, ArrayList<Baike> baikeList) {
			mListView = new WeakReference<HDPullToRefreshListView>((HDPullToRefreshListView) target.getListView());
			if (mListView == null) {
				return;
			}
			
			HDPullToRefreshListView hdptrlv = mListView.get();
			if (hdptrlv == null) {
				return;
			}

			if (isRefresh) {
				hdptrlv.onRefreshComplete();
			}
			
			//更新footer 底部状态.
			hdptrlv.stateFooter = 5;
			
			//更新我关注的百科
			if(jsonListData==null && (target.mBaikeListData==null || target.mBaikeListData.isEmpty())){//没有我关注的百科,则显示没有数据布局，显示“去关注”按钮.
				target.showFocusBaikeLibTip(true);
				hdptrlv.stateFooter = 6;
			}else{
				target.showFocusBaikeLibTip(false);
				// The same error check getData made is repeated here, to show its message to the
				// user.
				String info_tip = CommonTool.dealNetworkError(jsonListData);
				if(info_tip!=null){
					CommonTool.showToastTip(target, info_tip);
					if(target.mBaikeListData==null || target.mBaikeListData.isEmpty()){
						hdptrlv.stateFooter = 6;
					}
				}else{
					if (baikeList != null && !baikeList.isEmpty()) {
						//设置百科记录是否有才能显示删除按钮(Activity本身有按钮)
						int n = baikeList.size();
						for (int i = 0; i < n; i++) {
							Baike b = baikeList.get(i);
							// New rows take the current edit mode so they match the rows already
							// shown.
							b.isShowBtnEdit = target.mIsShowDelButton;
						}
						// 刷新操作.
						if (isRefresh && target.mBaikeListData != null) {
							// A refresh replaces the old rows instead of appending to them.
							target.mBaikeListData.clear();
						}
						if (target.mBaikeListData != null) {
							target.mBaikeListData.addAll(baikeList);
							target.personalMyFocusBaikeListAdapter.notifyDataSetChanged();
						}
						if (pageIndex == 1) {
							hdptrlv.setSelection(0);
						}
						// Example: pagePerCount 10 and 7 rows returned means the server had no
						// full page left.
						if (baikeList.size() < pagePerCount) {
							hdptrlv.stateFooter = 6;
						}
						if(target.isEnd) {
							hdptrlv.stateFooter = 6;
							target.isEnd = false;
						}
						// The next load-more continues after this id, the last of the page just
						// added.
						target.lastId = baikeList.get(baikeList.size()-1).id;
					} else if (baikeList != null && baikeList.isEmpty()) {
						// An empty page with no rows shown means the user follows nothing; with
						// rows shown it only means no further page.
						if (target.mBaikeListData != null && target.mBaikeListData.isEmpty()) {
							CommonTool.showToastTip(target, "没有找到我关注的百科列表!");
							target.showFocusBaikeLibTip(true);
							hdptrlv.stateFooter = 6;
						} else if (baikeList != null && baikeList.isEmpty()) {
							CommonTool.showToastTip(target, "没有更多我关注的百科列表!");
							hdptrlv.stateFooter = 6;
						}
					} else {
						// A null list means getData had no JSON; the message depends on whether
						// rows are already shown.
						if (target.mBaikeListData != null && !target.mBaikeListData.isEmpty()) {
							CommonTool.showToastTip(target, "获取更多我关注的百科出错，请点击菜单键刷新后重试!");
						} else {
							CommonTool.showToastTip(target, "获取我关注的百科出错，请点击菜单键刷新后重试!");
							hdptrlv.stateFooter = 6;
						}
					}
					//更新footer状态
					hdptrlv.onLoadMoreComplete();
				}
			}
		}

		/** 后台获取数据实现 */
		@Override
		protected ArrayList<Baike> doInBackground(PersonalMyFocusBaikeListActivity target, Integer... params) {
			pageSize = params[0];
			pageIndex = params[1];
			ArrayList<Baike> baikeList = target.getData(pageSize, pageIndex);
			if (baikeList != null && !baikeList.isEmpty()) {
				// The page index only advances after a non-empty page, so a failed load retries
				// the same page.
				target.mCanLoad = true;
				pageIndexGlobal++;
			} else if (baikeList != null && baikeList.isEmpty()) {
				target.mCanLoad = false;
			} else {
				// On a null result mCanLoad is left as it was.
				return null;
			}
			return baikeList;
		}
	}
	
	/** 重新加载页面数据 */
	public void reloadUI() {
		
		boolean isNetworkAvailable = CommonTool.checkNetWorkStatusWithoutNetSetting(this);
		// Reloading needs both network checks; if either fails, the list and paging state stay as
		// they are.
		if (isNetworkAvailable && CommonTool.checkNetWorkStatus(this, mRequestCode)) {
			isRefresh = true;
			//设置lastid.
			lastId=0;
			//显示头部 progress.
			((HDPullToRefreshListView)getListView()).showHeadViewProgress();
			// Once set, the list returns its adapter wrapped, so the list and adapter are only
			// created on the first reload.
			if (getListView().getAdapter() == null) {
				mBaikeListData = new ArrayList<Baike>();
				personalMyFocusBaikeListAdapter = new PersonalMyFocusBaikeListAdapter(this, mBaikeListData);
				getListView().setAdapter(personalMyFocusBaikeListAdapter);
			}
			mCanLoad = true;
			pageIndexGlobal = 1;
			onPageChanging();
		}
	}
	
	/** 处理是否显示删除按钮布局 */
	boolean mIsShowDelButton = false;
	
	/**
	 * 显示编辑操作窗口
	 * @param index
	 * @param view
	 */
	public void showDelOptPopWindow(final int index,View view) {
		hdAlertDialog.show(view);
		View vPopupWindow = hdAlertDialog.getRootView();
		final Baike baike = mBaikeListData.get(index);
		TextView txtWariningInfo = (TextView) vPopupWindow.findViewById(R.id.txt_waring_info);
		txtWariningInfo.setText("是否取消关注" + baike.name);
		Button btnOk = (Button)vPopupWindow.findViewById(R.id.btn_ok);
		Button btnCancel = (Button)vPopupWindow.findViewById(R.id.btn_cancel);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				int result = CommonTool.dealBaikeFoucsOpt(baike.id, "REMOVE", PersonalMyFocusBaikeListActivity.this);
				if(result==1){
					android.widget.HeaderViewListAdapter listHeaderViewAdapter = (android.widget.HeaderViewListAdapter) getListView().getAdapter();
					PersonalMyFocusBaikeListAdapter pmfbla = (PersonalMyFocusBaikeListAdapter) (listHeaderViewAdapter.getWrappedAdapter());
					if(pmfbla!=null){
						// The emptiness of mBaikeListData is checked after this removal.
						pmfbla.remove(mBaikeListData.get(index));
						if (mBaikeListData != null && mBaikeListData.isEmpty()) {
							PersonalMyFocusBaikeListActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// With no rows left, edit mode ends and the edit button is set
									// back to its edit image.
									Button btn_edit = (Button) findViewById(R.id.button_right);
									isEdit = true;
									btn_edit.setBackgroundResource(R.drawable.btn_nav_edit);
								}
							});
							mIsShowDelButton = false;
						} else {
							// Rows that remain stay in delete mode, since the removal was made
							// from that mode.
							mIsShowDelButton = true;
						}
						if(mBaikeListData!=null && !mBaikeListData.isEmpty()){
							int n = mBaikeListData.size();
							for (int i = 0; i < n; i++) {
								Baike b = mBaikeListData.get(i);
								b.isShowBtnEdit = mIsShowDelButton;
							}
						}
						pmfbla.notifyDataSetChanged();
						CommonTool.showToastLongTip(PersonalMyFocusBaikeListActivity.this,"取消关注"+baike.name+"成功");
						if(mBaikeListData!=null && !mBaikeListData.isEmpty()){
							int lstSize = mBaikeListData.size();
							// lastId moves to the new last row so the next load-more continues
							// from what is still shown.
							lastId = mBaikeListData.get(lstSize-1).id;
						}else{
							lastId = 0;
						}
						//设置首页是否需要重载.
						CommonTool.setIsRefreshIndex(true,PersonalMyFocusBaikeListActivity.this);
					}
				}else{
					CommonTool.showToastLongTip(PersonalMyFocusBaikeListActivity.this,"取消关注"+baike.name+"失败");
				}
				// The popup is dismissed through a post, so it closes after this click has been
				// handled.
				v.post(new Runnable() {
					@Override
					public void run() {
						hdAlertDialog.dismiss();						
					}
				});
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.post(new Runnable() {
					@Override
					public void run() {
						hdAlertDialog.dismiss();						
					}
				});
			}
		});
	}
	
	/**
	 * 显示关注百科
	 * true 无关注百科
	 * false 显示关注百科
	 * @param flag
	 */
	public void showFocusBaikeLibTip(boolean flag) {
		// true shows the no-follow tip, hides the list and hides the edit button; false restores
		// the list and the button.
		if (flag) {
			findViewById(R.id.layout_no_focus_tip).setVisibility(View.VISIBLE);
			getListView().setVisibility(View.GONE);
			// INVISIBLE hides the edit button but keeps its space in the bar.
			findViewById(R.id.button_right).setVisibility(View.INVISIBLE);
			Button btnFoucsBaikeLib = (Button)findViewById(R.id.btn_goto_baikelib);
			btnFoucsBaikeLib.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The tab_tag extra names the tab IndexTabActivity should open; this screen is
					// then finished.
					intent.putExtra("tab_tag", "baike_library_tab");
					intent.setClass(PersonalMyFocusBaikeListActivity.this, IndexTabActivity.class);
					startActivity(intent);
					finish();
				}
			});
		} else {
			findViewById(R.id.layout_no_focus_tip).setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
			findViewById(R.id.button_right).setVisibility(View.VISIBLE);
		}
	}
}
