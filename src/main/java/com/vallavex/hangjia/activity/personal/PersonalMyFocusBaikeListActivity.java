/*
 * Shows the user's followed encyclopedia entries in a paged grid, loads each page on a background
 * task, and lets the user unfollow entries after switching into edit mode. reloadUI resets the
 * list and adapter and starts at page 1. onPageChanging then launches LoadBindData. Its
 * doInBackground calls getData and advances mPageIndexGlobal on a non-empty page. Its
 * onPostExecute appends the rows and chooses between the load-more footer, the empty-state tip and
 * an error toast. The adapter and the confirmation dialog are static fields, and removals rebuild
 * the adapter over the same list.
 */
package com.vallavex.hangjia.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallavex.hangjia.activity.IndexTabActivity;
import com.vallavex.hangjia.activity.site.SiteIndexTabActivity;
import com.vallavex.hangjia.adapter.personal.PersonalMyFocusBaikeListAdapter;
import com.vallavex.hangjia.model.Baike;
import com.vallavex.hangjia.ui.view.HDAlertDialog;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.vallavex.hangjia.util.UITool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PersonalMyFocusBaikeListActivity extends Activity {

	/**
	 * Request code that onActivityResult answers with a full reload, but only when the result is
	 * RESULT_OK.
	 */
	final int mRequestCode = 60003;
	/**
	 * Backing list handed to every adapter built here; reloadUI replaces it with a new list, and
	 * onPostExecute appends each fetched page to it.
	 */
	List<Baike> mBaikeListData = new ArrayList<Baike>();
	String mBaikeListPara = null;
	/**
	 * Static, so one adapter reference is shared by every instance of this activity.
	 */
	static PersonalMyFocusBaikeListAdapter adapter;
	GridView mGridViewMyFocusBaike =  null;

	String app_baike_id = null;

	int mCacheArtListHours = 0;

	int mCacheArtListLocation = -1;

	/**
	 * Raw JSON from the latest fetch; doInBackground treats null here as a failed fetch, and
	 * onPostExecute passes it to dealNetworkError.
	 */
	String mJsonBaikeListData = null;

	/**
	 * Next page to request, starting at 1 in reloadUI; doInBackground increments it only after a
	 * non-empty page.
	 */
	int mPageIndexGlobal = 0;

	/**
	 * Set by the edit button and passed to the adapter's isEditMode.
	 */
	boolean mIsShowDelButton = false;

	private View mLayoutLoadProgress;
	private View mLoadMoreButton;
	private View mProgressBar;
	private View mProgressBarTip;
	/**
	 * Passed to LoadBindData as the page size, but getData ignores that argument and uses
	 * page_per_count.
	 */
	static int mExpertPagePerCount = 0;
	/**
	 * Gate checked by onPageChanging; reloadUI and each non-empty page set it to true.
	 */
	private boolean mCanLoad;
	/**
	 * Page size read from a string resource on each getData call; onPostExecute compares a page's
	 * size with it to detect the last page.
	 */
	private int page_per_count;
	/**
	 * Set only on the guest path when the requested page reaches the local follow count;
	 * onPostExecute hides the footer and clears it.
	 */
	private boolean isEnd = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.person_my_focus_baike_list);
		/*---------显示顶部导航栏布局-----------------------------------------------------*/
		final LinearLayout viewNavbarLayout = (LinearLayout) findViewById(R.id.layout_nav);
		viewNavbarLayout.setVisibility(View.VISIBLE);
		// The nav bar layout is inflated without a parent, and its button group is detached before
		// being added here, because a view that still has a parent cannot be added to another.
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		LinearLayout loNblNavBarTemp = (LinearLayout)layoutInflater.inflate(R.layout.nav_bar, null);
		final View viewNavbarPersonalMyFocusBaikeLayout =loNblNavBarTemp.findViewById(R.id.layout_nav_all_button);
		loNblNavBarTemp.removeView(viewNavbarPersonalMyFocusBaikeLayout);
		viewNavbarLayout.addView(viewNavbarPersonalMyFocusBaikeLayout);
		TextView txt_title = (TextView)viewNavbarLayout.findViewById(R.id.txt_nav_title);
		txt_title.setText("我关注的百科");
		Button btn_back = (Button)viewNavbarPersonalMyFocusBaikeLayout.findViewById(R.id.button_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final Button btn_edit = (Button) viewNavbarPersonalMyFocusBaikeLayout.findViewById(R.id.button_right);
		btn_edit.setText("编辑");
		/*---------编辑按钮事件----------------------------------------------------------------*/
		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The adapter is null until reloadUI has run with network available, so edit does
				// nothing before then.
				if (null != adapter) {// 当提取到数据时

					// The button label doubles as the mode flag: "编辑" means edit mode is being
					// entered, anything else means it is being left.
					if (TextUtils.equals("编辑", btn_edit.getText())) {// 编辑

						mIsShowDelButton = true;

					} else {// 取消

						mIsShowDelButton = false;

					}

					// Click handlers run on the UI thread, so runOnUiThread executes this at once;
					// a fresh adapter over the same list carries the new mode into the grid.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							adapter = new PersonalMyFocusBaikeListAdapter(PersonalMyFocusBaikeListActivity.this, mBaikeListData);
							adapter.isEditMode(mIsShowDelButton);
							mGridViewMyFocusBaike
									.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					});

					// The label is flipped only after the mode is applied, so both checks above
					// read the same text.
					if (TextUtils.equals("编辑", btn_edit.getText()))
						btn_edit.setText("取消");
					else {
						btn_edit.setText("编辑");
					}
				}
			}
		});

		mCacheArtListLocation = 0;

		mGridViewMyFocusBaike = (GridView) findViewById(R.id.gridview_my_focus_baike_list);
		// A transparent selector removes the grid's pressed highlight.
		mGridViewMyFocusBaike.setSelector(new ColorDrawable(Color.TRANSPARENT));

		 // Relies on the grid found above; without network it returns early and the grid stays
		 // empty.
		 reloadUI();

		mGridViewMyFocusBaike.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (null != adapter) {// 当提取到数据时
					// The tapped entry's id is passed to the site screen as the "baike_id" extra.
					Baike baike_selected = adapter.getItem(position);
					if(null != baike_selected)
					{
						Intent intent = new Intent( );
						intent.putExtra("baike_id", baike_selected.id);
						intent.setClass(view.getContext(),SiteIndexTabActivity.class);
						startActivity(intent);
					}
				}
			}
		});

		hdAD = new HDAlertDialog(this);
		// After a dismissal, touch and focus on the dialog are switched off again.
		hdAD.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				hdAD.setTouchable(false);
				hdAD.setFocusable(false);
			}
		});
	}

	public void onResume() {
		super.onResume();
		// Analytics session timing is paired here and in onPause.
		MobclickAgent.onResume(this); // 友盟统计
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 
	 * 获取我关注的百科列表
	 * 
	 */
	public List<Baike> getData(int pageSize, int pageIndex) {
		page_per_count = Integer.parseInt(getString(R.string.personal_my_focus_baike_list_per_count));
		List<Baike> baikeList;
		// Guests page through follow IDs kept on the device; logged-in users get the page from the
		// data call with a null ID list.
		if (!CommonTool.isLogin(this)) {// 非登录用户
			JSONArray jsonarrayFocusList =CommonTool.getLocalFocusBaike(this);
			int intFocusBaikeAllCount = jsonarrayFocusList == null ? 0 : jsonarrayFocusList.length();
			// Example: with 10 per page and 15 local follows, page 1 gives 10 >= 15, which is
			// false; page 2 gives 20 >= 15, so isEnd is set and that page holds the last 5.
			if(page_per_count*pageIndex>= intFocusBaikeAllCount)
				isEnd = true;
			List<Integer> lstMyFocusBaikeId = CommonTool.getMyFocusBaikeIdDepartListForNoLogin(pageIndex,page_per_count,this,jsonarrayFocusList);
			// Returns before mJsonBaikeListData is touched, so doInBackground's null check sees
			// whatever the previous fetch left there.
			if(lstMyFocusBaikeId==null || lstMyFocusBaikeId.isEmpty())
				return new ArrayList<Baike>();
			mJsonBaikeListData = DealDataTool.getMyFocusBaikeListJsonData(this, pageIndex, page_per_count,lstMyFocusBaikeId);
			// A null JSON result becomes a null list, which doInBackground reports as "NULL".
			if(mJsonBaikeListData==null)
				return null;//无法取得关注百科下的百科定义文件的情况
			baikeList = DealDataTool.getMyFocusBaikeListFromJsonData(mJsonBaikeListData);
		} else {
			mJsonBaikeListData = null;
			mJsonBaikeListData = DealDataTool.getMyFocusBaikeListJsonData(this, pageIndex, page_per_count,null);
			if(mJsonBaikeListData==null)
				return null;//无法取得关注百科下的百科定义文件的情况
			baikeList = DealDataTool.getMyFocusBaikeListFromJsonData(mJsonBaikeListData);
		}
		
		return baikeList;
	}


	public void onPageChanging() {
		// Requests mPageIndexGlobal, which doInBackground advances only on success, so a failed
		// page is requested again by the next tap.
		if(mCanLoad && CommonTool.checkNetWorkStatusWithoutNetSetting(this)){
			LoadBindData load = new LoadBindData(mExpertPagePerCount,mPageIndexGlobal);
			load.execute();
		}
	}
	private void setFooterView() {
		mLayoutLoadProgress = findViewById(R.id.layout_loading_progress) ;
		mProgressBar = mLayoutLoadProgress.findViewById(R.id.progress_bar_loading) ;
		mProgressBarTip = mLayoutLoadProgress.findViewById(R.id.txt_loading_tip) ;
		mLoadMoreButton = mLayoutLoadProgress.findViewById(R.id.btn_more) ;
		mLoadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPageChanging();
			}
		});

	}

	/**
	 * @param isShow -1 隐藏加载栏，0 显示加载更多按钮，1 显示加载进度
	 */
	public void setProggressBarVisible(int isShow){
		// The code values match onProgressUpdate, which passes 1 to show the spinner during a
		// fetch.
		switch (isShow) {
		case -1:
			mLayoutLoadProgress.setVisibility(View.GONE) ;
			break;
		case 0:
			mLayoutLoadProgress.setVisibility(View.VISIBLE) ;
			mLoadMoreButton.setVisibility(View.VISIBLE) ;
			mProgressBar.setVisibility(View.GONE) ;
			mProgressBarTip.setVisibility(View.GONE) ;
			break;
		case 1:
			mLayoutLoadProgress.setVisibility(View.VISIBLE) ;
			mProgressBar.setVisibility(View.VISIBLE) ;
			mProgressBarTip.setVisibility(View.VISIBLE) ;
			mLoadMoreButton.setVisibility(View.GONE) ;
			break;
		default:
			break;
		}
	}

	public void reloadUI(){
		if (CommonTool.checkNetWorkStatusWithoutNetSetting(this)) {
			//开启异步线程取得数据
			setFooterView();
			// Clears child views left from the previous list before the new adapter is bound.
			if(mGridViewMyFocusBaike.getCount()>0){
				mGridViewMyFocusBaike.removeAllViewsInLayout();
			}
			Button btn_edit = (Button) this.findViewById(R.id.button_right);
			btn_edit.setText("编辑");
			// A new list detaches the grid from old rows, and the page counter restarts at 1
			// below.
			mBaikeListData = new ArrayList<Baike>();
			adapter = new PersonalMyFocusBaikeListAdapter(this,mBaikeListData);
			setFooterView();

			mGridViewMyFocusBaike.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			mCanLoad =true;
			mPageIndexGlobal = 1;
			onPageChanging();
		}
	}

	/*------------------设置OptionMenu--------------------------------*/
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		String updateItem_Title = "刷新";
		menu.add(updateItem_Title).setIcon(R.drawable.menu_item_refresh);
		UITool.addMenu("common",menu,this);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The refresh item is recognised by the same title text it was added with; any other item
		// goes to UITool.
		if(TextUtils.equals(item.getTitle(), "刷新")){
			reloadUI();
			return result;
		}else
			result = UITool.dealMenuItem(this,item);
		return result;
	}

	public boolean onPrepareOptionsMenu(Menu menu){
		UITool.dealLoginStateMenu(menu, this);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case mRequestCode:
			if (resultCode == RESULT_OK) {
				reloadUI();
			}
			break;

		default:
			break;
		}
	}


	static HDAlertDialog hdAD;

	public void showDelOptPopWindow(final int index, View anchor) {

		hdAD.show(anchor);

		final View vPopupWindow = hdAD.getRootView();

		// The entry is captured now, so the OK handler's unfollow call and its toasts use this
		// entry.
		final Baike baike = mBaikeListData.get(index);
		TextView txtWariningInfo = (TextView) vPopupWindow
				.findViewById(R.id.txt_waring_info);
		txtWariningInfo.setText("是否取消关注" + baike.name);
		Button btnOk = (Button) vPopupWindow.findViewById(R.id.btn_ok);
		Button btnCancel = (Button) vPopupWindow.findViewById(R.id.btn_cancel);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A return value of 1 means the unfollow succeeded; any other value shows the
				// failure toast.
				if (CommonTool.dealBaikeFoucsOpt(baike.id, "REMOVE", PersonalMyFocusBaikeListActivity.this) == 1) {
					adapter.remove(mBaikeListData.get(index));
					adapter.initViewMap();
					adapter = new PersonalMyFocusBaikeListAdapter(
							PersonalMyFocusBaikeListActivity.this,
							mBaikeListData);
					// When no followed entry is left, edit mode is ended and the label reset;
					// otherwise the rebuilt adapter stays in edit mode.
					if (null != mBaikeListData && mBaikeListData.isEmpty()) {
						// 当最后一个关注的百科被取消关注时就取消编辑键
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Button btn_edit = (Button) findViewById(R.id.button_right);
								btn_edit.setText("编辑");
							}
						});
						adapter.isEditMode(false);
					} else {
						adapter.isEditMode(true);
					}
					mGridViewMyFocusBaike.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					CommonTool.showToastLongTip(
							PersonalMyFocusBaikeListActivity.this,
							"取消关注" + baike.name + "成功");
					// Sets the index-refresh flag through CommonTool after a successful unfollow.
					CommonTool.setIsRefreshIndex(true, PersonalMyFocusBaikeListActivity.this);
				} else {
					CommonTool.showToastLongTip(
							PersonalMyFocusBaikeListActivity.this,
							"取消关注" + baike.name + "失败");
				}
				// Dismissal is posted to the view's queue, so it runs after this click handler
				// returns.
				v.post(new Runnable() {
					@Override
					public void run() {
						hdAD.dismiss();
					}
				});
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.post(new Runnable() {
					@Override
					public void run() {
						hdAD.dismiss();
					}
				});
			}
		});
	}

	/**
	 * 显示无关注词条时的提示
	 * @param flag
	 *            flag = true 显示无关注提示，flag = false 正常显示内容
	 */
	public void showFocusBaikeLibTip(boolean flag) {
		if (flag) {
			findViewById(R.id.layout_no_focus_tip).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_my_focus_baike_content).setVisibility(View.GONE);
			// INVISIBLE hides the edit button but keeps its place in the nav bar.
			findViewById(R.id.button_right).setVisibility(View.INVISIBLE);
			Button btnFoucsBaikeLib = (Button) findViewById(R.id.btn_goto_baikelib);
			btnFoucsBaikeLib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Opens the tab screen on the encyclopedia library tab and closes this list.
					intent.putExtra("tab_tag", "baike_library_tab");
					intent.setClass(PersonalMyFocusBaikeListActivity.this, IndexTabActivity.class);
					startActivity(intent);
					finish();
				}
			});
		} else {
			findViewById(R.id.layout_no_focus_tip).setVisibility(View.GONE);
			findViewById(R.id.layout_my_focus_baike_content).setVisibility(View.VISIBLE);
			findViewById(R.id.button_right).setVisibility(View.VISIBLE);
		}
	}

	public class LoadBindData extends AsyncTask<Integer, Integer, String> {
		private int pageSize;
		private int pageIndex;
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI
		 * thread after the background step.
		 */
		private List<Baike> baikeList;

		public LoadBindData(int pageSize, int pageIndex){
			this.pageSize = pageSize;
			this.pageIndex = pageIndex;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// "NULL" while rows are already shown is not caught here and falls through to the
			// error branch.
			if (TextUtils.equals("NULL", result) && mBaikeListData.isEmpty()) {//无数据
				setProggressBarVisible(-1);
				showFocusBaikeLibTip(true);
				return;
			} else if (TextUtils.equals("OK", result)) {//有数据
				setProggressBarVisible(0);
				showFocusBaikeLibTip(false);
				mBaikeListData.addAll(baikeList);
				adapter.notifyDataSetChanged();
				// Example: with 10 per page, a page of 7 rows hides the load-more footer.
				if ((null != baikeList)&&(baikeList.size()<page_per_count)) {
					setProggressBarVisible(-1);
				}
				if(isEnd){
					setProggressBarVisible(-1);
					isEnd=false;
				}
			} else {//返回特定错误信息
				setProggressBarVisible(0);
				showFocusBaikeLibTip(false);
				String info_tip = null;
				// A non-null message from the raw JSON is toasted; otherwise the message depends
				// on whether anything is shown yet or the last page came back empty.
				info_tip = CommonTool.dealNetworkError(mJsonBaikeListData);
				if(info_tip!=null)
					CommonTool.showToastTip(getApplicationContext(),info_tip);
				else{
					if ((null != mBaikeListData)&&(mBaikeListData.isEmpty())) {
							CommonTool.showToastTip(PersonalMyFocusBaikeListActivity.this,"没有找到我关注的百科列表!");
							showFocusBaikeLibTip(true);
					}else if ((null != baikeList)&&(baikeList.isEmpty())) {
						CommonTool.showToastTip(PersonalMyFocusBaikeListActivity.this,"没有更多我关注的百科列表!");
						setProggressBarVisible(-1);
					}else{
						CommonTool.showToastTip(PersonalMyFocusBaikeListActivity.this, "获取更多我关注的百科列表出错，请按列表底部加载更多按钮重试!");
					}
				}

				return;
			}
		}
		protected String doInBackground(Integer... params) {
			String result = null;
			publishProgress(1);
			baikeList = getData(pageSize, pageIndex);
			// Three outcomes: "OK" when rows came back, "NULL" when no JSON is held, and null when
			// JSON is held but no rows were returned.
			if (null != baikeList && baikeList.size() > 0) {
				mCanLoad = true;
				mPageIndexGlobal++;
				result = "OK";
				return result;
			} else if(mJsonBaikeListData == null){
				result = "NULL";
				return result;
			}
			return result;
		}

		protected void onProgressUpdate(Integer... values) {
			setProggressBarVisible(values[0]);
		}
	
	}
}
