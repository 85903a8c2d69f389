/*
 * Shows a site's profile: a header with logo, name and domain, and an expandable list of intro,
 * founder, editorial board and honored experts. onCreate reads the required baike_id extra, builds
 * the request URL once, and calls reloadUI when a network is available; the refresh menu item and
 * a matching activity result call it again. reloadUI runs initData on a worker thread, which
 * fetches the JSON and fills the shared group, child and site fields. setExpertExpandableListView
 * then posts back through handler to bind them on the UI thread, and isLoading lets only one load
 * run at a time.
 */
package com.vallavex.hangjia.activity.site;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallavex.hangjia.activity.wenda.WendaAskActivity;
import com.vallavex.hangjia.adapter.site.SiteInfoListApater;
import com.vallavex.hangjia.adapter.site.SiteInfoListApater.TreeNode;
import com.vallavex.hangjia.task.ImageLoader;
import com.vallavex.hangjia.thirdpartylogin.F;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.vallavex.hangjia.util.UITool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteInfoListActivity extends Activity {

	int app_baike_id;
	
	/**
	 * Created in reloadUI on the calling thread; the worker posts results and toasts through it,
	 * so nothing may post before the first reloadUI.
	 */
	Handler handler ;
	
	private View progressBar;

	private View progressBarTip;
	
	/**
	 * A result with this request code and RESULT_OK triggers a reload in onActivityResult.
	 */
	int mRequestCode = 30006;
	
	/** 分组 */  
	List<TreeNode> group = null; 
     /** 各分组的子项 */  
	List<List<TreeNode>> child = null; 
    
	ExpandableListView expandExpertList = null;
    
	String siteInfoListPara = null;
	
	String urlSiteInfoList = null;
	
	/**
	 * Raw response of the last fetch, read again on the UI thread to decide whether to bind the
	 * list; the markers NETWORK_ERROR and NETWORK_NOT_CONNECT mean the fetch failed.
	 */
	String jsonDataSiteInfoList = null;

	int cacheSiteInfoListHours = 168;//一周
	
	/**
	 * mSiteLogo, mSiteTitle and mSiteUrl are filled by initData from the img, name and domain keys
	 * and stay null until a parse gets that far.
	 */
	String mSiteLogo = null;
	
	String mSiteTitle = null;
	
	String mSiteUrl = null;
	
	/** True from reloadUI until its worker's result is on the screen. */
	boolean isLoading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.baike_site_info_list);
		
		//   获取传递的参数 >>>
		Intent i = getIntent();
		
		// Here the method returns after the toast without calling finish, so the activity stays
		// open with only the bare layout.
		if(i == null){
			CommonTool.showToastTip(getBaseContext(), "百科站点参数传递失败");
			return;
		}
		// 0 is both the default and the rejection value, so a missing extra finishes the activity.
		app_baike_id = i.getIntExtra("baike_id", 0);
		if(app_baike_id == 0){
			CommonTool.showToastTip(getBaseContext(), "百科站点参数传递失败");
			finish();
			return;
		}
				
		//   标题栏   >>>>>>>>>>>>>>>
		LinearLayout viewNavbarLayout = (LinearLayout)findViewById(R.id.layout_nav);
		viewNavbarLayout.setVisibility(View.VISIBLE);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The nav bar layout is inflated without a parent only to borrow its left-button section,
		// which must be detached from it before it can be added to this screen's nav container.
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.nav_bar, null);
		View viewNavbarSiteIndexLayout = layout.findViewById(R.id.layout_nav_only_left_button);
		layout.removeView(viewNavbarSiteIndexLayout);
		viewNavbarLayout.addView(viewNavbarSiteIndexLayout);
		TextView viewNavbarTitle = (TextView)viewNavbarLayout.findViewById(R.id.txt_nav_title);
		viewNavbarTitle.setText("百科简介");
		Button viewNavbarLeftButton = (Button)viewNavbarLayout.findViewById(R.id.button_back);
		viewNavbarLeftButton.setBackgroundResource(R.drawable.btn_nav_back);
		viewNavbarLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//   标题栏   <<<<<<<<<<<<<<<
		
		expandExpertList = (ExpandableListView) findViewById(R.id.expandable_listview_siteinfo_list);
		
		progressBar = (ProgressBar)findViewById(R.id.elv_expert_loading_pb);
		progressBarTip =  (TextView) findViewById(R.id.elv_expert_loading_tip);
		
		// Must run after app_baike_id is read, since the URL embeds it.
		initSystemPara();
		//有网络时才加载数据
		if(CommonTool.checkNetWorkStatusWithoutNetSetting(this)){
			reloadUI();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void setProgressBar(int mode ) {
		
		// 1 shows the spinner and tip and hides the list, 0 does the reverse; any other mode
		// changes nothing.
		switch(mode){
		case 1:
			progressBar.setVisibility(View.VISIBLE);
			progressBarTip.setVisibility(View.VISIBLE);
			this.expandExpertList.setVisibility(View.GONE);
			break;
		case 0:
			progressBar.setVisibility(View.GONE);
			progressBarTip.setVisibility(View.GONE);
			this.expandExpertList.setVisibility(View.VISIBLE);
			break;
			
		}
		
	}
	
	protected void setExpertInfoTip(final String tip){
		// Callable from the worker thread; the toast itself is shown on the handler's thread.
		handler.post(new Runnable(){

			@Override
			public void run() {
				CommonTool.showToastLongTip(SiteInfoListActivity.this, tip);
			}
		});
	}
	
	protected void setExpertExpandableListView(final ExpandableListView expandListView){
		handler.post(new Runnable(){

			@Override
			public void run() {
				// Cleared first so a refresh is accepted again even when this pass only reports an
				// error.
				isLoading = false;
				if(jsonDataSiteInfoList != null){
					if(!TextUtils.isEmpty(jsonDataSiteInfoList)){
						// Only a non-empty response other than the two network markers gets an
						// adapter; after a failure marker the rows removed by reloadUI are not
						// rebuilt.
						if(TextUtils.equals(jsonDataSiteInfoList, "NETWORK_ERROR") || TextUtils.equals(jsonDataSiteInfoList,"NETWORK_NOT_CONNECT")){
							CommonTool.showToastTip(SiteInfoListActivity.this, CommonTool.dealNetworkError(jsonDataSiteInfoList));
						}else{
					 		// group and child are safe to read here because this runnable is
					 		// posted only after initData has returned on the worker.
					 		SiteInfoListApater siteInfoListApater = new SiteInfoListApater(SiteInfoListActivity.this , SiteInfoListActivity.this, group, child);
					 		
					 		// set the adapter  
					 		expandExpertList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
					 		expandExpertList.setAdapter(siteInfoListApater);  
					 		
					 		expandExpertList.setGroupIndicator(getResources().getDrawable(  
				                       R.drawable.icon_group_indicator));  
					 		expandExpertList.setGroupIndicator(null);
					 		expandExpertList.setSelector(R.drawable.group_selected);
							//用于实现自定义的分割线   
					 		expandExpertList.setChildDivider(getResources().getDrawable(R.drawable.xian));  
							   
							 //展开所有分组  
							int n =  group.size();
							for (int i = 0; i < n; i++) {  
								expandExpertList.expandGroup(i);  
							 }  
						
						}
						
					}
				}
				//设置百科图片  
				ImageView imageViewSiteLogo = (ImageView)findViewById(R.id.img_site_logo);
				// The logo URL goes into the view's tag before loadImg is given the view; a
				// non-null bitmap returned at once is shown directly.
				imageViewSiteLogo.setTag(mSiteLogo);
				ImageLoader imageLoader = new ImageLoader();
				Bitmap bitmap	= imageLoader.loadImg(mSiteLogo , imageViewSiteLogo);
				if(bitmap != null){
					imageViewSiteLogo.setImageBitmap(bitmap);
				}
				//设置百科title  
				TextView textViewSiteTitle = (TextView)findViewById(R.id.txt_site_title);
				textViewSiteTitle.setText(mSiteTitle);
				//设置百科域名
				TextView textViewSiteUrl = (TextView)findViewById(R.id.txt_site_url);
				if(!TextUtils.isEmpty(mSiteUrl)){
					F.out("mSiteUrl"+mSiteUrl);
					textViewSiteUrl.setText("http://"+mSiteUrl+".vallavex.com/");
				}else{
					textViewSiteUrl.setVisibility(View.GONE);
				}
				
				
				setProgressBar( 0);
			}
			
		});
	}
	
	/**
	 * Runs on the worker thread and replaces group and child with new lists on each call. The two
	 * are kept parallel: child.get(i) holds the rows shown under group.get(i). On status 1 the
	 * intro and founder groups are always added, while editors and experts are added only when
	 * their array yields at least one object. A missing key makes getString or getJSONArray throw,
	 * which ends parsing in the catch with whatever was added so far.
	 */
	private void initData(){
		group = new ArrayList<TreeNode>(); 
		child = new ArrayList<List<TreeNode>>();
		 
		jsonDataSiteInfoList = CommonTool.getDataFromUrl(urlSiteInfoList, this );
		try {
			if(jsonDataSiteInfoList != null){
				// Only NETWORK_ERROR is filtered here; any other non-JSON text,
				// NETWORK_NOT_CONNECT included, fails in the JSONObject constructor and lands in
				// the catch.
				if(!TextUtils.equals(jsonDataSiteInfoList, "NETWORK_ERROR")){
				
					
					JSONObject jobject = null;
					jobject = new JSONObject(jsonDataSiteInfoList);
					F.out("jobject*****"+jobject);		
					if(jobject != null){
						int status = jobject.getInt("status");
						
						// A status other than 1 leaves both lists empty and shows no tip, so the
						// UI pass binds an empty adapter.
						if(status == 1){
							JSONObject siteInfoClassObject = jobject.getJSONObject("value");
							F.out("siteInfoClassObject*****"+siteInfoClassObject);
							if(siteInfoClassObject != null ){
								//获得百科logo
								mSiteLogo = siteInfoClassObject.getString("img");
								//获得百科name
								mSiteTitle = siteInfoClassObject.getString("name");
								F.out("name***"+mSiteTitle);
								mSiteUrl = siteInfoClassObject.getString("domain");
								System.out.println( "mSiteUrl"+mSiteUrl );
								// Group titles in display order; the groups get parentId 0, 0, 2
								// and 3 in turn.
								String[] siteInfoItems = {"简介","创始人","编委会","荣誉行家"};
								TreeNode siteInfoClassNode = null;
								TreeNode siteInfoClassChild = null; 
								List<TreeNode> childsSiteClass = null; 
								
								//填充简介
								 siteInfoClassNode = new TreeNode();
								siteInfoClassNode.title = siteInfoItems[0];
								siteInfoClassNode.parentId = 0;
								group.add(siteInfoClassNode);
								
								siteInfoClassChild = new TreeNode();
								siteInfoClassChild.summary = siteInfoClassObject.getString("summary");
								childsSiteClass = new ArrayList<TreeNode>(); 
								childsSiteClass.add(siteInfoClassChild); 
								child.add(childsSiteClass);
								
								//填充创始人信息
								siteInfoClassNode = new TreeNode();
								siteInfoClassNode.title = siteInfoItems[1];
								siteInfoClassNode.parentId = 0;
								group.add(siteInfoClassNode);
								
								siteInfoClassChild = new TreeNode();
								siteInfoClassChild.img = siteInfoClassObject.getString("creator_img");
								siteInfoClassChild.title = siteInfoClassObject.getString("creator_nick");
								// The founder row's summary is a fixed label followed by
								// create_date.
								siteInfoClassChild.summary = "创立时间："+siteInfoClassObject.getString("create_date");
								childsSiteClass = new ArrayList<TreeNode>(); 
								childsSiteClass.add(siteInfoClassChild); 
								child.add(childsSiteClass);
								
								//填充编委会信息
								JSONArray jaBianWeiHui = siteInfoClassObject.getJSONArray("editors");
								if(jaBianWeiHui != null ){
									int jaBianWeiHuiLength = jaBianWeiHui.length();
									// Example: three editor objects give one child list of three
									// rows and the editors group at index 2; an empty array adds
									// neither, so experts then take index 2.
									if(jaBianWeiHuiLength > 0){
										childsSiteClass = new ArrayList<TreeNode>(); 
										for (int i = 0; i < jaBianWeiHuiLength; i++) {  
											JSONObject editorObject = jaBianWeiHui.getJSONObject(i);
											if(editorObject != null){
												siteInfoClassChild = new TreeNode();
												siteInfoClassChild.img = editorObject.getString("userimg");
												siteInfoClassChild.title = editorObject.getString("usernick");
												siteInfoClassChild.summary = editorObject.getString("role");
												childsSiteClass.add(siteInfoClassChild); 
											}
										}
										if(childsSiteClass!= null && childsSiteClass.size() > 0){
											// The child list and its group node are added
											// together, so the two lists stay the same length.
											child.add(childsSiteClass);
											
											siteInfoClassNode = new TreeNode();
											siteInfoClassNode.title = siteInfoItems[2];
											siteInfoClassNode.parentId = 2;
											group.add(siteInfoClassNode);
										}
									
									}
								}
								
								//填充荣誉行家
								JSONArray jaRongYuHangJia = siteInfoClassObject.getJSONArray("experts");
								if(jaRongYuHangJia != null ){
									int jaRongYuHangJiaLength = jaRongYuHangJia.length();
									if(jaRongYuHangJiaLength > 0){
										childsSiteClass = new ArrayList<TreeNode>(); 
										for (int i = 0; i < jaRongYuHangJiaLength; i++) {  
											JSONObject expertObject = jaRongYuHangJia.getJSONObject(i);
											if(expertObject != null){
												siteInfoClassChild = new TreeNode();
												siteInfoClassChild.img = expertObject.getString("userimg");
												siteInfoClassChild.title = expertObject.getString("usernick");
												siteInfoClassChild.summary = expertObject.getString("role");
												childsSiteClass.add(siteInfoClassChild); 
											}
										}
										if(childsSiteClass!= null && childsSiteClass.size() > 0){
											child.add(childsSiteClass);
											
											siteInfoClassNode = new TreeNode();
											siteInfoClassNode.title = siteInfoItems[3];
											siteInfoClassNode.parentId = 3;
											group.add(siteInfoClassNode);
										}
									}
								}
								
							}else{
								// The tip comes from the raw response through dealNetworkError,
								// with a fixed message when that returns null.
								String info_tip = CommonTool.dealNetworkError(jsonDataSiteInfoList);
								if(info_tip != null){
									setExpertInfoTip(info_tip);
								}else{
									setExpertInfoTip("获取百科简介信息出错，请点击菜单键刷新后重试");
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			Log.e(SiteCategoryListActivity.class.getName(), e.getMessage(), e);
			setExpertInfoTip("获取简介信息出错，请点击菜单键刷新后重试");
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// onOptionsItemSelected matches this item by its title, so the two strings must stay
		// equal.
		menu.add("刷新").setIcon(R.drawable.menu_item_refresh);
		UITool.addMenu("common_baike_site", menu, this);		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		CharSequence item_title = item.getTitle();

		if (TextUtils.equals(item_title, "刷新")) {
			reloadUI();
			result = true;
		} else if (TextUtils.equals(item_title, "提问")) {
			Intent intent = new Intent();
			intent.putExtra("ask_baike_id", app_baike_id);
			intent.putExtra("ask_baike", mSiteTitle);
			intent.setClass(this, WendaAskActivity.class);
			startActivity(intent);
			result = true;
		}else {
			// 通用菜单项
			result = UITool.dealMenuItem(this, item);
		}
		
		return result;
	}
	
	@Override  
	public boolean onPrepareOptionsMenu(Menu menu) {  
		UITool.dealLoginStateMenu(menu, this);
		return super.onPrepareOptionsMenu(menu);  
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code or a cancelled result leaves the screen as it is.
		if (requestCode == mRequestCode && resultCode == RESULT_OK) {
			reloadUI();
		}
	}
	
	//百科简介列表
	public void reloadUI(){
		// A second worker would fill the same group and child lists as the running one.
		if(isLoading){
			return;
		}
		isLoading = true;
		//移除expandableListView里已有的子视图
		if(expandExpertList.getChildCount()>0){
			// Clears the rows currently laid out before the new load starts.
			expandExpertList.removeAllViewsInLayout();
		}
		
		// A new Handler on each reload, bound to the calling thread's looper; reloadUI is called
		// from UI callbacks, so posted results run on the UI thread.
		handler = new Handler();
		
		setProgressBar(1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Exceptions other than JSONException are logged here, and
					// setExpertExpandableListView still runs, so isLoading is reset and the
					// spinner is hidden.
					initData();
				} catch (Exception e) {
					Log.e(getClass().getName(), e.getMessage(), e);
				}
				
				setExpertExpandableListView(expandExpertList);
			
			}
		}).start();
	}
	
	private void initSystemPara() {
		// Example: baike_id 12 gives the parameter baikeid=12.
		siteInfoListPara = "baikeid=" + app_baike_id; //设置百科简介接口参数   
        urlSiteInfoList = DealDataTool.getSiteIntefaceURL(4,siteInfoListPara); //获取百科接口地址
        
        F.out("app_baike_id***"+app_baike_id);
        F.out("siteInfoListPara****"+siteInfoListPara);
	}
}
