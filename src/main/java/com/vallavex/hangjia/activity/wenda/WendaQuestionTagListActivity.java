/*
 * Shows the questions filed under one tag, which arrives as the "tag" intent extra, and loads them
 * one page at a time. onCreate builds the navigation bar in initViews, then reloadUI resets the
 * list and starts page 1. Each onPageChanging call starts a LoadBindData task for the current page
 * index. The task fetches through getData on a background thread, and its onPostExecute appends
 * the page and advances the index. Tapping a question opens WendaAnswerListActivity, with the
 * question passed as a parcelable.
 */
package com.vallavex.hangjia.activity.wenda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.hangjia.adapter.wenda.WendaQuestionListAdapter;
import com.vallavex.hangjia.model.AppParcelable;
import com.vallavex.hangjia.model.WendaQuestion;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WendaQuestionTagListActivity extends Activity {

	/**
	 * Set from the intent. It is used for the tag label, for the adapter and for every page
	 * request.
	 */
	private String mTag=null;
	
	private ListView mListView;
	private WendaQuestionListAdapter mAdapter;
	/**
	 * The list the adapter displays. reloadUI replaces it with a new object, and tasks compare
	 * against it by identity to tell whether they are stale.
	 */
	List<WendaQuestion> mWendaQuestionListData;
	private boolean mCanLoad;
	/**
	 * The next page to request. It starts at 1 and grows only after a non-empty page has been
	 * appended.
	 */
	private int mPageIndexGlobal;
	/**
	 * Raw JSON from the latest request. getData writes it on the worker thread, and onPostExecute
	 * later reads it to detect network errors.
	 */
	private String mWendaQuestionListJsonData;
	
	/**
	 * The footer holding the load-more button and the spinner. It is set to null once removed, and
	 * setupViews inflates a new one on each reload.
	 */
	View mListViewFooterView;
	private View mLoadMoreButton;
	private View mProgressBar;
	private View mProgressBarTip;
	
	
	
	/**
	 * Passed to CommonTool.checkNetWorkStatus in onPageChanging.
	 */
	final int mRequestCode=70002;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wenda_question_tag_list);
       
        Intent intent=getIntent();
        // Without an intent, the activity shows a toast and stops here, so no views are set up and
        // nothing loads.
        if (intent==null)
        {
        	CommonTool.showToastTip(getBaseContext(), "参数传递失败!");
			return;
        }
        
        mTag=intent.getStringExtra("tag");
        
        initViews();
        
        reloadUI();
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
 	 * 初始化控件
 	 */
 	private void initViews()
 	{
 		 mListView = (ListView) findViewById(R.id.listview_question_tag_list);
		 
		 //获取导航layout并设置可见
		 LinearLayout viewNavbarLayout = (LinearLayout) findViewById(R.id.layout_nav);
		 viewNavbarLayout.setVisibility(View.VISIBLE); 
		 
		 LayoutInflater inflaterForNav = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		 // The nav bar is inflated without a parent only so its button layout can be detached and
		 // moved into this screen's nav container.
		 LinearLayout NavbarLayoutTempRoot = (LinearLayout) inflaterForNav.inflate(R.layout.nav_bar, null);
		 View viewNavbarIndexLayout = NavbarLayoutTempRoot.findViewById(R.id.layout_nav_all_button);
		 //把layout从root中移除，否则导致conflict
		 NavbarLayoutTempRoot.removeView(viewNavbarIndexLayout);
		 
		 //填充之
		 viewNavbarLayout.addView(viewNavbarIndexLayout);
		 
		 //获取此布局的的组件并填充之
		 TextView viewTxtNavTitle = (TextView) viewNavbarLayout.findViewById(R.id.txt_nav_title);
		 viewTxtNavTitle.setText("标签");
		 
		 TextView txtTagName=(TextView)findViewById(R.id.txt_tag_name);
		 // If the extra was absent, mTag is null and the label shows no text.
		 txtTagName.setText(mTag);
		 
		 Button btn_back = (Button) viewNavbarIndexLayout.findViewById(R.id.button_back);
		 btn_back.setBackgroundResource(R.drawable.btn_nav_back);
		 btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WendaQuestionTagListActivity.this.finish();
			}
		 });
		 
		//注册导航栏右键的事件
		Button btn_refresh = (Button) viewNavbarIndexLayout.findViewById(R.id.button_right);
		btn_refresh.setBackgroundResource(R.drawable.btn_nav_refresh);
		btn_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Refresh runs the same full reset as the first load.
				reloadUI();
			}
		});

	 }

	 
	 
	 /**
	  * Runs on every reload, so each reload registers the click listener again and adds one newly
	  * inflated footer.
	  */
	 private void setupViews()
	 {
		// 为每一个item 绑定事件
		 mListView.setOnItemClickListener(new OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent,
					 View view, int position, long id) {
				 if (mAdapter != null) {
					 WendaQuestion wq = mAdapter.getItem(position);
					 if (wq != null) {
						 Intent intent = new Intent();
						 intent.setClass(WendaQuestionTagListActivity.this,WendaAnswerListActivity.class);
						 Bundle bundle = new Bundle();  
						 
						 AppParcelable _question_parcelable = new AppParcelable(wq);
						 bundle.putParcelable("QUESTION_PARCELABLE", _question_parcelable);
						 // The answer screen receives the question twice: as a parcelable in the
						 // bundle and as its id.
						 intent.putExtra("question_id", wq.id);
						 intent.putExtras(bundle);
						 
						 WendaQuestionTagListActivity.this.startActivityForResult(intent,0);
					 }
				 }
			 }
		 });
		 
		
		 LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // Inflated with no parent and attachToRoot false, so the footer can be handed to
		 // addFooterView.
		 mListViewFooterView = layoutInflater.inflate(R.layout.common_listview_footer, null,false);
		 mProgressBar = mListViewFooterView.findViewById(R.id.progress_bar_loading);
		 mProgressBarTip=mListViewFooterView.findViewById(R.id.txt_loading_tip);
		 mLoadMoreButton = mListViewFooterView.findViewById(R.id.btn_more);
		 
		 mLoadMoreButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onPageChanging();
				}
		 });

		 // The footer is added here, before reloadUI calls setAdapter. Older ListView versions
		 // accepted footers only before the adapter was set.
		 mListView.addFooterView(mListViewFooterView);
	 }
	 
	 
	 
	/**
	 * 重新加载
	 * */
	 protected void reloadUI()
	 {
		 //检测是否有网络
		 boolean _network = CommonTool.checkNetWorkStatusWithoutNetSetting(this);
		 // Offline, the reload stops here and the current list and footer stay as they are.
		 if(!_network) return;
		 
		 // Flag -1 removes the previous footer, so the footer that setupViews adds next is the
		 // only one.
		 if(mListView.getFooterViewsCount() > 0) setProggressBarVisible(-1);
		 if(mListView.getCount()>0) mListView.removeAllViewsInLayout();
	       
		 // A fresh list object makes tasks still running from before the reload fail their
		 // identity check.
		 mWendaQuestionListData=new ArrayList<WendaQuestion>();
		 mAdapter = new WendaQuestionListAdapter(this, mWendaQuestionListData,mTag);
		 setupViews();
		 
		 mListView.setAdapter(mAdapter);
		 
		 mCanLoad = true;
		 mPageIndexGlobal = 1;
		 onPageChanging();
	 }
	
	 
	 
	 /**
	  * 设置Progressbar的显示隐藏
	  * @param flag  1为显示，0为默认隐藏，-1为进度条消失
	  * */
	public void setProggressBarVisible(int flag)
	 {
		switch (flag) {
		case -1:
		{
			// The null check lets flag -1 run twice without error.
			if(mListViewFooterView != null) {
				mListView.removeFooterView(mListViewFooterView);
				mListViewFooterView = null;
			}
		}
			break;
		case 0:
		{
			 // Loading has finished: the spinner is hidden and the load-more button is shown
			 // again.
			 mLoadMoreButton.setVisibility(View.VISIBLE);
		     mProgressBar.setVisibility(View.GONE);
		     mProgressBarTip.setVisibility(View.GONE);
		}
		   break;
		 case 1:
		 {
			 mProgressBar.setVisibility(View.VISIBLE);
			 mProgressBarTip.setVisibility(View.VISIBLE);
		     mLoadMoreButton.setVisibility(View.GONE);
		 }
	        break;
		default:
		     break;
		}
	 }
	   
	 
	   /**
		 * 当页改变时候触发
		 */
		public void onPageChanging() {
					if (mCanLoad && CommonTool.checkNetWorkStatus(this,
							mRequestCode)) {
						// The task captures the page index now. Two quick taps therefore start two
						// tasks for the same page.
						LoadBindData load = new LoadBindData(mPageIndexGlobal);
						load.execute();
					}
		}

		public List<WendaQuestion> getData(int pageIndex)
		 {
			 //从服务器下载列表数据
			 mWendaQuestionListJsonData=DealDataTool.getBaikeWendaQuestionTagListJsonData(this,pageIndex,mTag);
			 List<WendaQuestion> lstQuestion=DealDataTool.getBaikeWendaQuestionListFromJsonData(mWendaQuestionListJsonData);
			 return lstQuestion;
		 }
	 
	   public class LoadBindData extends AsyncTask<Void, Integer, String> {

			private int pageIndex;
			private List<WendaQuestion> questionList;
			// The list this task was started for; a refresh replaces it.
			private final List<WendaQuestion> listData = mWendaQuestionListData;
			
			public LoadBindData(int pageIndex) {
				this.pageIndex = pageIndex;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected void onPostExecute(String result) {
				// A task started before a refresh, or a second one for a page already added, leaves
				// the list, its footer and the page index alone.
				if (listData != mWendaQuestionListData || pageIndex != mPageIndexGlobal) return;
				setProggressBarVisible(0);
				
				// A non-null tip means the stored JSON was judged a network error, and nothing is
				// appended.
				String info_tip = CommonTool.dealNetworkError(mWendaQuestionListJsonData);
				if (info_tip != null) {
					CommonTool.showToastTip(getApplicationContext(), info_tip);
				} else if (questionList != null && !questionList.isEmpty()) {
					mWendaQuestionListData.addAll(questionList);
					mAdapter.notifyDataSetChanged();
					mPageIndexGlobal++;
					
					// Only the first page scrolls back to the top.
					if (pageIndex == 1) mListView.setSelection(0);
					
					// A short page counts as the last. With 7 items, for example, the footer is
					// removed and no further loads can be requested.
					if (questionList.size() < 10) setProggressBarVisible(-1);

				} else if (questionList != null && questionList.isEmpty()) {
					CommonTool.showToastTip(WendaQuestionTagListActivity.this,
							"没有更多提问列表!");
					setProggressBarVisible(-1);
				} else if (questionList == null) {
					// A null list leaves the footer with its button visible, so the user can retry
					// the same page.
					CommonTool.showToastTip(WendaQuestionTagListActivity.this,
							"获取更多提问列表出错，请按列表底部加载更多按钮重试!");
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				// Goes to onProgressUpdate on the UI thread, which shows the spinner and hides the
				// button.
				publishProgress(1);
				
				String result = null;
				
				questionList = getData(pageIndex);
				// mCanLoad is set here only when a non-empty page arrives.
				if (questionList != null && questionList.size() > 0) {
					result = "OK";
					mCanLoad = true;
				}
				
				return result;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// The value passed is a setProggressBarVisible flag.
				setProggressBarVisible(values[0]);
			}
		}

}
