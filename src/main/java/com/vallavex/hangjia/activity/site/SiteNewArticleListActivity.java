/*
 * Shows a paged, pull-to-refresh list of the newest articles for one baike id taken from the
 * launching intent, and leaves when that id is missing. reloadUI resets paging to page 0 and calls
 * onPageChanging, which builds the page URL in initPageDepartPara and starts
 * LoadNewArtListDataTask. The task runs getData in the background, which fetches urlArtNewList and
 * parses it, and then moves pageIndexGlobal on after a non-empty page. Its onPostExecute merges
 * the articles into mArtListNewData and the adapter's id list, and sets the list footer. canLoad,
 * isRefresh, pageIndexGlobal and urlArtNewList carry state between these steps, so the URL must be
 * built before each fetch.
 */
package com.vallavex.hangjia.activity.site;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView.OnScrollListener;

import com.vallavex.hangjia.activity.base.HDBaseListActivity;
import com.vallavex.hangjia.activity.wenda.WendaAskActivity;
import com.vallavex.hangjia.adapter.site.SiteArticleListAdapter;
import com.vallavex.hangjia.model.Article;
import com.vallavex.hangjia.model.ArticleId;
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

public class SiteNewArticleListActivity extends HDBaseListActivity{
    /**
     * Read from the "baike_id" extra; it is sent as "baike_id" in every request and as
     * "ask_baike_id" to the ask screen.
     */
    int app_baike_id;
    String artListPara = null;
    /**
     * Holds "baike_id=<id>"; initPageDepartPara appends the start and limit parameters to it for
     * each page.
     */
    String artListParaTemplet = null;
    int cacheArtListHours = 0;
    int cacheArtListLocation = -1;
    List<Article> mArtListNewData;
    /**
     * Gates onPageChanging; it is false once a page comes back empty or shorter than pagePerCount.
     */
    private boolean canLoad;
    private SiteArticleListAdapter siteArticleListAdapter;
    private String mBaikeName;
    private String urlArtNewList = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setListView(R.layout.baike_site_article_list, 30001);
    	
        Intent i = this.getIntent(); 
        if(i == null){
			CommonTool.showToastTip(getBaseContext(), "百科站点参数传递失败");
			finish();
        }else{
        	// A missing extra gives the default 0, and 0 is treated as a failed hand-off.
        	app_baike_id = i.getIntExtra("baike_id", 0);  //获取百科id
        	if(app_baike_id == 0){
    			CommonTool.showToastTip(getBaseContext(), "百科站点参数传递失败");
    			finish();
        	}else{
        		mBaikeName = i.getStringExtra("baike_name"); 
    			String artCountStr = getString(R.string.site_article_list_per_count);
    			// Page size for the limit parameter and for the last-page test; Integer.parseInt
    			// throws if the resource text is not a whole number.
    			pagePerCount = Integer.parseInt(artCountStr);

    			cacheArtListLocation = Integer.parseInt("0");
    			//构造请求参数模板
    			artListParaTemplet = "baike_id="+app_baike_id;
    			
               ((HDPullToRefreshListView)getListView()).setOnLoadMoreListener(new HDPullToRefreshListView.OnLoadMoreListener(){

    				public void onLoadMore() {
    					//获取更多
    					isRefresh = false;
    					onPageChanging();
    				}
            	});
               ((HDPullToRefreshListView)getListView()).setOnScrollStateChangedListener(new HDPullToRefreshListView.OnScrollStateChangedListener() {
    				
    				public void OnScrollStateChanged(int scrollState) {
    					switch (scrollState) {
    					// 当不滚动时
    						case OnScrollListener.SCROLL_STATE_IDLE:
    							// The cast requires this activity to be hosted by
    							// SiteIndexTabActivity; any other parent makes it throw.
    							SiteIndexTabActivity sita = (SiteIndexTabActivity)getParent();
    									int firstVisibleItem = getListView().getFirstVisiblePosition();
    									// 列表回到顶部时显示百科信息栏
    									if(firstVisibleItem== 0){
    										sita.dealBaikeInfoLayout(true);
    									}else{
    									   sita.dealBaikeInfoLayout(false);
    									}
    							
    							break;
    					}
    				}
    			});               
        			
        		// Loads the first page once the listeners are in place.
        		reloadUI();
        		
        	}
        } 	
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    @Override
    public void onPause(){
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
		if(mArtListNewData != null){
			mArtListNewData.clear();
			mArtListNewData = null;
		}
    }        

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		CharSequence item_title = item.getTitle();
		boolean f = true;

		// Items are matched by title text, so a title that differs from these strings falls
		// through to UITool.dealMenuItem.
		if(TextUtils.equals(item_title, "刷新")){
			reloadUI();
		}
		else if (TextUtils.equals(item_title, "提问")) {
			Intent intent = new Intent();
			intent.putExtra("ask_baike_id", app_baike_id);
			intent.putExtra("ask_baike", mBaikeName);
			intent.setClass(this, WendaAskActivity.class);
			startActivity(intent);
		}
		else{
			f = UITool.dealMenuItem(this, item);
		}
		return f;
	}

	//初始化选项菜单
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		UITool.dealLoginStateMenu(menu, this);
		return super.onPrepareOptionsMenu(menu);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return for this activity's own request code reloads the list from page
		// 0.
		if (requestCode == mRequestCode && resultCode == Activity.RESULT_OK) {
			reloadUI();
		}
	}
	
	@Override
	public ArrayList<Article> getData(int pageSize, int pageIndex) {
		// The pageSize and pageIndex arguments are not used; the URL built by the last
		// initPageDepartPara call already encodes them. The raw reply goes into jsonListData so
		// onPostExecute can check it again for an error.
		jsonListData=CommonTool.getDataFromUrl(urlArtNewList,this);
		System.out.println("jsonListData********"+jsonListData);
		// A non-null result is an error message, and getData returns null with no parsing.
		if (CommonTool.dealNetworkError(jsonListData) != null) {
			return null;
		}
		
		ArrayList<Article> artList = DealDataTool.getSiteArtListData(jsonListData);
		return artList;
	}

	@Override
	public void onPageChanging() {
		if (canLoad){
			initPageDepartPara();
			
			if (CommonTool.checkNetWorkStatus(getApplicationContext(), mRequestCode)) {
				LoadNewArtListDataTask load = new LoadNewArtListDataTask(this);
				// doInBackground reads these by position, as params[0] for the page size and
				// params[1] for the page index.
				load.execute(pagePerCount, pageIndexGlobal);
	    	}
		}
	}

	@Override
	protected void reloadUI() {
		if (CommonTool.checkNetWorkStatus(getApplicationContext(), mRequestCode)) {
			
			isRefresh = true;
		   ((HDPullToRefreshListView)getListView()).showHeadViewProgress();
			// No load-more until the refresh's page is in; onPostExecute sets the footer again.
			((HDPullToRefreshListView)getListView()).stateFooter = 6;
	
			// The adapter and its backing list are made once and reused on later refreshes; old
			// rows are cleared only after a refresh returns new data.
			if (getListView().getAdapter() == null || mArtListNewData == null) {
				mArtListNewData = new ArrayList<Article>();
				siteArticleListAdapter = new SiteArticleListAdapter(this, mArtListNewData,app_baike_id);
				getListView().setAdapter(siteArticleListAdapter);
			}
			
			canLoad = true;
			// Restart paging; the next URL starts at offset 0.
			pageIndexGlobal = 0;
			onPageChanging();
		}
	}
	
	// 初始化获取分页列表分别对应的初始参数
	private void initPageDepartPara() {
		 // For example, with 20 per page and pageIndexGlobal 2, the URL asks for
		 // start=40&limit=20.
		 artListPara = artListParaTemplet +"&start="+pagePerCount*pageIndexGlobal +"&limit="+pagePerCount;
		urlArtNewList = DealDataTool.getSiteIntefaceURL(2, artListPara);
	}
	
	/**
	 * Runs one page fetch; pageIndexGlobal, isRefresh, jsonListData and pagePerCount are read
	 * without going through target, so they are shared with the activity rather than copied per
	 * task.
	 */
	private static class LoadNewArtListDataTask extends
	  WeakAsyncTask<Integer, Integer, ArrayList<Article>, SiteNewArticleListActivity> {
	    protected WeakReference<HDPullToRefreshListView> mListView;
	    protected int pageSize;
	    protected int pageIndex;
	
	    public LoadNewArtListDataTask(SiteNewArticleListActivity target) {
	        super(target);
	    }
	
	    @Override
	    protected void onPostExecute(SiteNewArticleListActivity target,
	    		ArrayList<Article> artList) {
	        mListView = new WeakReference<HDPullToRefreshListView>(
	        	(HDPullToRefreshListView)target.getListView());
	        if (mListView != null) {
	            HDPullToRefreshListView hdptrlv = mListView.get();
	            if (hdptrlv != null) {
	            	if (isRefresh) {
	            		hdptrlv.onRefreshComplete();
	            	}
	            	
	            	// Footer state 5 is the default and stays only while more pages may follow;
	            	// each dead end below sets 6.
	            	hdptrlv.stateFooter = 5;
	            	
					String info_tip = CommonTool.dealNetworkError(jsonListData);
					if(info_tip!=null){
						CommonTool.showToastTip(target, info_tip);
						// After a network error, load-more stays open only if some articles are
						// already shown.
						if ((target.mArtListNewData == null || target.mArtListNewData.isEmpty())) {
							hdptrlv.stateFooter = 6;
						}
					}else{
						if (artList != null && !artList.isEmpty()) {
							int intArtListLength = artList.size();
							
		            		// On a refresh the old rows are cleared only now, once the new page is
		            		// in hand, so a failed refresh keeps the old list.
		            		if (isRefresh && target.mArtListNewData != null 
		            				&& target.siteArticleListAdapter != null
		            				&& target.siteArticleListAdapter.mArtIdListData != null) {
		            			target.mArtListNewData.clear();
		        				target.siteArticleListAdapter.mArtIdListData.clear();
		            		}

		            		if (target.siteArticleListAdapter != null 
		            				&& target.siteArticleListAdapter.mArtIdListData != null) {
					    		for (int i = 0; i < intArtListLength; i++) {
		    						Article art;
		    						art = artList.get(i);
					    			art.setArt_is_fav_show(0); 
		
									ArticleId artid = new ArticleId();
									artid.setArt_id(art.getArt_id());
									// The id list gets each article id at most once, as judged by
									// contains on ArticleId.
									if (!target.siteArticleListAdapter.mArtIdListData.contains(artid))
										target.siteArticleListAdapter.mArtIdListData.add(artid);
								}
								
								if (target.mArtListNewData != null) {
									// 增量添加
									target.mArtListNewData.addAll(artList);
									target.siteArticleListAdapter.notifyDataSetChanged();
								}
		            		}
 
		            		int     artCurListCount = artList.size();
		            		// A short page marks the end; for example, with 20 per page and 7
		            		// returned, no further loads are tried.
		            		if (artCurListCount < pagePerCount) {
		            			target.canLoad = false;
		            			hdptrlv.stateFooter = 6;
		            		}
		            	} else if (artList != null && artList.isEmpty()) {
		            		if (target.mArtListNewData != null && target.mArtListNewData.isEmpty()) {
		            			CommonTool.showToastTip(target, "没有找到最新文章列表!");
		            			hdptrlv.stateFooter = 6;
		            		} else if (target.mArtListNewData != null && ! target.mArtListNewData.isEmpty()) {
		            			CommonTool.showToastTip(target, "没有更多最新文章列表!");
		            			hdptrlv.stateFooter = 6;
		            		}
		            	} else {
		            		// A null list without a network error means parsing gave no result; if
		            		// rows are already shown, load-more stays open so the user can retry.
		            		if (target.mArtListNewData != null && ! target.mArtListNewData.isEmpty()) {
		            			CommonTool.showToastTip(target, "获取更多最新文章列表出错，请点击列表底部的更多按钮重试!");
		            		} else {
		            			CommonTool.showToastTip(target, "获取最新文章列表出错，请点击屏幕右上角的刷新按钮重试!");
		            			hdptrlv.stateFooter = 6;
		            		}
		            	}
					}
					// Called on every path, so the load-more indicator is always released.
					hdptrlv.onLoadMoreComplete();
	            }
	        }
	    }
	
	    @Override
	    protected ArrayList<Article> doInBackground(SiteNewArticleListActivity target, Integer... params) {
			pageSize = params[0];
			pageIndex = params[1];
			ArrayList<Article> artList = target.getData(pageSize, pageIndex);
			// pageIndexGlobal moves on here, before onPostExecute runs, so the next onPageChanging
			// asks for the following page. A null list leaves canLoad as it was.
			if (artList != null && !artList.isEmpty()) {
				target.canLoad = true;
				pageIndexGlobal++;
			} else if (artList != null && artList.isEmpty()) {
				target.canLoad = false;
			} 
	        return artList;
	    }
	}
}
