/*
 * Shows one encyclopedia site as a tab screen: three child activities (new articles, hot articles,
 * categories) switched by a radio bar, with a header showing the site's logo, name, counts and a
 * follow button. onCreate reads the site id from the launching intent and builds the three tab
 * intents before the tabs are created. It then starts reloadUI, which fetches the site's stats on
 * a worker thread. The results are posted back through the shared handler so that all view updates
 * run on the main thread. Refreshing through the menu or returning with mRequestCode and RESULT_OK
 * repeats that load.
 */
package com.vallavex.hangjia.activity.site;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.vallavex.hangjia.activity.wenda.WendaQuestionListActivity;
import com.vallavex.hangjia.dao.BaikeTrendsUnreadMsgService;
import com.vallavex.hangjia.model.Baike;
import com.vallavex.hangjia.model.BaikeTrendsUnreadMsg;
import com.vallavex.hangjia.task.ImageLoader;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DealDataTool;
import com.vallavex.hangjia.util.UITool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

/**
 * Acts as the check listener for the three tab radio buttons, so a tab switch is driven by
 * onCheckedChanged.
 */
public class SiteIndexTabActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener{
	//这个请求码代表需要点击菜单项之"用户登录"返回的请求码,当请求码匹配且结果码为成功时,就会重新加载界面
	private int mRequestCode = 30000;
	/**
	 * Assigned in setupIntent and again in switchTab; onCheckedChanged and buildTabSpec use it, so
	 * tabs must be set up before either runs.
	 */
	private TabHost mHost; 
	/**
	 * The three tab intents are filled in onCreate before setupIntent runs; a tab built before
	 * that would get a null content intent.
	 */
	private Intent mSiteNewArticleList;
	private Intent mSiteHotArticleList;
	private Intent mSiteCategoryList;
	/**
	 * Written on the worker thread in reloadUI and read only inside runnables posted to handler;
	 * stays null until the first successful load.
	 */
	private Baike mBaike;
	private int mBaikeId;	//百科站点ID
	private String mBaikeName; //百科站点名称
	/**
	 * Created anew on each reloadUI call on the calling thread, so posted runnables run on the
	 * main thread.
	 */
	private Handler handler;
	private String mJsonData = null;
	private Button mButtonFocusBaike = null; //百科站点关注按钮
	/**
	 * true means the button currently offers to follow the site, i.e. the site is not yet
	 * followed; false means it offers to unfollow.
	 */
	private boolean isButtonFocus = false; //关注按钮当前是否为+关注状态
	private Animation mLayoutAnimHiddle;
	private Animation mLayoutAnimShow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baike_site_tabs);
		
		// The listener reads mBaikeId and mBaikeName when clicked, not when registered, so it sees
		// the values set later in onCreate or by a load.
		ImageButton btn_join_wenda = (ImageButton)findViewById(R.id.imagebtn_join_wenda);
		btn_join_wenda.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						MobclickAgent.onEvent(v.getContext(), "SITE_BUTTON_JOIN_WENDA_CLICK");
						Intent i = new Intent();
						i.putExtra("baike_id",mBaikeId);
						i.putExtra("baike_name", mBaikeName);
						i.setClass(SiteIndexTabActivity.this, WendaQuestionListActivity.class);
						startActivity(i);
					}
				}
		);
		
		ImageButton btn_ask_hangjia = (ImageButton)findViewById(R.id.imagebtn_ask_hangjia);
		btn_ask_hangjia.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						MobclickAgent.onEvent(v.getContext(), "SITE_EXPERT_LIST_CLICK");
						Intent i = new Intent();
						i.putExtra("baike_id",mBaikeId);
						i.putExtra("baike_name", mBaikeName);
						i.setClass(SiteIndexTabActivity.this, SiteExpertListActivity.class);
						startActivity(i);
					}
				}
		);
		
		// finish() only schedules the close; the rest of onCreate is skipped because everything
		// else sits in the else branches.
		Intent i = getIntent();
		if(i == null){
			CommonTool.showToastTip(getBaseContext(),"百科站点参数传递失败");
			finish();
		}else{
			// 0 is the default when the extra is absent, so an id of 0 is treated as missing.
			mBaikeId = i.getIntExtra("baike_id", 0);
			if(mBaikeId == 0){
				CommonTool.showToastTip(getBaseContext(),"百科站点参数传递失败");
				finish();
			}else
			{
				//处理用户指导
				final ImageView ivUserGuide = (ImageView) findViewById(R.id.image_user_guide);
				// The guide image covers the main layout until the Config/OPEN_BAIKE_SITE_INDEX
				// value exists; clicking it stores "1" there, so the guide shows only until the
				// first dismissal.
				if (CommonTool.getGlobal(
						"Config", "OPEN_BAIKE_SITE_INDEX", getApplicationContext())
						== null) {
					//未隐藏用户指导图片，将用户指导视图显示出来
					ivUserGuide.setVisibility(View.VISIBLE);
					findViewById(R.id.layout_main).setVisibility(View.GONE);
					ivUserGuide.setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									ivUserGuide.setVisibility(View.GONE);
									findViewById(R.id.layout_main).setVisibility(View.VISIBLE);
									//记录已经显示过用户指导图片
									CommonTool.setGlobal(
										"Config", 
										"OPEN_BAIKE_SITE_INDEX", "1", getApplicationContext());
								}
							}
					);
				}
				mBaikeName = i.getStringExtra("baike_name");
				
				//显示百科站点导航条
				LinearLayout viewNavbarLayout = (LinearLayout) findViewById(R.id.layout_nav);
		        viewNavbarLayout.setVisibility(View.VISIBLE);
		        
		        //添加站点切换按钮
		        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        // The inflated nav bar is used only as a source; its button group must be detached
		        // from that parent first, because Android refuses to add a view that still has a
		        // parent.
		        LinearLayout layout = (LinearLayout) inflater.inflate(
		        		R.layout.nav_bar, null);
				View viewNavbarSiteIndexLayout = layout.findViewById(R.id.layout_nav_all_button);
				layout.removeView(viewNavbarSiteIndexLayout);
				viewNavbarLayout.addView(viewNavbarSiteIndexLayout);
				
				Button btnBack = (Button)viewNavbarLayout.findViewById(R.id.button_back);
				btnBack.setBackgroundResource(R.drawable.btn_nav_back);
				btnBack.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							finish();
						}
					}
				);
				
				
				
				// Each tab activity gets the same site id and name extras, taken as they stand at
				// this point in onCreate.
				Intent newArticleIntent = new Intent();
				newArticleIntent.putExtra("baike_id",mBaikeId);
				newArticleIntent.putExtra("baike_name", mBaikeName);
				newArticleIntent.setClass(this, SiteNewArticleListActivity.class);
				mSiteNewArticleList = newArticleIntent;
				
				Intent hotArticleIntent = new Intent();
				hotArticleIntent.putExtra("baike_id",mBaikeId);
				hotArticleIntent.putExtra("baike_name", mBaikeName);
				hotArticleIntent.setClass(this, SiteHotArticleListActivity.class);
				mSiteHotArticleList = hotArticleIntent;
				
				Intent categoryIntent = new Intent();
				categoryIntent.putExtra("baike_id",mBaikeId);
				categoryIntent.putExtra("baike_name", mBaikeName);
				categoryIntent.setClass(this, SiteCategoryListActivity.class);
				mSiteCategoryList = categoryIntent;
				
				// Order matters: the radio listeners, then the tabs (which need the intents
				// above), then the background load.
				initRadios();
				setupIntent();
				reloadUI();
				
				//加载动画对象
				mLayoutAnimHiddle = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_bottom_to_top);
				mLayoutAnimShow = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_top_to_bottom);
				
				// Hidden until a load succeeds. The runnable that shows it is posted to the main
				// thread, so it cannot run before onCreate returns and this field is set.
				mButtonFocusBaike = (Button)findViewById(R.id.button_right);
				mButtonFocusBaike.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The item is recognised in onOptionsItemSelected by this exact title, so both strings
		// must change together.
		menu.add("刷新").setIcon(R.drawable.menu_item_refresh);
		UITool.addMenu("common_baike_site",menu,this);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// Any other item is passed to UITool.dealMenuItem, whose return value becomes the handled
		// flag.
		if (TextUtils.equals(item.getTitle(), "刷新")) {
			reloadUI();
			result = true;
		}else{
			result = UITool.dealMenuItem(this, item);
		}
		return result;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		// Lets UITool adjust login-dependent items on each menu opening, before the default
		// handling.
		UITool.dealLoginStateMenu(menu, this);
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * 获取系统反馈消息
	 * 当产生的请求码是mRequestCode且结果码为成功时,重新加载界面数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The same code is passed to CommonTool.checkNetWorkStatus in reloadUI, so a result with
		// this code and RESULT_OK reloads the data.
		if (requestCode == mRequestCode && resultCode == RESULT_OK) {
			reloadUI();
		}
	}
	
	/**
	 * 处理站点信息浮动层
	 * @param show
	 */
	public void dealBaikeInfoLayout(boolean show){
		// Public toggle for the site info overlay: true makes it VISIBLE, false makes it GONE, so
		// it takes no space.
		View layout = findViewById(R.id.layout_site_info);
		if(show){
			layout.setVisibility(View.VISIBLE);
		}else{
			layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 重新加载界面数据
	 */
	private void reloadUI() {
		// Nothing is loaded, and handler is not replaced, when checkNetWorkStatus returns false.
		if(CommonTool.checkNetWorkStatus(getBaseContext(), mRequestCode)){
			handler = new Handler();
			new Thread(
					new Runnable() {
						public void run() {
							// The network call runs off the main thread. The two sentinel strings
							// mark a failed request and lead to a toast instead of parsing.
							mJsonData = DealDataTool.getBaikeSiteStatInfoJsonData(
									SiteIndexTabActivity.this, mBaikeId);
							if (TextUtils.equals(mJsonData, "NETWORK_ERROR")
									|| TextUtils.equals(mJsonData, "NETWORK_NOT_CONNECT")) {
								setBaikeSiteTipInfo("网络连接错误,请按菜单键刷新后重试!");

							} else {
								// 分析数据更新界面
								mBaike = DealDataTool.getBaikeSiteStatInfoFromJsonData(mJsonData);
								setBaikeSiteStatInfo();
							}
						}
					}
			).start();
		}
	}
	
	private void setBaikeSiteTipInfo(final String tip) {
		// Called from the worker thread, so the toast is posted to the main thread through
		// handler.
		handler.post(
				new Runnable() {
					public void run() {
						CommonTool.showToastLongTip(SiteIndexTabActivity.this,tip);
					}
				}
		);

	}
	
	/**
	 * 设置百科站点数据 处理百科站点关注按钮 百科站点基本信息 百科站点统计信息
	 */
	private void setBaikeSiteStatInfo(){
		handler.post(
				new Runnable() {
					public void run() {
						if(mBaike != null)
						{
							// the screens the site opens take the loaded baike's name
							mBaikeName = mBaike.name;
							//处理百科站点关注按钮
							mButtonFocusBaike.setVisibility(View.VISIBLE);
							// A site that is already followed gets the unfollow drawable and
							// isButtonFocus false; otherwise it gets the follow drawable and true.
							if(CommonTool.checkIsFocusBaike(mBaikeId,SiteIndexTabActivity.this))
							{
								mButtonFocusBaike.setBackgroundResource(R.drawable.btn_nav_focus_no);
								isButtonFocus = false;
								
							}else
							{
								mButtonFocusBaike.setBackgroundResource(R.drawable.btn_nav_focus);
								isButtonFocus = true;
								
							}
							
							//为关注按钮注册监听器
							mButtonFocusBaike.setOnClickListener(
									new View.OnClickListener() {
										public void onClick(View v) {
											String focusButtonTxt = mButtonFocusBaike.getText().toString();
											if(isButtonFocus){
												MobclickAgent.onEvent(getApplicationContext(), "SITE_BUTTON_FOCUS_CLICK");
												// A flag of 1 means the follow succeeded. The button
												// then flips to unfollow and the index screen is
												// flagged for refresh; any other value only shows an
												// error toast.
												int flag = CommonTool.dealBaikeFoucsOpt(mBaikeId, "ADD", SiteIndexTabActivity.this);
												if(flag == 1){
													if(isButtonFocus){
														mButtonFocusBaike.setBackgroundResource(R.drawable.btn_nav_focus_no);
														isButtonFocus = false;
														CommonTool.showToastTip(v.getContext(), "关注"+mBaike.name+"成功");
														CommonTool.setIsRefreshIndex(true,SiteIndexTabActivity.this);
													}
												}else{
													CommonTool.showToastTip(v.getContext(), "关注"+mBaike.name+"出错");
												}
												
											}else{
												// Unfollowing asks first. The custom layout is set
												// on the window after show(), and the dialog's
												// findViewById calls then look inside that layout.
												final AlertDialog popupWaringInfo = new AlertDialog.Builder(SiteIndexTabActivity.this).create();
												popupWaringInfo.show();
												popupWaringInfo.getWindow().setContentView(R.layout.popup_warning_window);
												
												TextView txtWariningInfo = (TextView)popupWaringInfo.findViewById(R.id.txt_waring_info);
												txtWariningInfo.setText("是否取消关注"+mBaike.name);
												
												Button btnOk = (Button)popupWaringInfo.findViewById(R.id.btn_ok);
												Button btnCancel = (Button)popupWaringInfo.findViewById(R.id.btn_cancel);
												
												btnOk.setOnClickListener(
														new View.OnClickListener() {
															public void onClick(View v) {
																// A flag of 1 flips the button back to follow,
																// clears the site's unread trend count and flags the
																// index for refresh.
																int flag = CommonTool.dealBaikeFoucsOpt(mBaikeId, "REMOVE", SiteIndexTabActivity.this);
																if(flag == 1){
																	if(!isButtonFocus){
																		mButtonFocusBaike.setBackgroundResource(R.drawable.btn_nav_focus);
																		isButtonFocus = true;
																		CommonTool.showToastTip(v.getContext(), "取消关注"+mBaike.name+"成功");
																		//将该百科的未读动态数清零
																		String uid = CommonTool.getGlobal(
																				"User","userId",v.getContext());
																		if(uid == null){
																			uid = "0";
																		}
																		BaikeTrendsUnreadMsgService btums = new BaikeTrendsUnreadMsgService(v.getContext());
																		// The unread count is zeroed only if a record
																		// already exists for this user and site; none is
																		// created.
																		BaikeTrendsUnreadMsg btum = btums.query(Long.parseLong(uid), mBaike.id);
																		if(btum != null){
																			btum.unread_msg_count = 0;
																			btums.update(btum);
																		}
																		
																		CommonTool.setIsRefreshIndex(true, SiteIndexTabActivity.this);
																	}
																}else{
																	CommonTool.showToastTip(v.getContext(), "取消关注"+mBaike.name+"出错");
																}
																// The dialog closes after both success and failure.
																popupWaringInfo.dismiss();
															}
														}
												);
												
												
												
												btnCancel.setOnClickListener(
														new View.OnClickListener() {
															public void onClick(View v) {
																popupWaringInfo.dismiss();
															}
														}
												);
												
											}
										}
									}
							);
	
							ImageView iv = (ImageView)findViewById(R.id.image_baike_img);
							iv.setTag(mBaike.logo);
							ImageLoader imageLoader = new ImageLoader();
							// Only a non-null bitmap returned by loadImg is set here; on null the
							// view keeps its current image.
							Bitmap bitmap = imageLoader.loadImg(mBaike.logo, iv);
							if(bitmap != null){
								iv.setImageBitmap(bitmap);
							}
							
							// An empty or null name leaves both titles unchanged. The nav title
							// keeps up to 8 characters and the site title up to 6, adding "..."
							// when cut. A 10-character name shows 8 characters plus "..." and 6
							// plus "..."; a 7-character name shows in full in the nav and as 6
							// plus "..." in the header.
							String title = mBaike.name;
							if (!TextUtils.isEmpty(title)) {
								if (mBaike.name.length() > 8) {
									title = mBaike.name.substring(0, 8)+"...";
								} else {
									title = mBaike.name;
								}
								
								TextView txtNavTitle = (TextView)findViewById(R.id.txt_nav_title);
								txtNavTitle.setText(title);
								
								if (mBaike.name.length() > 6) {
									title = mBaike.name.substring(0, 6)+"...";
								} else {
									title = mBaike.name;
								}
								
								TextView txtSiteTitle = (TextView)findViewById(R.id.txt_baike_title);
								txtSiteTitle.setText(title);
							}

							// The three counters show the loaded answer, article and expert totals
							// as plain numbers.
							TextView txtWendaStat = (TextView)findViewById(R.id.txt_wenda_stat);
							txtWendaStat.setText(String.valueOf(mBaike.answer_total));
							
							TextView txtArticleStat = (TextView)findViewById(R.id.txt_article_stat);
							txtArticleStat.setText(String.valueOf(mBaike.article_total));
							
							TextView txtExpertStat = (TextView)findViewById(R.id.txt_expert_stat);
							txtExpertStat.setText(String.valueOf(mBaike.expert_total));
							
							// The info screen gets only the site id, not the name.
							Button btn_baike_info = (Button)findViewById(R.id.btn_baike_info);
							btn_baike_info.setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										Intent i = new Intent();
										i.putExtra("baike_id",mBaikeId);
										i.setClass(SiteIndexTabActivity.this, SiteInfoListActivity.class);
										startActivity(i);
									}
								}
								
							);
						}
					}
				}
		);
		
	}
	
	/**
	 * Selects the tab, then checks the matching radio. Checking a radio fires onCheckedChanged,
	 * which sets the same tab again and logs a click event. A tag other than the three known ones
	 * leaves the radio group unchanged.
	 */
	private void setCurTab(TabHost tabHost, String tab_tag) {
		tabHost.setCurrentTabByTag(tab_tag);
		RadioGroup rg = (RadioGroup) this.findViewById(R.id.rg_baike_tabs);
		if ("new_tab".equals(tab_tag)) {
			rg.check(R.id.rb_new_article_list);
		} else if ("hot_tab".equals(tab_tag)) {
			rg.check(R.id.rb_hot_article_list);
		} else if ("category_tab".equals(tab_tag)) {
			rg.check(R.id.rb_category_list);
		}
	}

	/**
	 * The activity itself is the listener for all three radios.
	 */
	private void initRadios() {
		((RadioButton) (this.findViewById(R.id.rb_new_article_list)))
				.setOnCheckedChangeListener(this);
		((RadioButton) (this.findViewById(R.id.rb_hot_article_list)))
				.setOnCheckedChangeListener(this);
		((RadioButton) (this.findViewById(R.id.rb_category_list)))
				.setOnCheckedChangeListener(this);

	}

	/**
	 * Adds the tabs in the order new, hot, category, using the same tags that setCurTab and
	 * onCheckedChanged look up.
	 */
	private void setupIntent() {
		this.mHost = getTabHost();

		buildTabActiviy("new_tab", this.mHost);
		buildTabActiviy("hot_tab", this.mHost);
		buildTabActiviy("category_tab", this.mHost);
		
	}

	/**
	 * A tag that matches none of the three adds no tab.
	 */
	private void buildTabActiviy(String tab_tag, TabHost tabHost) {
		if ("new_tab".equals(tab_tag)) {
			tabHost.addTab(buildTabSpec(tab_tag, R.string.string_empty,
					R.drawable.tab_n, mSiteNewArticleList));
		} else if ("hot_tab".equals(tab_tag)) {
			tabHost.addTab(buildTabSpec(tab_tag, R.string.string_empty,
					R.drawable.tab_n, mSiteHotArticleList));
		} else if ("category_tab".equals(tab_tag)) {
			tabHost.addTab(buildTabSpec(tab_tag, R.string.string_empty,
					R.drawable.tab_n, mSiteCategoryList));
		}

	}

	@SuppressWarnings("static-access")
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// In a RadioGroup, checking one button unchecks the previous one, so each switch makes two
		// calls: the new tab is highlighted and shown, and the old one is reset to white.
		if (isChecked) {
			buttonView.setTextColor(this.getResources().getColor(
					R.color.hugelightblue));
			switch (buttonView.getId()) {
			case R.id.rb_new_article_list:
				this.mHost.setCurrentTabByTag("new_tab");
				MobclickAgent.onEvent(buttonView.getContext(), "SITE_TAB_NEW_ART_LIST_CLICK");
				break;
			case R.id.rb_hot_article_list:
				this.mHost.setCurrentTabByTag("hot_tab");
				MobclickAgent.onEvent(buttonView.getContext(), "SITE_TAB_HOT_ART_LIST_CLICK");
				break;
			case R.id.rb_category_list: 
				this.mHost.setCurrentTabByTag("category_tab");
				MobclickAgent.onEvent(buttonView.getContext(), "SITE_TAB_CAT_LIST_CLICK");
				break;
			default:
				break;
			}

		} else {
			buttonView.setTextColor(this.getResources().getColor(R.color.white));
		}
	}

	/**
	 * The indicator has empty text and only the icon; resLabel is not used in building the spec.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			Intent content) {
		return this.mHost
				.newTabSpec(tag)
				.setIndicator("", this.getResources().getDrawable(resIcon))
				.setContent(content);
	}
	
	/**
	 * Public entry point for switching tabs by tag. It fetches the tab host again before
	 * delegating to setCurTab.
	 */
	public void switchTab(String tab_tag){
		this.mHost = getTabHost();
		this.setCurTab(mHost, tab_tag);
	}
}
