/*
 * Shows the search landing screen: it loads hot search keywords in a background task and lists up
 * to ten of them. Tapping the keyword text opens the system search dialog. Tapping a listed
 * keyword saves it as a recent query and opens SearchResultTabActivity with ACTION_VIEW plus
 * keyword and type extras. mSearchType travels to the results screen as search-dialog app data.
 * Loading runs on create, from the refresh menu item, and after a successful return from the
 * activity started with mRequestCode.
 */
package com.vallavex.hangjia.activity.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.hangjia.adapter.search.SearchIndexListViewAdapter;
import com.vallavex.hangjia.model.SearchItem;
import com.vallavex.hangjia.task.WeakAsyncTask;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.vallavex.hangjia.util.UITool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.util.List;

/**
 * Search Index Activity
 */
public class SearchIndexActivity extends Activity {

	/**
	 * Filled by LoadBindData in the background, cut to ten entries in onPostExecute, and checked
	 * for content before a list click is handled.
	 */
	List<SearchItem> mHotSearchWordsList = null;
	List<SearchItem> mLatestSearchWordsList = null;
	List<SearchItem> mIntroduceQAList = null;

	//网络检查调起的Activity的请求码，返回成功后重新加载。
	final int mRequestCode = 20001;
	
	ListView mListViewHotSearchWords = null;
	
	/**
	 * Either "article" or the value of a non-null SEARCH_TYPE extra from onNewIntent; sent to the
	 * search dialog under the "search_type" key.
	 */
	public String mSearchType = "article";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_index);
		
		//导航栏
		LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nav_bar, null);
		View viewNavbarIndexLayout = layout.findViewById(R.id.layout_nav_no_button);
		layout.removeView(viewNavbarIndexLayout);
		
		TextView text_search_keywords = (TextView)this.findViewById(R.id.txt_search_keywords);
		text_search_keywords.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSearchRequested();
			}
		});
		
		//初始化Widget.
		mListViewHotSearchWords = (ListView)this.findViewById(R.id.grid_search_hot_words);
		mListViewHotSearchWords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// A click is acted on only once a non-empty hot list has been loaded and bound, so
				// the adapter has items to look up.
				if(mHotSearchWordsList != null && !mHotSearchWordsList.isEmpty()){
					dealHotAndLatestSearchWordsClick(position,(ArrayAdapter<?>) mListViewHotSearchWords.getAdapter());
				}
			}
		});

		reloadUI();
	}

	
	@Override
	public boolean onSearchRequested() {
	    Bundle appDataBundle = new Bundle();
	    // SearchResultTabActivity reads this key from SearchManager.APP_DATA to choose the tab, so
	    // the key name must stay in step there.
	    appDataBundle.putString("search_type", mSearchType);
	    // The arguments are no initial query, no text selection, the app data bundle, and no
	    // global search.
	    startSearch(null, false, appDataBundle, false);
	    return true;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without the extra, the previous search type is kept.
		if(intent.getStringExtra("SEARCH_TYPE")!=null){
			mSearchType = intent.getStringExtra("SEARCH_TYPE");
		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    //友盟
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    //友盟
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Deal Hot Or Latest SearchWords Click
	 */
	void dealHotAndLatestSearchWordsClick(int position,ArrayAdapter<?> adapter){
		// The adapter is the SearchIndexListViewAdapter bound in onPostExecute, so its items are
		// SearchItem; a null item does nothing.
		SearchItem si = (SearchItem) adapter.getItem(position);
		
	    if (si != null) {
	    	//Record This Search Data
	        SearchRecentSuggestions suggestions = new
	               SearchRecentSuggestions(this,
	                     SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
	        // Goes through SearchSuggestionProvider.insert, which keeps the history near ten
	        // entries.
	        suggestions.saveRecentQuery(si.key.trim(), null);
	        
	    	Intent intent = new Intent();
	        // These two extras are what SearchResultTabActivity's ACTION_VIEW branch reads; both
	        // are trimmed there again and must not be empty.
	        intent.putExtra("search_keywords", si.key.trim());
	        intent.putExtra("search_type", si.type.trim());
	        intent.setAction(Intent.ACTION_VIEW);
			intent.setClass(this, SearchResultTabActivity.class);
			this.startActivity(intent);
	    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is handed entirely to UITool, whose return value decides whether the key is
			// consumed.
			return UITool.onBackButtonPressedAtTabIndex(this);

		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Fetches the hot keyword JSON off the UI thread and binds the parsed list on the UI thread;
	 * both callbacks receive the activity as target.
	 */
	private static class LoadBindData extends WeakAsyncTask<Void, Void, List<SearchItem>, SearchIndexActivity> {

		public LoadBindData(SearchIndexActivity target) {
			super(target);
		}

		@Override
		protected List<SearchItem> doInBackground(
				SearchIndexActivity target, Void... params) {
			//获取最热搜索关键词
			String jsonHotSearchWordsData = DealDataTool.getSearchIndexHotKewordsListJsonData(target);
			// Stored on the activity as well as returned, and onPostExecute reads the field rather
			// than result.
			target.mHotSearchWordsList = DealDataTool.getSearchKeywordsListFromJson(jsonHotSearchWordsData);
            return target.mHotSearchWordsList;
		}

		@Override
		protected void onPostExecute(SearchIndexActivity target, List<SearchItem> result) {
			LinearLayout layoutHotSearchWords = (LinearLayout) target.findViewById(R.id.layout_search_hot_words);

			if (target.mHotSearchWordsList != null && target.mHotSearchWordsList.size() > 0) {

				layoutHotSearchWords.setVisibility(View.VISIBLE);
				// For example, 14 parsed items become a sublist of items 0 to 9, so at most ten
				// rows are shown.
				if(target.mHotSearchWordsList.size()>10)
					target.mHotSearchWordsList = target.mHotSearchWordsList.subList(0, 10);
				SearchIndexListViewAdapter gridViewHotSearchWordsAdapter = new SearchIndexListViewAdapter(target, target.mHotSearchWordsList);
				target.mListViewHotSearchWords.setAdapter(gridViewHotSearchWordsAdapter);
				gridViewHotSearchWordsAdapter.notifyDataSetChanged();

			} else {
				// A null or empty result hides the section and asks the user to refresh from the
				// menu.
				layoutHotSearchWords.setVisibility(View.GONE);
				CommonTool.showToastTip(target, "获取最热搜索信息失败，请按菜单键刷新后重试！");
			}

		}
	}
	
	/**
	 * 重置UI界面和数据
	 */
	protected void reloadUI() {
		// Loads only when CommonTool reports the network is usable; otherwise onActivityResult
		// reloads once the activity started with mRequestCode returns RESULT_OK.
		if (CommonTool.checkNetWorkStatus(this, mRequestCode)) {
			new LoadBindData(this).execute(new Void[0]);
        } 
	}
	
	//option menu
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		MenuItem mi=menu.add("刷新");
		mi.setIcon(R.drawable.menu_item_refresh);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		// The refresh item has no id, so it is matched by its title, which must equal the text
		// added in onCreateOptionsMenu.
		if (TextUtils.equals(item.getTitle(), "刷新")) {// 刷新
			reloadUI();
			consumed = true;
		} else {
			consumed = UITool.dealMenuItem(this, item);
		}
		return consumed;
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {
		// 处理登录／注销菜单
		UITool.dealLoginStateMenu(menu, this);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other request codes, or non-OK results, trigger no reload.
		if (RESULT_OK == resultCode
				&& mRequestCode == requestCode) {
			// 返回成功后再进行请求
			reloadUI();
		}
	}
}
