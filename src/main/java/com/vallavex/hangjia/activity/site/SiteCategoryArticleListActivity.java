/*
 * Shows one category's articles for one encyclopedia site as a paged, pull-to-refresh list, with
 * buttons leading to that site's question list, expert list and ask screen. reloadUI resets paging
 * to page 0 and marks a refresh. onPageChanging, which the list's load-more callback also fires,
 * builds the request URL from pageIndexGlobal and pagePerCount and starts LoadCatArtListTask. The
 * task fetches through getData in the background and updates canLoad and pageIndexGlobal. Back on
 * the UI thread it either replaces (on refresh) or extends the adapter's list and sets the footer
 * state, using 6 wherever further loading should stop. The extras checked in onCreate must be
 * present, or the screen closes.
 */
package com.vallavex.hangjia.activity.site;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavex.hangjia.activity.base.HDBaseListActivity;
import com.vallavex.hangjia.activity.wenda.WendaAskActivity;
import com.vallavex.hangjia.activity.wenda.WendaQuestionListActivity;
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

/**
 * 百科站点分类文章列表
 * 
 */
public class SiteCategoryArticleListActivity extends HDBaseListActivity {
	/**
	 * Holds the caller's query string only until the first load, because initPageDepartPara
	 * overwrites it with the template plus paging.
	 */
	String artListPara = null;
	/**
	 * The caller's parameters plus the site id, fixed for the activity's life; each page's query
	 * is built from it.
	 */
	String artListParaTemplet = null;
	String artCatName = null;
	
	/**
	 * Goes false once a page comes back short or empty, which stops onPageChanging from sending
	 * more requests until reloadUI sets it again.
	 */
	private boolean canLoad;
	
	String mBaikeName;
	int app_baike_id;
	/**
	 * Backing list shared with the adapter; onDestroy empties and nulls it, and the task checks
	 * for null before adding to it.
	 */
	List<Article> mCatArtListData;
    private SiteArticleListAdapter siteArticleListAdapter;
	
	int cacheArtListHours = 0;      //缓存的小时数
	int cacheArtListLocation = -1;  //缓存的位置
	
	/**
	 * Full URL of the page to fetch. initPageDepartPara sets it and getData reads it, so it must
	 * be rebuilt before each task starts.
	 */
	String urlCatArtList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//加载来自百科的文章列表
		setListView(R.layout.baike_site_category_article_list, 
				30004);
		
		//文章列表每页显示的数量
		String artCountStr = getString(R.string.site_article_list_per_count);
		// The per-page count comes from a string resource, so a value that is not an integer makes
		// parseInt throw here.
		pagePerCount = Integer.parseInt(artCountStr);

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			CommonTool.showToastTip(this, "百科站点参数传递错误!");
			finish();
		} else {
			artCatName = extras.getString("artCatName");
			if (artCatName == null) {
				CommonTool.showToastTip(this, "百科站点参数传递错误!");
				finish();
			} else {
				Intent mIntent = getIntent();
				if (mIntent == null) {
					CommonTool.showToastTip(this, "百科站点参数传递错误!");
					finish();
				} else {
					// 0 is the default when the extra is absent, so a missing or zero site id
					// closes the screen.
					app_baike_id = mIntent.getIntExtra("baike_id", 0);
					if (app_baike_id == 0) {
						CommonTool.showToastTip(getBaseContext(), "百科站点参数传递失败");
						finish();
					} else {
						mBaikeName = mIntent.getStringExtra("baike_name");
						
						artListPara = extras.getString("artListPara");
				    	// Example: a site id of 12 appends "&baike_id=12" to the caller's
				    	// parameters.
				    	artListParaTemplet = artListPara + "&baike_id=" + app_baike_id;
				    	
				    	cacheArtListHours = 24;  //缓存24小时
				    	cacheArtListLocation = 1;
				    	
				    	//UI初始化
				    	initViews();
				    	
				    	//加载数据
				    	reloadUI();
					}
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		//总使用时间统计
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		//总使用时间统计
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mCatArtListData != null) {
			mCatArtListData.clear();
			mCatArtListData = null;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		menu.add("刷新").setIcon(R.drawable.menu_item_refresh);
    	UITool.addMenu("common_baike_site", menu, this);
		
    	return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 CharSequence item_title = item.getTitle();
		 
		 // Menu items are matched by their title text, so these strings must equal the titles the
		 // items were added with.
		 if (TextUtils.equals(item_title, "刷新")) {
	        reloadUI();
	        
	        return true;
		 } else if (TextUtils.equals(item_title, "提问")) {
		 	//百科问答提问
		 	Intent intent = new Intent();
			intent.putExtra("ask_baike_id", app_baike_id);
			intent.putExtra("ask_baike", mBaikeName);
			intent.setClass(this, WendaAskActivity.class);	
			startActivity(intent);
			
			return true;
		 } else {
		 	return UITool.dealMenuItem(this, item);
		 }
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		UITool.dealLoginStateMenu(menu, this);

    	return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A matching result reloads the list from page 0; mRequestCode is the same code handed to
        // checkNetWorkStatus.
        if (requestCode == mRequestCode && resultCode == Activity.RESULT_OK) {
            reloadUI();
        }
    }
	
	public void initViews() {
		//百科问答
        ImageButton btn_join_wenda = (ImageButton) findViewById(R.id.imagebtn_join_wenda);
        btn_join_wenda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//百科问答的问题列表
			 	Intent i = new Intent();
				i.putExtra("baike_id", app_baike_id);
			 	i.putExtra("baike_name", mBaikeName);
				i.setClass(SiteCategoryArticleListActivity.this, WendaQuestionListActivity.class);
				startActivity(i);
			}
        });
        
        //向行家提问
        ImageButton btn_ask_hangjia = (ImageButton) findViewById(R.id.imagebtn_ask_hangjia);
        btn_ask_hangjia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//行家列表
			 	Intent i = new Intent();
				i.putExtra("baike_id", app_baike_id);
			 	i.putExtra("baike_name", mBaikeName);
				i.setClass(SiteCategoryArticleListActivity.this, SiteExpertListActivity.class);
				startActivity(i);
			}
        });
        
        //显示和初始化百科导航栏
        LinearLayout viewNavbarLayout = (LinearLayout) findViewById(R.id.layout_nav);
		viewNavbarLayout.setVisibility(View.VISIBLE);

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout childNavbarLayout = (LinearLayout) mInflater
				.inflate(R.layout.nav_bar, null);
		View viewNavbarIndexLayout = childNavbarLayout
				.findViewById(R.id.layout_nav_all_button);

		// The button bar is detached from its inflated parent first, because a view that already
		// has a parent cannot be added to another one.
		childNavbarLayout.removeView(viewNavbarIndexLayout);
		viewNavbarLayout.addView(viewNavbarIndexLayout);

		TextView tv = (TextView) viewNavbarLayout.findViewById(R.id.txt_nav_title);
		tv.setText(artCatName);

		//返回上一级
		Button btn_back = (Button) viewNavbarIndexLayout.findViewById(R.id.button_back);
		btn_back.setBackgroundResource(R.drawable.btn_nav_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//刷新
		Button btn_refresh = (Button) viewNavbarIndexLayout
				.findViewById(R.id.button_right);
		btn_refresh.setBackgroundResource(R.drawable.btn_nav_refresh);
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadUI();
			}
		});
		
		HDPullToRefreshListView mListView = (HDPullToRefreshListView) getListView();
		mListView.setOnLoadMoreListener(new HDPullToRefreshListView.OnLoadMoreListener(){         
		    @Override  
		    public void onLoadMore() {
		    	// A load-more is not a refresh, so the task's onPostExecute appends the new page
		    	// instead of clearing the list.
		    	SiteCategoryArticleListActivity.isRefresh = false;
		    	onPageChanging ();
		    } 
		    
		});
	}
	
	@Override
    public ArrayList<Article> getData(int size, int pageIndex) {
    	// The size and page arguments go unused, because the page is already encoded in
    	// urlCatArtList. The raw response is kept in jsonListData so that onPostExecute can check
    	// it for an error again.
    	jsonListData = CommonTool.getDataFromUrl(urlCatArtList, this);
    	
    	String info_tip = CommonTool.dealNetworkError(jsonListData);
    	if (info_tip != null) {
	    	// Null when dealNetworkError returns a tip for the response.
	    	return null;
    	} else {
    		ArrayList<Article> artList = DealDataTool.getSiteArtListData(jsonListData);
       	 	return artList;
       	}
    }
	
	@Override
	public void onPageChanging () {
		if (canLoad) {
			// The URL is built before the task starts, since getData reads urlCatArtList on the
			// background thread.
			initPageDepartPara();
			if (CommonTool.checkNetWorkStatus(this.getApplicationContext(), mRequestCode)) {
				LoadCatArtListTask task = new LoadCatArtListTask(this);
	            task.execute(pagePerCount, pageIndexGlobal);
	        }
		}
	}
	
	@Override
	protected void reloadUI() {
		// Without network nothing is reset, so the current list and paging stay as they are.
		if (CommonTool.checkNetWorkStatus(this, mRequestCode)) {
			isRefresh = true; 
			((HDPullToRefreshListView) getListView()).showHeadViewProgress();
			// No load-more until the refresh's page is in; onPostExecute sets the footer again.
			((HDPullToRefreshListView) getListView()).stateFooter = 6;
			// The adapter and its list are created once. Later reloads reuse them, and
			// onPostExecute clears them when the refresh page arrives.
			if (getListView().getAdapter() == null) { 
				//第一次加载时创建列表和适配器
				mCatArtListData = new ArrayList<Article>();
				siteArticleListAdapter = new SiteArticleListAdapter(this, mCatArtListData, app_baike_id);
				getListView().setAdapter(siteArticleListAdapter); 
			}
			
			// A reload re-enables loading and rewinds to page 0, even if an earlier page came back
			// short.
			canLoad = true;
	    	pageIndexGlobal = 0;
	    	onPageChanging();
		}  
	}
	
	/**
	 * Turns the current page into an offset query. With pagePerCount 10 and pageIndexGlobal 2, the
	 * parameters end in "&start=20&limit=10", and the site interface URL is then built from them.
	 */
	private void initPageDepartPara() {
    	//组织读取文章列表的接口URL
    	artListPara = artListParaTemplet 
    			+ "&start=" + pagePerCount * pageIndexGlobal + "&limit=" + pagePerCount;
    	urlCatArtList = DealDataTool.getSiteIntefaceURL(2, artListPara);
    }

	//异步加载分类下的文章列表
	private static class LoadCatArtListTask extends
            WeakAsyncTask<Integer, Integer, ArrayList<Article>, SiteCategoryArticleListActivity> {
	    /**
	     * Set in onPostExecute from the target's list view and read only there.
	     */
	    protected WeakReference<HDPullToRefreshListView> mListView;
        protected int pageSize;
        /**
         * The page index as requested, before doInBackground advances pageIndexGlobal;
         * onPostExecute uses 0 here to scroll back to the top.
         */
        protected int pageIndex;

        public LoadCatArtListTask(SiteCategoryArticleListActivity target) {
            super(target);
        }

        @Override
        protected ArrayList<Article> doInBackground(SiteCategoryArticleListActivity target,
                Integer... params) {
        	pageSize = params[0];
            pageIndex = params[1];
            
            ArrayList<Article> artList = target.getData(pageSize, pageIndex);
            if (artList != null && !artList.isEmpty()) {
            	// A non-empty page advances pageIndexGlobal so the next load-more asks for the
            	// following offset. An empty page stops loading, and a null result changes
            	// neither, so the same page is retried.
            	target.canLoad = true;
            	pageIndexGlobal++;
            } else if (artList != null && artList.isEmpty()) {
            	target.canLoad = false;
            }
            
            return artList;
        }

        @Override
        protected void onPostExecute(SiteCategoryArticleListActivity target, ArrayList<Article> artList) {
        	mListView = new WeakReference<HDPullToRefreshListView>((HDPullToRefreshListView) target.getListView());
        	if (mListView != null) {
	        	HDPullToRefreshListView hdptrlv = mListView.get();
	        	if (hdptrlv != null) {
	        		// Only a refresh closes the header progress that reloadUI started.
	        		if (isRefresh) {
	        			hdptrlv.onRefreshComplete();
	        		}
	        		
	        		// Footer state 5 is the default here; each branch below that ends paging sets
	        		// 6 instead.
	        		hdptrlv.stateFooter = 5;
		        	
		    		//进行异常提示
		    		String info_tip = CommonTool.dealNetworkError(jsonListData);
		    		if (info_tip != null) {
		    			CommonTool.showToastTip(target, info_tip);
		    			
		    			//处理显示暂无内容和底部的显示
			    		if (target.mCatArtListData == null || target.mCatArtListData.isEmpty()) {
			    			hdptrlv.stateFooter = 6;
			    		}
		        	} else if (artList != null && !artList.isEmpty()) {
		        		// onDestroy has emptied the screen, so the page has nowhere to go.
		        		if (target.mCatArtListData == null) {
		        			// Returning here also skips onLoadMoreComplete below.
		        			return;
		        		}
		        		//判断是刷新还是到达列表底部
		        		int intArtListLength = artList.size();
		    			
		    			//如果是刷新,则清空列表,否则增加
			    		if (isRefresh) {
			    			// A refresh replaces the whole list, so both the articles and the
			    			// adapter's id list are emptied before the new page is added.
			    			target.mCatArtListData.clear();
			    			target.siteArticleListAdapter.mArtIdListData.clear();
			    		}
			    			
			    		ArticleId artid;
			    		Article art;
			    		for(int i = 0; i < intArtListLength; i++) {
			    			art = artList.get(i);
			    			art.setArt_is_fav_show(0);
			    			artid = new ArticleId();
			    			artid.setArt_id(art.getArt_id());
			    			// An id is added only when it is not already present, going by
			    			// ArticleId's equality, while the articles themselves are all
			    			// appended.
			    			if (!target.siteArticleListAdapter.mArtIdListData.contains(artid)) {
			    				target.siteArticleListAdapter.mArtIdListData.add(artid);
			    			}
			    		}
			    		
			            target.mCatArtListData.addAll(artList);
			            target.siteArticleListAdapter.notifyDataSetChanged();
				            
				        //处理显示暂无内容和底部的显示
			    		int artCurListCount = artList.size();
						
    					// Only the first page scrolls the list back to the top.
    					if (pageIndex == 0) {
	    					hdptrlv.setSelection(0);
	    				}
					    		
						//如果当前list size小于每页数量则表示此后已经没有记录
					    if (artCurListCount < pagePerCount) {
					    	target.canLoad = false;
					    	hdptrlv.stateFooter = 6;
					    }
		        	} else if (artList != null && artList.isEmpty()) {
		        		//处理显示暂无内容和底部的显示
			    		if (target.mCatArtListData != null && target.mCatArtListData.isEmpty()) {
			    			CommonTool.showToastTip(target, "没有找到" + target.artCatName + "文章列表!");
			    			hdptrlv.stateFooter = 6;
			    		} else if (target.mCatArtListData != null && !target.mCatArtListData.isEmpty()) {
			    			CommonTool.showToastTip(target, "没有更多" + target.artCatName + "文章列表!");
			    			hdptrlv.stateFooter = 6;
			    		}
		        	} else if (target.mCatArtListData != null && !target.mCatArtListData.isEmpty()) {
		        		CommonTool.showToastTip(target, "获取更多" + target.artCatName + "文章列表出错，请点击列表底部的更多按钮重试!");
		    		} else {
		    			CommonTool.showToastTip(target, "获取" + target.artCatName + "文章列表出错，请点击屏幕右上角的刷新按钮重试!");
		    			hdptrlv.stateFooter = 6;
		    		}
		    		
		    		// Ends the load-more state on every path except the early return above.
		    		hdptrlv.onLoadMoreComplete();
	        	}
        	}
        }
	}
}
