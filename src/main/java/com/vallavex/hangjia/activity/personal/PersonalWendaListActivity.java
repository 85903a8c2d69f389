/*
 * Shows a paged list of the user's question and answer items, with a footer that offers "more" or
 * shows a spinner. onCreate builds the nav bar and the row click handling, then calls reloadUI,
 * which resets the list, adapter and footer and starts page 1 through onPageChanging. Each page is
 * fetched by a LoadBindData task: doInBackground calls getData and advances mPageIndexGlobal, and
 * onPostExecute appends the items and sets the footer through setProggressBarVisible. The refresh
 * button, the refresh menu item and an OK result for mRequestCode all go through reloadUI. A task
 * started before a reload finds a different mWendaList and drops its result.
 */
package com.vallavex.hangjia.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.hangjia.activity.wenda.WendaAnswerListActivity;
import com.vallavex.hangjia.activity.wenda.WendaCommentListActivity;
import com.vallavex.hangjia.adapter.personal.PersonalWendaListAdapter;
import com.vallavex.hangjia.model.WendaItem;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.vallavex.hangjia.util.UITool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PersonalWendaListActivity extends Activity {

	private View loadMoreButton;
	private View progressBar;
	private View progressBarTip;
	
	/**
	 * Passed to CommonTool.checkNetWorkStatus and matched in onActivityResult, where an OK result
	 * carrying this code reloads the list.
	 */
	final  int  mRequestCode = 60002;
	ListView mListViewWenda = null;
	List<WendaItem> mWendaList = new ArrayList<WendaItem>();
	PersonalWendaListAdapter adapter = null;
	
	View footerView;
	
	int mWendaAllCount = -1;
	
	/**
	 * Gate checked by onPageChanging; reloadUI sets it to true before the first page is requested.
	 */
	private boolean mCanLoad;
	/**
	 * Next page to request, counted from 1. reloadUI sets it to 1 and each load that returns items
	 * adds one, so after pages 1 and 2 succeed it holds 3.
	 */
	private  int mPageIndexGlobal = 0;
	static int lstPagePerCount = 0;
	
	/**
	 * Raw response of the last fetch, kept so that onPostExecute can ask
	 * CommonTool.dealNetworkError whether it was an error.
	 */
	String mWendaListJsonData = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_wenda_list); 
        LinearLayout viewNavbarLayout = (LinearLayout)findViewById(R.id.layout_nav);
		viewNavbarLayout.setVisibility(View.VISIBLE);
		
		// Records the open time in whole seconds; for example 12,345 ms is stored as the string
		// "12".
		CommonTool.setGlobal("Config", "LAST_OPEN_TIME_INDEX", 
				String.valueOf(System.currentTimeMillis()/1000), 
				this);
        
        // The inflated nav_bar is only a source. Its button group is first detached from that
        // parent, because a view that has a parent cannot be added to another, and is then moved
        // into layout_nav.
        LinearLayout layout = (LinearLayout)((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).
        inflate(R.layout.nav_bar, null);
        View v = layout.findViewById(R.id.layout_nav_all_image_button);
        layout.removeView(v);
        viewNavbarLayout.addView(v);
        Button btn_personal = (Button)v.findViewById(R.id.button_back);
        btn_personal.setText("返回");
        btn_personal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalWendaListActivity.this.finish();
			}
		});
        
        TextView txtv = (TextView)viewNavbarLayout.findViewById(R.id.txt_nav_title);
        txtv.setText("问答");
        
        // The right-hand image button of the same group becomes a refresh button that restarts the
        // list from page 1.
        ImageButton btn_refresh = (ImageButton)v.findViewById(R.id.imagebutton_right);
        btn_refresh.setImageResource(R.drawable.icon_btn_refresh);
        btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadUI();
			}
		});
        
        //设置ListView ( 问答数据 )
        mListViewWenda = (ListView) findViewById(R.id.listview_wenda_list);
        mListViewWenda.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        	{
        		// The footer row holds no item, so its position gives null.
        		WendaItem wdItem = (WendaItem) parent.getItemAtPosition(position);
        		if(wdItem != null)
        		{
        			// Types 1 and 2 open the answers to the question with this id, and type 3
        			// opens the comments on the answer with this id; any other type does nothing.
        			int type = wdItem.type;
        			switch( type )
        			{
        				//打开问题的回答列表
        				case 1:
        				case 2:
        				{
        					Intent intent = new Intent();
        					intent.putExtra("question_id", wdItem.id);
        					intent.setClass(PersonalWendaListActivity.this, WendaAnswerListActivity.class);
        					startActivity(intent);
        				}
        				break;
        				//打开回答的评论列表
        				case 3:
        				{
        					Intent intent = new Intent();
        					intent.putExtra("answer_id", wdItem.id);
        					intent.setClass(PersonalWendaListActivity.this, WendaCommentListActivity.class);
        					startActivity(intent);
        				}
        				break;
        			}
        		}
        	}
        });
        
        reloadUI();
        
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    
    @Override
	public void onPause()
    {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
    	MenuItem mRefreshMenuItem = menu.add("刷新");
    	mRefreshMenuItem.setIcon(R.drawable.menu_item_refresh);
    	UITool.addMenu("common", menu, this);
		return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
    {
    	CharSequence menuTitle = item.getTitle();
    	boolean ret = false;
	    // Items are matched by title, so this string must stay the same as the one added in
	    // onCreateOptionsMenu; every other item goes to UITool.dealMenuItem.
	    if ( TextUtils.equals(menuTitle, "刷新") ) 
		{
	    	reloadUI();
	    	ret = true;
		}else{
			ret = UITool.dealMenuItem(this, item);
		}
		return ret;
	}
    
    @Override
    public boolean onPrepareOptionsMenu (Menu menu)
    {
    	// Lets UITool adjust the menu each time before it is shown.
    	UITool.dealLoginStateMenu(menu, this);
    	return super.onPrepareOptionsMenu(menu);
    }
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if ( requestCode == mRequestCode )
		{
			if ( resultCode == RESULT_OK  )
			{
				reloadUI();
			}
		}		
	}
	
	
	
	protected void reloadUI()
	{
		// Without network nothing is reset, so the list already on screen stays as it was.
		if( CommonTool.checkNetWorkStatus(PersonalWendaListActivity.this, mRequestCode) == false)
			return;
		
		//移除旧的页脚
		if( mListViewWenda.getFooterViewsCount() > 0 )
		{
			// Drops the old footer; setFooterView adds a new one below.
			setProggressBarVisible( -1 );
		}
		
		if( mListViewWenda.getCount() > 0 ) { mListViewWenda.removeAllViewsInLayout(); }
		
		// This is a new list object, not a cleared one. Running LoadBindData tasks compare their
		// saved list with this field and discard their results once the two differ.
		mWendaList = new ArrayList<WendaItem>();
        adapter = new PersonalWendaListAdapter(PersonalWendaListActivity.this,mWendaList); //有新数据覆盖
		
        // The footer is added before setAdapter, which older platform versions require for a
        // ListView footer.
        setFooterView();//set list view footer
		
        mListViewWenda.setAdapter(adapter);
        adapter.notifyDataSetChanged();
		
		mCanLoad = true;
		mPageIndexGlobal = 1;
		onPageChanging();//开始加载  
		
	}
	
	/**
	 * 添加添加更多条目
	 */
	private void setFooterView()
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new footer and points the three footer fields at its views; the
        // "more" button loads the next page.
        footerView = inflater.inflate(R.layout.common_listview_footer, null, false);

        progressBar = footerView.findViewById(R.id.progress_bar_loading);
        progressBarTip = footerView.findViewById(R.id.txt_loading_tip);
        loadMoreButton = footerView.findViewById(R.id.btn_more);
        
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	onPageChanging();
			}
        });
        mListViewWenda.addFooterView(footerView);
	}
	
	/**
	 * -1：移除页脚；0：显示“更多”按钮；1：显示加载进度
	 */
	public void setProggressBarVisible(int isShow)
	{
		switch(isShow)
		{
		case -1:
            // The null check makes a second removal do nothing, since the first removal clears
            // footerView.
            if( footerView != null )
            {
            	mListViewWenda.removeFooterView(footerView);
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
	 * 获得“我的问答”列表数据
	 */
	public void onPageChanging() 
	{
		// Starts one background load, but only when loading is allowed and the network check
		// passes.
		if (  this.mCanLoad && CommonTool.checkNetWorkStatus(PersonalWendaListActivity.this, mRequestCode) )
		{
			LoadBindData load = new LoadBindData(mWendaAllCount,mPageIndexGlobal);
			load.execute();
        }
	}
	

    public List<WendaItem> getData( int pageSize , int pageIndex )
    {      	 
    	// The page requested is whatever mPageIndexGlobal holds when this runs, not the pageIndex
    	// argument; the page size is the configured one, as the other my-Q&A lists use.
    	mWendaListJsonData = DealDataTool.getMyWendaListJsonData( this ,mPageIndexGlobal, Integer.parseInt(getString(R.string.my_wenda_list_per_count)));
    	// onPostExecute treats a null result here as a failed load and an empty result as the end
    	// of the list.
    	List<WendaItem> lstWenda = DealDataTool.getMyWendaListFromJsonData(mWendaListJsonData);
    	return lstWenda;
    }
    
    /**
     * One page load: doInBackground runs off the UI thread, while onProgressUpdate and
     * onPostExecute run on it.
     */
    public class LoadBindData extends AsyncTask<Void, Integer, String>
    {
		private int pageSize; 
		private int pageIndex;
		/**
		 * Set in doInBackground and read in onPostExecute.
		 */
		private List<WendaItem> wendaList;
		// The list shown when this load started; a refresh replaces it, and the load is then stale.
		private List<WendaItem> shownList = mWendaList;
		
		public LoadBindData(int pageSize, int pageIndex)
    	{
    		super();
    		this.pageSize = pageSize;
    		this.pageIndex = pageIndex;
    	}
		
    	@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result)
		{
			// A reload has happened since this task started, so this page belongs to the old list
			// and is ignored.
			if( shownList != mWendaList ) { return; }
			// Returns the footer to the "more" button first; the branches below may then remove
			// the footer.
			setProggressBarVisible( 0 );
			
			// A non-null tip marks the response as an error: only the tip is shown and the list
			// stays unchanged.
			String info_tip = CommonTool.dealNetworkError(mWendaListJsonData);
			if( info_tip != null )
			{
				CommonTool.showToastTip(getApplicationContext(), info_tip);
			}
			else if( wendaList != null && !wendaList.isEmpty() )
			{
				mWendaList.addAll(wendaList);
            	adapter.notifyDataSetChanged();
            	// After the first page the list scrolls back to the top.
            	if(pageIndex == 1 )
            	{
            		mListViewWenda.setSelection(0);
            	}
            	
            	// A page with fewer than ten items is taken as the last one. For example, when 7
            	// items are appended the footer is removed and no "more" button remains.
            	if( wendaList.size() < 10 )
            	{
            		setProggressBarVisible( -1 );
            	}
				
			}
			else if ( wendaList != null && wendaList.isEmpty() )
			{
				CommonTool.showToastTip(getApplicationContext(),"没有更多问答列表!");
				setProggressBarVisible( -1 );
			}			
			else
			{
				//error
				CommonTool.showToastTip(getApplicationContext(),"获取更多问答出错，请点击菜单键刷新后重试!");
				setProggressBarVisible( -1 );
			}
		}
    	
		@Override
		protected String doInBackground(Void... params)
		{
			// Shows the spinner: the value 1 reaches setProggressBarVisible through
			// onProgressUpdate on the UI thread.
			publishProgress(1);//正在加载...
			wendaList = getData(pageSize,pageIndex);
			
			if( wendaList == null ||  wendaList.size() <= 0 || shownList != mWendaList )
			{
				return null;
			}
			else
			{
				// Runs on the background thread. An empty, failed or stale page leaves the counter
				// unchanged, so the next load repeats the same page.
				mCanLoad = true;
				mPageIndexGlobal++;
				return "OK";
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... value)
		{
			//正在加载...
			setProggressBarVisible(value[0]);
		}
    }//(end)LoadBindData 

}
