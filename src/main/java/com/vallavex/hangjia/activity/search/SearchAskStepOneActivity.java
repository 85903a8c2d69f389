/*
 * First step of asking a question: searches encyclopedia entries for the keywords in the
 * ask_keywords extra and lists them. From the list the user can open an entry in
 * SiteIndexTabActivity, or go on to SearchAskStepTwoActivity with the edited keywords. onCreate
 * closes the screen when the extra is missing; otherwise it builds the nav bar and the list, then
 * calls reloadUI, which rebuilds the adapter and footer and starts page 1 through onPageChanging.
 * Each LoadBindData task calls getData in the background and shows the footer progress through
 * publishProgress. Its onPostExecute then appends the page and either shows the footer's more
 * button or removes the footer.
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
import com.vallavex.hangjia.adapter.search.SearchBaikeListAdapter;
import com.vallavex.hangjia.model.Baike;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 提问第一步：按提问关键字搜索百科
 */
public class SearchAskStepOneActivity extends Activity {
	/**
	 * Keywords from the launching intent; getData searches with these, not with the possibly
	 * edited text box.
	 */
	String mAskKeywords = null;
	final int mReqestCode = 20004;
	ListView mListViewSearchBaike;
	List<Baike> mSearchBaikeList = new ArrayList<Baike>();
	SearchBaikeListAdapter adapter = null;
	/**
	 * Passed to LoadBindData as pageSize, which only forwards it to getData; getData reads
	 * lstPagePerCount and mPageIndexGlobal instead of its arguments.
	 */
	int mSearchBaikeAllCount = -1;
	/**
	 * Static, so its value is shared across instances; it is set from a string resource in
	 * onCreate before the first load.
	 */
	static int lstPagePerCount = 0;
	private int mPageIndexGlobal=0;
	/**
	 * Raw response of the latest request, written in the background by getData and checked for a
	 * network error in onPostExecute.
	 */
	String mSearchBaikeListJsonData=null;
	
	View footerView;
	private View progressBar;			 	// 底部条形载入进图条
	private View progressBarTip;			// 底部提示文字
	private View loadMoreButton;
	/**
	 * Set true by reloadUI and after each non-empty page. Paging ends when the footer and its more
	 * button are removed, since that button is what calls onPageChanging.
	 */
	private boolean mCanLoad;			 	// 可以载入更多数据
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_step_one);
		
        Intent intent = getIntent();
        if (intent != null) {
        	mAskKeywords = intent.getStringExtra("ask_keywords");
        	// A missing or empty extra gives nothing to search, so the screen closes.
        	if (TextUtils.isEmpty(mAskKeywords)) {
				CommonTool.showToastTip(this, "搜索参数传递错误！");
				finish();
        	} else {
        		LinearLayout viewNavbarLayout = (LinearLayout)this.findViewById(R.id.layout_nav);
        		viewNavbarLayout.setVisibility(View.VISIBLE);
        		/*************************************初始化nav部分start*************************************/
				LayoutInflater mInflater = (LayoutInflater) this.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);			
				// The nav bar layout is inflated only to take its left-button section, which must
				// be detached from its parent before it can be added to this screen's nav area.
				LinearLayout layout = (LinearLayout)mInflater.inflate(R.layout.nav_bar, null);			
				View viewNavbarIndexLayout = layout.findViewById(R.id.layout_nav_only_left_button);		
				layout.removeView(viewNavbarIndexLayout);
				viewNavbarLayout.addView(viewNavbarIndexLayout);
				TextView viewNavbarTitle=(TextView)viewNavbarLayout.findViewById(R.id.txt_nav_title);
				viewNavbarTitle.setText("提问");
				Button btn_back = (Button)viewNavbarIndexLayout.findViewById(R.id.button_back);	
				btn_back.setBackgroundResource(R.drawable.btn_nav_back);
				btn_back.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});	
				/*************************************初始化nav部分end*************************************/	
				
				final EditText edittxt_ask_kewords = (EditText) this.findViewById(R.id.edittxt_ask_keywords);	
				edittxt_ask_kewords.setText(mAskKeywords);
        		
				Button btn_baike_select = (Button) this.findViewById(R.id.btn_baike_select);
				btn_baike_select.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						// Step two receives the current text box contents, trimmed, not the
						// original keywords.
						intent.putExtra("ask_keywords", edittxt_ask_kewords.getText().toString().trim());
	        			intent.setClass(SearchAskStepOneActivity.this, SearchAskStepTwoActivity.class);
	        			startActivity(intent);				
					}
				});
				
				mListViewSearchBaike = (ListView) this.findViewById(R.id.listview_ask_keywords_baike_result);
				mListViewSearchBaike.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                public void onItemClick(AdapterView<?> parent, View view,
	                		int position, long id) {
	                	// The position check skips clicks on the footer, which sits after the
	                	// adapter's last item.
	                	if (adapter != null && position < adapter.getCount()) {
	                		Baike baike = adapter.getItem(position);
	                		if (baike != null) {
								Intent intent = new Intent();
								intent.putExtra("baike_id", baike.id);
								intent.putExtra("baike_name", baike.name);
			        			intent.setClass(SearchAskStepOneActivity.this, SiteIndexTabActivity.class);
			        			startActivity(intent);		
	                		}
	                	}
	                }
	            });
				
				lstPagePerCount = Integer.parseInt(getString(R.string.search_baike_list_per_count));
				reloadUI();
        	}
        } else {
			CommonTool.showToastTip(this, "提问参数传递错误！");
			finish();        	
        }
        
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	protected void reloadUI() {
		if (CommonTool.checkNetWorkStatus(this, mReqestCode)) {
			// Any old footer is removed first, so setFooterView below leaves exactly one footer
			// attached.
			if (mListViewSearchBaike.getFooterViewsCount() > 0) {
				setProggressBarVisible(-1);
			} 
			if (mListViewSearchBaike.getCount() > 0) {
				mListViewSearchBaike.removeAllViewsInLayout();
			}
			// A fresh list and adapter replace the old ones, so rows from an earlier load are
			// dropped.
			mSearchBaikeList = new ArrayList<Baike>();
			adapter = new SearchBaikeListAdapter(this, mSearchBaikeList);
			EditText edittxt_ask_kewords = (EditText) this.findViewById(R.id.edittxt_ask_keywords);	
			adapter.setAskKewordsEdit(edittxt_ask_kewords);
			adapter.setAskKeywords(edittxt_ask_kewords.getText().toString().trim());
			// The footer is added before setAdapter, which older ListView versions require.
			setFooterView();
			mListViewSearchBaike.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			mCanLoad = true;
			// Pages are 1-based; doInBackground advances this counter after each non-empty page.
			mPageIndexGlobal = 1;
			onPageChanging();
		}		
	}

	private void setFooterView () {  
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.common_listview_footer, null, false);		
        progressBar = footerView.findViewById(R.id.progress_bar_loading);
        progressBarTip = footerView.findViewById(R.id.txt_loading_tip);
        loadMoreButton = footerView.findViewById(R.id.btn_more);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onPageChanging();
			}
		});
        mListViewSearchBaike.addFooterView(footerView);
    }
	
	// -1 移除底部视图，0 显示“更多”按钮，1 显示载入进度
	public void setProggressBarVisible(int isShow) {
		switch (isShow) {
		case -1:
			if (footerView != null) {
				mListViewSearchBaike.removeFooterView(footerView);
				footerView = null;	
			}
			break; 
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
		}
	}
	
	public void onPageChanging() {
		if (mCanLoad && CommonTool.checkNetWorkStatus(this, mReqestCode)) {
			LoadBindData load = new LoadBindData(mSearchBaikeAllCount, mPageIndexGlobal);
			load.execute();
		}		
	}
	
	/**
	 * 绑定数据类
	 */
	public class LoadBindData extends AsyncTask<Void, Integer, String> {
		private int pageSize;
		private int pageIndex;
		private List<Baike> baikeList;

		public LoadBindData(int pageSize, int pageIndex) {
			this.pageSize = pageSize;
			this.pageIndex = pageIndex;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress state set from doInBackground is switched back to the more button
			// before the result is handled.
			setProggressBarVisible(0);
			String info_tip = CommonTool.dealNetworkError(mSearchBaikeListJsonData);
			if(info_tip!=null){
				CommonTool.showToastTip(getApplicationContext(), info_tip);	
			} else {
				if (baikeList != null && !baikeList.isEmpty()) {
					for (int i = 0; i < baikeList.size(); i++) {
						Baike b = baikeList.get(i);
						// Every entry listed on this screen shows its ask button.
						b.isShowBtnAsk = true;
					}
					mSearchBaikeList.addAll(baikeList);
					adapter.notifyDataSetChanged();
					if (pageIndex == 1) {
						mListViewSearchBaike.setSelection(0);
					}
					// Fewer than 10 entries is taken as the last page and removes the footer; for
					// example, a page of 4 entries ends paging.
					if (baikeList.size() < 10) {
						setProggressBarVisible(-1);
					}
				} else if (baikeList != null && baikeList.isEmpty()) {
					CommonTool.showToastTip(getApplicationContext(), "没有更多百科搜索列表");
					setProggressBarVisible(-1);
				} else {
					// A null list without a network message counts as a load failure; the footer
					// is kept so the more button can retry.
					CommonTool.showToastTip(getApplicationContext(), "获取更多百科搜索列表出错，请返回上一步重试!");
				}
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// publishProgress passes 1 to onProgressUpdate on the UI thread, which shows the
			// footer progress bar.
			publishProgress(1);
			baikeList = getData(pageSize, pageIndex);
			// Runs off the UI thread; only a non-empty page advances mPageIndexGlobal, so an empty
			// or failed load requests the same page next time.
			if (baikeList != null && baikeList.size() > 0) {
				mCanLoad = true;
				mPageIndexGlobal++;
				return "OK";
			}
			return null;
		}

		protected void onProgressUpdate(Integer... values) {
			setProggressBarVisible(values[0]);
		}
	}

	public List<Baike> getData(int pageSize, int pageIndex) {
		// The query uses mPageIndexGlobal and lstPagePerCount rather than the pageSize and
		// pageIndex arguments, and mAskKeywords rather than the text box contents.
		mSearchBaikeListJsonData = DealDataTool.getSearchBaikeListJsonData(this, mPageIndexGlobal, lstPagePerCount, mAskKeywords);
		List<Baike> lstSearchBaike = DealDataTool.getSearchBaikeListFromJsonData(mSearchBaikeListJsonData);
		return lstSearchBaike;
	}
}
