/*
 * Shows search results in two tabs, "article_tab" and "baike_tab", each hosting its own activity,
 * with a radio group that follows the current tab. handleIntent accepts ACTION_SEARCH from the
 * search dialog (query text plus type in app data) and ACTION_VIEW from the index screen (keyword
 * and type extras). Both paths end in switchTab with the type plus "_tab". dealSearchResultTab
 * passes the keyword to the hosted activity for the current type and calls its reloadUI. Per-type
 * flags make each tab refresh once per new query, not on every later switch. onCreate builds the
 * tabs before handling the first intent because the switch looks up hosted activities by tag.
 */
package com.vallavex.hangjia.activity.search;

import android.app.SearchManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

/**
 * Search Content Activity
 */
public class SearchResultTabActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {

	private String mSearchKeywords;

	private TabHost mHost;
	private TextView mTxtSearchKeywords;

	private Intent mSearchArticleList;
	private Intent mSearchBaikeList;

	/**
	 * Holds "article" or "baike"; set from intents or radio taps, and sent back as app data on the
	 * next search.
	 */
	private String mSearchType;
	
	private int mRequsetCode = 40000;

	/**
	 * Set true for each new query and cleared after the matching tab's activity has reloaded, so
	 * revisiting a tab passes isNeedRefresh false.
	 */
	private boolean isRefreshBaikeResult = true;
	private boolean isRefreshArticleResult = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_tabs);
		
		mTxtSearchKeywords = (TextView)this.findViewById(R.id.txt_search_input);
		mTxtSearchKeywords.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSearchRequested();
			}
		});

		// 文章
		mSearchArticleList = new Intent();
		mSearchArticleList.setClass(this, SearchArticleActivity.class);
		
		// 百科
		mSearchBaikeList = new Intent();
		mSearchBaikeList.setClass(this, SearchBaikeActivity.class);

		// Listeners and tabs must exist before handleIntent, since switchTab checks radios and
		// fetches tab activities by tag.
		initRadios();

		setupIntent();

		Intent intent = getIntent();
		handleIntent(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the new intent so later getIntent calls return it and not the one that created
		// the activity.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	public boolean onSearchRequested() {
	    Bundle appDataBundle = new Bundle();
	    appDataBundle.putString("search_type", mSearchType);
	    startSearch(null, false, appDataBundle, false);
	    return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void setCurTab(TabHost tabHost, String tab_tag) {
		tabHost.setCurrentTabByTag(tab_tag);
        RadioGroup rg = (RadioGroup) findViewById(R.id.rg_search_tabs);
        // Checking a radio button that was not already checked fires onCheckedChanged, which sets
        // mSearchType and runs dealSearchResultTab as well.
        if ("article_tab".equals(tab_tag)) {
            rg.check(R.id.rb_search_article);
        }
        else if ("baike_tab".equals(tab_tag)) {
            rg.check(R.id.rb_search_baike);
        }
    }
	
	private void handleIntent(Intent intent) {
	    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	    	
	    	MobclickAgent.onEvent(getApplicationContext(), "USER_SEARCH_CLICK");
	    	
	        SearchRecentSuggestions suggestions = new
	                SearchRecentSuggestions(this,
	                        SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
	        
	        //Clear Search History
	        if(TextUtils.equals("清除搜索记录", intent.getStringExtra(SearchManager.QUERY).trim())){
	        	suggestions.clearHistory();
	        }
	        else{
	        	// A new query marks both tabs as stale so each reloads the first time it is shown.
	        	isRefreshBaikeResult = true;
	        	isRefreshArticleResult = true;

	            mSearchKeywords = intent.getStringExtra(SearchManager.QUERY).trim();
	        	mTxtSearchKeywords.setText(mSearchKeywords);
	        	
	            suggestions.saveRecentQuery(mSearchKeywords, null);
	            Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
	            // App data comes from onSearchRequested in either search activity; without it the
	            // type is unknown and the screen closes.
	            if(appData != null){
	            	mSearchType = appData.getString("search_type");
	            	switchTab(mSearchType+"_tab");
	            }
	            else{
	            	CommonTool.showToastTip(getApplicationContext(), "搜索类型参数传递错误!");
	            	finish();
	            }
	        }
	    }
	    else if(Intent.ACTION_VIEW.equals(intent.getAction())){
	    	// Extras come from SearchIndexActivity's hot keyword click; an empty keyword or type
	    	// closes the screen with a toast.
	    	mSearchKeywords = intent.getStringExtra("search_keywords").trim();
	    	if(TextUtils.isEmpty(mSearchKeywords)){
            	CommonTool.showToastTip(getApplicationContext(), "搜索关键字传递错误!");
            	finish();
	    	}
            else{
	    		mTxtSearchKeywords.setText(mSearchKeywords);
	    	
	    		mSearchType = intent.getStringExtra("search_type").trim();
	    		if(TextUtils.isEmpty(mSearchType)){
	            	CommonTool.showToastTip(getApplicationContext(), "搜索类型参数传递错误!");
	            	finish();
	    		}
	    		else{
			    	switchTab(mSearchType+"_tab");
	    		}
	    	}
	    }
	}


	private void initRadios() {
		// 搜索类型
		((RadioButton) findViewById(R.id.rb_search_article))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.rb_search_baike))
				.setOnCheckedChangeListener(this);
	}
	
	private void setupIntent() {
		mHost = getTabHost();

		buildTabActiviy("article_tab", mHost);
		buildTabActiviy("baike_tab", mHost);
	}
	
	private void buildTabActiviy(final String tab_tag, final TabHost tabHost) {
		// The tags used here are the type values plus "_tab", which switchTab and
		// dealSearchResultTab rely on.
		if ("article_tab".equals(tab_tag))
			tabHost.addTab(buildTabSpec(tab_tag, R.string.string_empty, R.drawable.tab_3_cols_n, mSearchArticleList));
		else if ("baike_tab".equals(tab_tag))
			tabHost.addTab(buildTabSpec(tab_tag, R.string.string_empty, R.drawable.tab_3_cols_n, mSearchBaikeList));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The same listener is called for the button losing its check, which changes no tab but
		// still runs dealSearchResultTab for the current type.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rb_search_article:
				mHost.setCurrentTabByTag("article_tab");
				mSearchType = "article";
				break;
			case R.id.rb_search_baike:
				mHost.setCurrentTabByTag("baike_tab");
				mSearchType = "baike";
				break;
			default:
				break;
			}
		}
		dealSearchResultTab();
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		// The indicator shows only the icon with empty text.
		return mHost.newTabSpec(tag).setIndicator("", 
				getResources().getDrawable(resIcon)).setContent(
				content);
	}
	
	public void switchTab(String tab_tag) {
		mHost = getTabHost();
		setCurTab(mHost, tab_tag);

		dealSearchResultTab();
	}
	
	/**
	 * Fetches the running activity for the current tab by tag and writes its keyword and refresh
	 * flag directly before calling reloadUI. The flag is then cleared so repeat calls for the same
	 * query reload without a refresh.
	 */
	private void dealSearchResultTab(){
		//#1.刷新百科搜索结果
		if (TextUtils.equals("baike", mSearchType)){
			SearchBaikeActivity sba = (SearchBaikeActivity) getLocalActivityManager().getActivity(
					mSearchType+"_tab");
			sba.isNeedRefresh = isRefreshBaikeResult;
			sba.mSearchKeywords = mSearchKeywords;
			sba.reloadUI();
			isRefreshBaikeResult = false;
		}
		//#2.刷新文章搜索结果
		else if (TextUtils.equals("article", mSearchType)){
			SearchArticleActivity saa = (SearchArticleActivity) getLocalActivityManager().getActivity(
					mSearchType+"_tab");
			saa.isNeedRefresh = isRefreshArticleResult;
			saa.mSearchKeywords = mSearchKeywords;
			saa.reloadUI();
			isRefreshArticleResult = false;
		}
	}
}
