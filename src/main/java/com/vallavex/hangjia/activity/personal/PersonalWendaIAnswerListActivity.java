/*
 * Shows the signed-in user's own answers as a paged pull-to-refresh list that loads one page at a
 * time in the background. reloadUI checks the network and login, builds the user-specific query
 * from the stored userId, creates the list and adapter on first use, and resets paging to page 1.
 * onPageChanging then builds the URL for the current page and starts the background task. The task
 * fetches and parses the data, advances the page counter or stops paging, and onPostExecute merges
 * the rows, sets the footer state and shows the empty or login layout or a toast. On resume, a
 * stored "is_refresh_wenda_ianswer" flag set to "1" clears the list and reloads it.
 */
package com.vallavex.hangjia.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.hangjia.activity.base.HDBaseListActivity;
import com.vallavex.hangjia.activity.more.Login;
import com.vallavex.hangjia.adapter.personal.PersonalWendaAnswerListAdapter;
import com.vallavex.hangjia.model.PersonalWendaAnswer;
import com.vallavex.hangjia.task.WeakAsyncTask;
import com.vallavex.hangjia.ui.view.HDPullToRefreshListView;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.vallavex.hangjia.util.UITool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PersonalWendaIAnswerListActivity extends HDBaseListActivity
{
	/**
	 * Backs the adapter as the same instance, so clearing or adding here followed by
	 * notifyDataSetChanged updates the rows; onDestroy nulls it, and reloadUI recreates it when it
	 * is null.
	 */
	List<PersonalWendaAnswer> mPersonalWendaAnswerListData;
	private PersonalWendaAnswerListAdapter personalWendaAnswerListAdapter;
	
	/**
	 * Built by initPageDepartPara as the template plus page and count; the template is set in
	 * reloadUI and must exist before any page request.
	 */
	String answerListPara = null;
	String answerListParaTemplet = null;
	
	private String urlWendaIAnswerList = null;
	/**
	 * Gates onPageChanging; reloadUI sets it true, and it turns false when a page comes back empty
	 * or shorter than pagePerCount.
	 */
	private boolean canLoad;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setListView(R.layout.person_wenda_list, 40004);
        // A signed-out user gets only the empty layout with its login button; no load-more
        // listener is attached and nothing is fetched.
        if(!CommonTool.isLogin(getApplicationContext()))
    	{
    		showResultLayout(false);
    	}
        else
        {
            String answerCountStr=getString(R.string.my_wenda_list_per_count);
            // The page size comes from a string resource, so parseInt throws if that resource is
            // not a plain integer.
            pagePerCount = Integer.parseInt(answerCountStr);
	        ((HDPullToRefreshListView)getListView()).setOnLoadMoreListener(new HDPullToRefreshListView.OnLoadMoreListener() {	
	        	public void onLoadMore() {
					// Load-more clears isRefresh so onPostExecute appends the next page instead of
					// replacing the list.
					isRefresh = false;
					onPageChanging();
	        	}
	        });
    		reloadUI();
        }
    }
	
	/**
	 * Empties the visible list before reloading, so stale rows are not shown while page 1 loads;
	 * the flag is cleared only after a non-empty first page arrives.
	 */
	public void judgeIsRefresh()
	{
		if(TextUtils.equals("1", CommonTool.getGlobal("Config", "is_refresh_wenda_ianswer", this.getApplicationContext())))
		{
			// The cast assumes the list adapter is wrapped in a HeaderViewListAdapter; the real
			// answer adapter is reached through getWrappedAdapter.
			HeaderViewListAdapter listHeaderViewAdapter= (HeaderViewListAdapter) getListView().getAdapter();
			if(listHeaderViewAdapter != null)
			{
				PersonalWendaAnswerListAdapter pwala = (PersonalWendaAnswerListAdapter) listHeaderViewAdapter.getWrappedAdapter();
				if(pwala != null&& mPersonalWendaAnswerListData!=null)
				{
					mPersonalWendaAnswerListData.clear();
					pwala.notifyDataSetChanged();
				}
			}
			reloadUI();
		}
	}
	/**
	 * true shows the list; false shows the empty tip, with the login button shown only while
	 * signed out.
	 */
	private void showResultLayout(boolean isShow)
	{
		View viewNoResult=findViewById(R.id.layout_wenda_no_result_list);
		View viewLoginButton=findViewById(R.id.btn_my_wenda_login_tip);
		TextView tvNoResultTip=(TextView)findViewById(R.id.txt_my_wenda_tip);
		ImageView ivNoResultTip=(ImageView)findViewById(R.id.image_my_wenda_tip);
		if(isShow==true)
		{
			viewNoResult.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
		}
		else
        {
            viewNoResult.setVisibility(View.VISIBLE);
            getListView().setVisibility(View.GONE);
            tvNoResultTip.setText("争做热心肠，互助你我他，快去回答吧！");
    	    ivNoResultTip.setImageResource(R.drawable.icon_no_my_answer_result);
    	    if(!CommonTool.isLogin(getApplicationContext()))
    	    {
    	    	viewLoginButton.setVisibility(View.VISIBLE);
    	    	viewLoginButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.setClass(view.getContext(), Login.class);
						// Login is started through the parent activity using mRequestCode.
						getParent().startActivityForResult(intent, mRequestCode);
						
					}
				});
    	    }
    	    else
    	    {
    	    	viewLoginButton.setVisibility(View.GONE);
    	    }
        }
	}
	
	@Override
    public void onResume()
	{
		super.onResume();
		// Runs on every resume, so a refresh flag stored while this screen was hidden is picked up
		// here.
		judgeIsRefresh();		
		MobclickAgent.onResume(this);
	}
	@Override
    public void onPause()
	{
		super.onPause(); 
		MobclickAgent.onPause(this);
	}
	@Override
    protected void onDestroy()
	{   
		super.onDestroy();
		if (mPersonalWendaAnswerListData != null)
		{
			mPersonalWendaAnswerListData.clear();
			mPersonalWendaAnswerListData = null;
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add("刷新").setIcon(R.drawable.menu_item_refresh);
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		boolean result = true;
		// Matches on the title text, so it must equal the string added in onCreateOptionsMenu.
		if(TextUtils.equals(item.getTitle(), "刷新"))
		{
			reloadUI();
		}
		else
		{
			result = UITool.dealMenuItem(this, item);
		}
		
		return result;
	}
	
	protected void onActivityResult( int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	 	// Only a RESULT_OK for mRequestCode reloads, so the list is fetched after a sign-in
	 	// through this path.
	 	if (requestCode == mRequestCode) 
	 	{
			if (resultCode == RESULT_OK) 
			{
				reloadUI();
			}
	 	}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back is handled by the parent tab activity rather than closing this one.
			return UITool.onBackButtonPressedAtTabIndex(getParent());
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void reloadUI()
	{
		// If the network check fails, nothing is reset and the current list stays as it is.
		if(CommonTool.checkNetWorkStatus(getApplicationContext(),mRequestCode))
    	{
			if(!CommonTool.isLogin(getApplicationContext()))
            {
    			showResultLayout(false);
            	return;
            }
			else
			{
				showResultLayout(true);
			}
			
			String strUserId = CommonTool.getGlobal("User", "userId", getApplicationContext());
			answerListParaTemplet = "m=baike_apple&a=answers&datatype=json&userid="+strUserId;
			
    		// Marks the next load as a refresh, so page 1 replaces existing rows and the header
    		// progress is closed.
    		isRefresh = true;
			((HDPullToRefreshListView)getListView()).showHeadViewProgress();
			// The list and adapter are created only once; later reloads keep them, and the old
			// rows are replaced only when new data arrives.
			if (getListView().getAdapter() == null || mPersonalWendaAnswerListData == null)
			{
				mPersonalWendaAnswerListData = new ArrayList<PersonalWendaAnswer>();
				personalWendaAnswerListAdapter = new PersonalWendaAnswerListAdapter(this, mPersonalWendaAnswerListData);
				
				getListView().setAdapter(personalWendaAnswerListAdapter);
			}
			canLoad = true;
			pageIndexGlobal = 1;
			onPageChanging();
    	}
		
	}
	
	private void initPageDepartPara()
	{
		// For example, with pageIndexGlobal 2 and pagePerCount 10 this appends "&page=2&count=10"
		// to the template.
		this.answerListPara = this.answerListParaTemplet + "&page="+pageIndexGlobal + "&count="+pagePerCount;
		this.urlWendaIAnswerList = "http://api.wiki-service.example/api.php?" + answerListPara;
	}
	
    /**
     * Runs on the background thread and fetches from the URL that initPageDepartPara prepared, not
     * from its arguments. It stores the raw response in jsonListData, which onPostExecute checks
     * again, and returns null when that response reports a network error.
     */
    protected ArrayList<PersonalWendaAnswer> getData(int pageSize, int pageIndex){
    	this.jsonListData=CommonTool.getDataFromUrl(urlWendaIAnswerList, this);
        String info_tip = CommonTool.dealNetworkError(jsonListData);
        if(info_tip != null){
            return null;
        }
    	ArrayList<PersonalWendaAnswer> lstAnswer = (ArrayList<PersonalWendaAnswer>) DealDataTool.getMyWendaAnswerListFromJsonData(jsonListData);
    	return lstAnswer;
    }
    
    protected void onPageChanging(){
    	// Once canLoad is false, load-more requests do nothing until reloadUI resets it.
    	if(canLoad)
		{
			initPageDepartPara();
			if(CommonTool.checkNetWorkStatus(getApplicationContext(), mRequestCode))
			{
				LoadPersonalWendaIAnswerDataTask load=new LoadPersonalWendaIAnswerDataTask(this);
    			// The page size and index are passed as they stand when the task starts.
    			load.execute(pagePerCount, pageIndexGlobal);
			}
		}
    }
    
    /**
     * WeakAsyncTask hands the target activity to each callback, and the task keeps the page size
     * and index that this request used.
     */
    private static class LoadPersonalWendaIAnswerDataTask extends WeakAsyncTask<Integer, Integer, ArrayList<PersonalWendaAnswer>, PersonalWendaIAnswerListActivity>
    {
        protected int pageSize;
        protected int pageIndex;
        protected WeakReference<HDPullToRefreshListView> mListView;
        public LoadPersonalWendaIAnswerDataTask(PersonalWendaIAnswerListActivity target) {
            super(target);
        }

        @Override
        protected ArrayList<PersonalWendaAnswer> doInBackground(PersonalWendaIAnswerListActivity target, Integer... params) {
            pageSize = params[0];
            pageIndex = params[1];
            ArrayList<PersonalWendaAnswer> answerList = target.getData(pageSize, pageIndex);
            // A non-empty page advances pageIndexGlobal so the next load asks for the following
            // page, and an empty page stops paging. A null result changes neither, so a retry asks
            // for the same page again.
            if (answerList != null && !answerList.isEmpty()) {
                target.canLoad = true;
                pageIndexGlobal++;
            } else if (answerList != null && answerList.isEmpty()) {
                target.canLoad = false;
            }
            return answerList;
        }

        @Override
        protected void onPostExecute(PersonalWendaIAnswerListActivity target, ArrayList<PersonalWendaAnswer> artList) {
            mListView = new WeakReference<HDPullToRefreshListView>((HDPullToRefreshListView)target.getListView());
            if (mListView != null)
            {
                HDPullToRefreshListView hdptrlv = mListView.get();
                if (hdptrlv != null)
                {
	                // Only a refresh closes the pull-down header; load-more only calls
	                // onLoadMoreComplete.
	                if(isRefresh)
	                {
	                	hdptrlv.onRefreshComplete();
	            	}
	                // The footer state is reset to 5 for each result and set to 6 in the branches
	                // where the list ends or stays empty.
	                hdptrlv.stateFooter = 5;
	                // The error is read from the raw response again because doInBackground returns
	                // only the parsed list.
	                String info_tip = CommonTool.dealNetworkError(jsonListData);
	                if(info_tip != null)
	                {
	                    CommonTool.showToastTip(target, info_tip);
	                    if (target.mPersonalWendaAnswerListData == null || target.mPersonalWendaAnswerListData.isEmpty())
	                    {
	                        hdptrlv.stateFooter = 6;
	                    }
	                    
	                    hdptrlv.onLoadMoreComplete();
	                    return;
	                }
	                else
	                {
	                	target.showResultLayout(true);
	                }
	                
	                if(artList !=null&&!artList.isEmpty())
	                {
	                    // On refresh the old rows are dropped first, so page 1 replaces the list
	                    // rather than duplicating it.
	                    if(isRefresh && target.mPersonalWendaAnswerListData != null && target.personalWendaAnswerListAdapter != null)
	                    {
	                    	target.mPersonalWendaAnswerListData.clear();
	                    }
	                    
	                    if (target.mPersonalWendaAnswerListData != null && target.personalWendaAnswerListAdapter != null)
	                    {
	                        target.mPersonalWendaAnswerListData.addAll(artList);
	                        target.personalWendaAnswerListAdapter.notifyDataSetChanged();
	                    }
	
	                    int questionCurListCount = artList.size();
	                    // The first page scrolls to the top and clears the stored refresh flag for
	                    // this list.
	                    if(pageIndex==1)
	                    {
	                        hdptrlv.setSelection(0);
	                        CommonTool.setIsRefreshMyWendaList("ianswer", false, target);
	                        
	                    }
	                    // A short page means no more data: with pagePerCount 10 and 7 rows
	                    // returned, paging stops.
	                    if(questionCurListCount<pagePerCount)
	                    {
	                    	target.canLoad=false;
	                    	hdptrlv.stateFooter = 6;
	                        
	                    }
	                }
	                else if(artList !=null&& artList.isEmpty())
	                {
	                	// An empty page with no rows shown switches to the empty layout; with rows
	                	// already shown, it only reports that there is no more.
	                	if (target.mPersonalWendaAnswerListData != null && target.mPersonalWendaAnswerListData.isEmpty())
	                	{
	                		hdptrlv.stateFooter = 6;
	                        target.showResultLayout(false);
	                	}
	                	else if (target.mPersonalWendaAnswerListData != null && !target.mPersonalWendaAnswerListData.isEmpty())
	                	{
	                		CommonTool.showToastTip(target, "没有更多我的回答列表!");
	                		hdptrlv.stateFooter = 6;
	                	}
	                }
	                else
	                {
	                    // A null result without a network error is treated as a load failure, and
	                    // the message depends on whether rows are already shown.
	                    if(target.mPersonalWendaAnswerListData !=null&&!target.mPersonalWendaAnswerListData.isEmpty())
	                    {
	                        CommonTool.showToastTip(target, "获取更多我的回答列表出错，请点击列表底部的更多按钮重试!");
	                    }
	                    else
	                    {
	                        CommonTool.showToastTip(target, "获取我的回答列表出错，请下拉刷新重试!");
	                        hdptrlv.stateFooter = 6;
	                    }
	                }
	                // Called on every path except the early return for a network error, which
	                // calls it itself.
	                hdptrlv.onLoadMoreComplete();
                }
            }

        }
    }
}
