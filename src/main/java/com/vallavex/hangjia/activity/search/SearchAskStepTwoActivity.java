/*
 * Second step of asking a question: the question text arrives in the "ask_keywords" extra, and the
 * screen shows a paged list of baike entries. The list starts with the user's locally stored
 * focused entries and switches to server results after a keyword search. reloadUI resets the list,
 * adapter and footer and starts page 1 through onPageChanging. Each LoadBindData task fetches one
 * page off the UI thread through getData, and its onPostExecute appends that page and decides
 * whether the footer's More button stays. The task and the UI thread share the paging state
 * (mCanLoad, mPageIndexGlobal, isEnd) and the last JSON reply as fields. Tapping an entry opens
 * SiteIndexTabActivity for it.
 */
package com.vallavex.hangjia.activity.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.hangjia.activity.site.SiteIndexTabActivity;
import com.vallavex.hangjia.adapter.search.FocusBaikeListAdapter;
import com.vallavex.hangjia.model.Baike;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
  * 第二步，选择关注百科,中间有关键字搜索
  * 
  */
public class SearchAskStepTwoActivity extends Activity {

	/**
	 * Keywords from the search box; set only when the search button is pressed and read by
	 * getData's search branch.
	 */
	String mSearchBaikeKeywords = null;
	/**
	 * Question text from the launching intent; handed to every adapter this screen creates.
	 */
	String mAskKeywords = null;
	EditText mEdttextSearchBaikeKeywords = null;
	/**
	 * Request code passed to every network status check.
	 */
	final int mReqestCode = 20005;

	ListView mListViewSearchBaike = null;
	/**
	 * reloadUI replaces this with a new empty list on each reload; onPostExecute appends to
	 * whichever list is current.
	 */
	List<Baike> mSearchBaikeList = new ArrayList<Baike>();
	FocusBaikeListAdapter adapter = null;

	int mSearchBaikeAllCount = -1;
	int mSourceTypeListView = 1;//1 表示是关注的百科列表，2表示搜索的百科列表
	/**
	 * Page size for keyword search, read from a string resource in onCreate; the focused list uses
	 * a fixed 10 instead.
	 */
	static int lstPagePerCount = 0;
	/**
	 * mCanLoad gates onPageChanging; mPageIndexGlobal is the next page to request, set to 1 by
	 * reloadUI and advanced by the task after each non-empty page.
	 */
	private boolean mCanLoad;
	private int mPageIndexGlobal = 0;

	/**
	 * Raw reply of the last page request, written by getData on the background thread and examined
	 * in onPostExecute.
	 */
	String mSearchBaikeListJsonData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_step_two);		
		Intent	intent = getIntent();
		if (intent != null) {
			mAskKeywords = intent.getStringExtra("ask_keywords");
			
			// Without question text there is nothing to ask, so the screen closes before any view
			// is wired.
			if (TextUtils.isEmpty(mAskKeywords)) {
				CommonTool.showToastTip(SearchAskStepTwoActivity.this, "请输入提问内容！");
				this.finish();
				return;
			}
			
			
			LinearLayout viewNavbarLayout = (LinearLayout)this.findViewById(R.id.layout_nav);
			viewNavbarLayout.setVisibility(View.VISIBLE);
			LayoutInflater navbar_inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The left-button block is detached from the inflated nav_bar before being added here,
			// because a view can have only one parent.
			LinearLayout layoutNavbarAll = (LinearLayout)navbar_inflater.inflate(R.layout.nav_bar, null);
			View	viewNavbarIndexLayout = layoutNavbarAll.findViewById(R.id.layout_nav_only_left_button);
			layoutNavbarAll.removeView(viewNavbarIndexLayout);
			viewNavbarLayout.addView(viewNavbarIndexLayout);
			TextView nav_title = (TextView)viewNavbarLayout.findViewById(R.id.txt_nav_title);			
			nav_title.setText("提问");
			Button	btn_back = (Button)viewNavbarIndexLayout.findViewById(R.id.button_back);
			btn_back.setBackgroundResource(R.drawable.btn_nav_back);
			btn_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SearchAskStepTwoActivity.this.finish();
					
				}
			});


			mEdttextSearchBaikeKeywords = (EditText)this.findViewById(R.id.edittxt_search_baike_keywords);

			Button btn_search_baike = (Button)this.findViewById(R.id.btn_search_baike);
			btn_search_baike.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(mEdttextSearchBaikeKeywords.getText())) {
						CommonTool.showToastTip(v.getContext(), "请输入要搜索的百科关键字！");
					} else {
						mSearchBaikeKeywords = mEdttextSearchBaikeKeywords.getText().toString().trim();
						// Switching to search mode makes this and later loads pull server results
						// instead of the focused list.
						mSourceTypeListView = 2;
						reloadUI();
					}
					
				}
			});

			mListViewSearchBaike = (ListView)this.findViewById(R.id.listview_baike_list);

			mListViewSearchBaike.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					if (adapter != null) {
						// Position is checked against the data count because the footer row also
						// receives clicks, at a position past the data.
						if (position < adapter.getCount()) {
							Baike baike = adapter.getItem(position);
							if (baike != null) {
								Intent intent = new Intent();
								intent.putExtra("baike_id", baike.id);
								intent.putExtra("baike_name", baike.name);
								intent.setClass(SearchAskStepTwoActivity.this, SiteIndexTabActivity.class);
								startActivity(intent);
							}
						}
					}
				
					
				}
			});

			lstPagePerCount = Integer.parseInt(getString(R.string.search_baike_list_per_count));

			reloadUI();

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




	protected  void reloadUI() {

		if (CommonTool.checkNetWorkStatus(this, mReqestCode)) {
			// A page still loading for the old list is dropped, so it neither fills nor pages the
			// new one.
			if (load != null) {
				load.cancel(false);
			}
			// A footer left from the previous list is removed first, so only one footer exists
			// after setFooterView.
			if (mListViewSearchBaike.getFooterViewsCount() > 0) {
				setProggressBarVisible(-1);
			}

			if (mListViewSearchBaike.getCount() > 0) {
				mListViewSearchBaike.removeAllViewsInLayout();
			}
			mSearchBaikeList = new ArrayList<Baike>();
			adapter = new FocusBaikeListAdapter(this, mSearchBaikeList);
			adapter.setAskKeywords(mAskKeywords);
			// The footer is added before setAdapter, which older Android ListView versions
			// require.
			setFooterView();
			mListViewSearchBaike.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// Paging restarts at page 1 with loading allowed and no end flag carried over.
			mCanLoad = true;
			mPageIndexGlobal = 1;
			isEnd = false;

			onPageChanging();

		}

	}

	View footerView;
	private View progressBar;
	private View progressBarTip;
	private View loadMoreButton;
	/**
	 * Inflates a new footer on each call and keeps its progress bar, tip and More button in fields
	 * for setProggressBarVisible; More requests the next page.
	 */
	private void setFooterView() {
		LayoutInflater	mInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = mInflater.inflate(R.layout.common_listview_footer, null, false);
		progressBar = footerView.findViewById(R.id.progress_bar_loading);
		progressBarTip = footerView.findViewById(R.id.txt_loading_tip);
		loadMoreButton = footerView.findViewById(R.id.btn_more);

		loadMoreButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onPageChanging();				
			}
		});
		//非自定义footerView
		this.mListViewSearchBaike.addFooterView(footerView);

	}


	/**
	 * -1 removes the footer and nulls footerView, 0 shows the More button, 1 shows the loading
	 * indicator; other values do nothing. Cases 0 and 1 need setFooterView to have run.
	 */
	public void setProggressBarVisible(int isShow) {
		switch (isShow) {
		case -1: 
			if(footerView!=null){
				this.mListViewSearchBaike.removeFooterView(footerView);
				footerView = null;
			}

			break;
		case 0:
			loadMoreButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			progressBarTip.setVisibility(View.GONE);

			break;
		case 1:
			progressBar.setVisibility(View.VISIBLE);
			progressBarTip.setVisibility(View.VISIBLE);
			loadMoreButton.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Loads one page off the UI thread; pageIndex drives first-page scrolling and, in focus mode,
	 * which slice of ids is sent.
	 */
	public class LoadBindData extends AsyncTask<Void, Integer, String> {
		private int pageSize;
		private int pageIndex;
		private List<Baike>baikeList;

		public LoadBindData(int pageSize, int pageIndex) {
			this.pageSize = pageSize;
			this.pageIndex = pageIndex;
		}

		@Override
		protected void  onPreExecute () {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// The footer returns to the More button state before the result is judged, even if it
			// is removed just after.
			setProggressBarVisible(0);
			// Errors are judged from the shared reply field, not from the task's result string.
			String info_tip = CommonTool.dealNetworkError(mSearchBaikeListJsonData);
			if (info_tip != null) {
				CommonTool.showToastTip(getApplicationContext(), info_tip);
			} else {
				if ((baikeList != null) && (!baikeList.isEmpty())) {
					for (int i = 0; i < baikeList.size(); i++) {
						Baike b = baikeList.get(i);
						// Entries listed on this screen are flagged to show their ask button.
						b.isShowBtnAsk = true;
					}
					mSearchBaikeList.addAll(baikeList);
					adapter.setAskKeywords(mAskKeywords);
					adapter.notifyDataSetChanged();

					if (pageIndex == 1) {
						mListViewSearchBaike.setSelection(0);//设置在第一项位置
					}
					// A page shorter than 10 is taken as the last one, so the footer goes.
					if (baikeList.size() < 10) {
						setProggressBarVisible(-1);
					}

					// isEnd from getData removes the footer even after a full page: with 20
					// focused entries, page 2 gives 2*10 >= 20, so no More button remains.
					if (isEnd) {
						setProggressBarVisible(-1);
						isEnd = false;
					}							


				} else if ((baikeList != null) && (baikeList.isEmpty())) {

					CommonTool.showToastTip(getApplicationContext(), "没有更多百科列表");
				} else if ((mSearchBaikeListJsonData == null) && (mSourceTypeListView ==1)){
					// A null reply in focus mode shows a tip only when no focused entries are
					// stored locally.
					if (CommonTool.getFocusBaikeIdAllListForNoLogin(SearchAskStepTwoActivity.this) == null) {
						CommonTool.showToastTip(getApplicationContext(), "您没有关注的百科列表!");
					}
				} else {//错误
					CommonTool.showToastTip(getApplicationContext(), "获取更多百科列表出错，请返回上一步重试!");
				}
			}

		}
		@Override
		protected String doInBackground(Void... params) {
			// Progress value 1 switches the footer to its loading state on the UI thread.
			publishProgress(1);
			baikeList = getData(pageSize, pageIndex);
			// The page counter advances only for a non-empty page of a task that was not
			// cancelled, so a failed page is requested again with the same index.
			if ((baikeList != null)
					&& (baikeList.size() >0) && !isCancelled()) {//判断返回的信息条数大小
				mCanLoad = true;
				mPageIndexGlobal++;
				return "OK";
			} else {
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			setProggressBarVisible(values[0]);
		}
	}


	LoadBindData load;

	public void onPageChanging() {

		if (mCanLoad && CommonTool.checkNetWorkStatus(this, mReqestCode)) {

			load = new LoadBindData(mSearchBaikeAllCount, mPageIndexGlobal);
			load.execute();
		}
	}



	boolean isEnd = false;

	public List<Baike> getData(int pageSize, int pageIndex) {

		List<Baike> lstSearchBaike = null;

		// The search branch requests page mPageIndexGlobal of lstPagePerCount entries for the
		// typed keywords.
		if (mSourceTypeListView == 2) {
			mSearchBaikeListJsonData = DealDataTool.getSearchBaikeListJsonData(this, mPageIndexGlobal, lstPagePerCount, mSearchBaikeKeywords);
			lstSearchBaike = DealDataTool.getSearchBaikeListFromJsonData(mSearchBaikeListJsonData);
		} else if (mSourceTypeListView == 1) {
			JSONArray jsonarrayFocusList = CommonTool.getLocalFocusBaike(this);
			int intFocusBaikeAllCount = (jsonarrayFocusList == null)?0:jsonarrayFocusList.length();
			// With 23 focused entries: page 1 gives 10 < 23, page 2 gives 20 < 23, and page 3
			// gives 30 >= 23, which marks the end.
			if (pageIndex*10 >= intFocusBaikeAllCount) {
				isEnd = true;
			}
			// Takes this page's slice of up to 10 ids from the local focus array, then asks the
			// server for those entries.
			List<Integer> lstMyFocusBaikeId = CommonTool.getMyFocusBaikeIdDepartListForNoLogin(pageIndex, 10, this, jsonarrayFocusList);
			mSearchBaikeListJsonData = DealDataTool.getMyFocusBaikeListJsonData(this, mPageIndexGlobal, 10, lstMyFocusBaikeId);

			// A null reply yields a null list, which onPostExecute handles in its null-reply
			// branches.
			if (mSearchBaikeListJsonData == null) {
				return null;
			} else {
				lstSearchBaike = DealDataTool.getMyFocusBaikeListFromJsonData(mSearchBaikeListJsonData);
			}
		}

		return lstSearchBaike;

	}




}
