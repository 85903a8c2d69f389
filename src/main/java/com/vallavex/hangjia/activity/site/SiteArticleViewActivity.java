/*
 * Shows one article in a WebView loaded from a server API page, with toolbar actions for
 * previous/next article, favouriting, sharing and text size. onCreate reads the article, an
 * optional list of article ids with a start position, and the site id from the intent, builds the
 * nav bar and toolbar, then calls reloadUI if the network check passes. reloadUI enables
 * JavaScript and registers ArtShowPlugin, so the page can push its title, summary, domain and
 * image URL into fields that the share and favourite handlers read later. Buttons and horizontal
 * flings move mArtPosition through mArtListIdData, set mArticleId, reload the page and refresh the
 * favourite icon.
 */
package com.vallavex.hangjia.activity.site;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.hangjia.activity.site.share.SiteArticleShareActivity;
import com.vallavex.hangjia.adapter.WebviewSettingListAdapter;
import com.vallavex.hangjia.keep.KeepObject;
import com.vallavex.hangjia.keep.LocalKeepDBManager;
import com.vallavex.hangjia.model.AppParcelable;
import com.vallavex.hangjia.model.Article;
import com.vallavex.hangjia.model.ArticleId;
import com.vallavex.hangjia.thirdpartylogin.F;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.FileTool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as its own gesture and touch listener: the WebView's touches go to onTouch, which
 * feeds mGestureDetrctor, which calls back onFling.
 */
public class SiteArticleViewActivity extends Activity implements OnGestureListener,OnTouchListener   {
	private static final String TAG = "SiteArticleViewActivity";
	
	/**
	 * Passed to checkNetWorkStatus; onActivityResult reloads the article only when a result with
	 * this same code comes back as RESULT_OK.
	 */
	int mRequestCode = 30005;
	String artPara =null;;
	/**
	 * Stays -1 until onCreate copies the id from mArt; after that, navigation replaces it with ids
	 * from mArtListIdData.
	 */
	int mArticleId = -1;
	
	WebView wvArtShow = null;
	WebSettings ws = null;
	
	String artJsonData = null;
	String urlArtShow = null;
	
	int cacheArtHours = -1;
	
	Article mArt = null;
	/**
	 * Index into mArtListIdData; each step is clamped back into 0..size-1, so it never stays out
	 * of range after a step.
	 */
	int mArtPosition = 0;
	/**
	 * Null when the intent carried no ART_ID_LIST; the swipe listener is only attached when this
	 * list exists.
	 */
	List<ArticleId> mArtListIdData = null;
	
	private List<Map<String,String>> mWebviewFontSettings = null;
	/**
	 * Order matters: index i is both the value saved in config and the argument to webviewFontSet,
	 * running from 0 (largest) to 4 (smallest).
	 */
	private String mWebviewSettingText[] = {"极大","大","正常","小","极小"};
	
	int app_baike_id;
	//初始化导航按钮，决定是否显示
	private boolean mDisableNavButton = true;
	//手势滑动的范围
	private int horizontalMinDistance = 100;
	/**
	 * Minimum horizontal fling speed as GestureDetector reports it, in pixels per second; a 150 px
	 * drag at 800 px/s is ignored, at 1200 px/s it changes article.
	 */
	private int minVelocity         = 1000;
	private GestureDetector mGestureDetrctor;

	/**
	 * Filled only by the page through ArtShowPlugin; these stay null until the page reports them,
	 * and sharing and favouriting read whatever value is present at click time.
	 */
	private String martcleUrl;//文章二级域名
	private String marticleTitle;//文章标题
	private String mArticleSummary;//文章摘要
	private String mimg_url=null;//文章首页图片
	private ImageButton mbtn_art_shareto_sns;//分享到社交网络
	private ImageButton mbtn_art_shareto_emai;//分享到邮箱
	private ImageButton mbtn_art_shareto_sms;//分享到短信
	private Button mbtn_art_shareto_cancle;//取消分享
	private PopupWindow mPopupWindow;
	/**
	 * Rebuilt by Imgurl on every email or SMS share and passed on as the image attachment string.
	 */
	private StringBuffer sbImgUrlNew;
	private String subject;
	private String uri;
	private String appName;
	private String user_id;
	private ImageButton imgbtnArtFav;
	
	/**
	 * Registered as "artShowAction" in reloadUI; the page calls these methods, and they write the
	 * fields the UI handlers read later.
	 */
	private class ArtShowPlugin {
		@JavascriptInterface
		public void showImg(final String imgsrc){
			mimg_url = imgsrc;
			// The rewrite only happens with a working network and an image on the attachment host;
			// otherwise the tap does nothing.
			if (CommonTool.checkNetWorkStatus(SiteArticleViewActivity.this,mRequestCode) == true){
				String urlLinkNewTmp = null;
				if (TextUtils.indexOf(imgsrc, "att.welnetro.com") > 0){
					// No underscore: insert "_950" before the extension, e.g. "x/pic.jpg" becomes
					// "x/pic_950.jpg".
					if (imgsrc.indexOf("_") < 0){
						urlLinkNewTmp = imgsrc.substring(0,imgsrc.lastIndexOf("."));
						urlLinkNewTmp = urlLinkNewTmp + "_950" + imgsrc.substring(imgsrc.lastIndexOf("."));
					} else if (imgsrc.indexOf("_") > 0){
						//已经有key
						urlLinkNewTmp = imgsrc.substring(0,imgsrc.indexOf("_"));
						// Existing underscore: drop everything from the first underscore to the
						// last dot, e.g. "x/pic_200.jpg" becomes "x/pic_950.jpg"; an underscore at
						// index 0 matches neither branch and leaves the URL null.
						urlLinkNewTmp = urlLinkNewTmp + "_950" + imgsrc.substring(imgsrc.lastIndexOf("."));
					}
					final String URL_LINK_NEW = urlLinkNewTmp;
					// The image viewer gets the rewritten URL under the "imgURL" key.
					new Thread(new Runnable(){
						@Override
						public void run() {
							Intent itent = new Intent();
							itent.setClass(SiteArticleViewActivity.this, SiteArticleImageShowActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("imgURL",URL_LINK_NEW);
							itent.putExtras(bundle);
							startActivity(itent);
						}
					}).start();
				}
			}
		}
		
		
		@JavascriptInterface
		public void getArticleTitle(String title){
			// The page sends URL-encoded text; the one-argument decode uses the platform default
			// charset. The title becomes the favourite record's title and the head of every share
			// text.
			marticleTitle = URLDecoder.decode(title);
		}
		
		@JavascriptInterface
		public void getArticleSummary(String summary){
			mArticleSummary = URLDecoder.decode(summary);
		}
		
		@JavascriptInterface
		public void getArticleDomain(String domain){
			// Used as the subdomain prefix when share links are built.
			martcleUrl = domain;
		}
		
		@JavascriptInterface
		public void getArticleImageUrl(String imageUrl){
			// Shares the field with showImg, so whichever call comes last decides the shared
			// image.
			mimg_url = imageUrl;
		}
		
		
		@JavascriptInterface
		public void loadPage(){
			String url = "http://www1.vallavex.com/api.php?m=article&a=view2&baike_id=" + app_baike_id + 
					"&article_id=" + mArticleId;
			// Replaces the current document with the bundled asset page in the same WebView.
			wvArtShow.loadUrl("file:///android_asset/article.html");
		}
		@JavascriptInterface
		public void backLast(){
			// Goes through onKeyDown with a null event, so the WebView steps back in its history
			// if it can, else the activity finishes.
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baike_site_article_view);
		
		// Only gets events through onTouch, which is registered only when an id list exists.
		mGestureDetrctor = new GestureDetector(this);//创建手势

		
		Bundle bundle = getIntent().getExtras();

		// Without extras nothing else is set up; every view and listener is wired in the else
		// branch.
		if(bundle == null){
			CommonTool.showToastTip(this, "系统忙，请稍后访问!");
			finish();
		}else{
			// user_id scopes favourites: a logged-in user's stored userId, else the device UUID,
			// so guest favourites are kept apart from the account's.
			if(CommonTool.isLogin(this)) {
				user_id = CommonTool.getGlobal("User", "userId", this);
			} else {// 若用户没有登陆，则取设备id作为userid
				user_id = CommonTool.getUUID(this);
			}
			
			  LinearLayout viewNavbarLayout = (LinearLayout)findViewById(R.id.layout_nav);
			  viewNavbarLayout.setVisibility(View.VISIBLE);
				LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				// nav_bar is inflated only to borrow its button row.
				LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.nav_bar, null);
				
			  View viewNavbarSiteArticleViewLayout = layout.findViewById(R.id.layout_nav_all_button);
			  // The row must leave its inflated parent first, because Android throws when a view
			  // that already has a parent is added to another.
			  layout.removeView(viewNavbarSiteArticleViewLayout);
			  viewNavbarLayout.addView(viewNavbarSiteArticleViewLayout);
				
			  ((TextView)viewNavbarLayout.findViewById(R.id.txt_nav_title)).setText("文章正文");
			  Button btn_back = (Button)viewNavbarSiteArticleViewLayout.findViewById(R.id.button_back);
			  btn_back.setBackgroundResource(R.drawable.btn_nav_back);
			  btn_back.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});	

			  Button btn_baike = (Button)viewNavbarSiteArticleViewLayout.findViewById(R.id.button_right);
			  // Hidden until a site name is known below.
			  btn_baike.setVisibility(View.INVISIBLE);
			  
			  // ART_PARCELABLE is required here; its info is cast to Article and gives the first
			  // mArticleId.
			  mArt = (Article)((AppParcelable)bundle.getParcelable("ART_PARCELABLE")).getInfo();
			  AppParcelable p =  (AppParcelable)bundle.getParcelable("ART_ID_LIST");
			  if (p != null ){
				   mArtListIdData = (List<ArticleId>)p.getInfo();
			  }
			  mArtPosition = bundle.getInt("ART_POSITION", 0);
			  mArticleId = mArt.getArt_id();
				
			  // Defaults to true, which hides the prev/next buttons unless the caller enables
			  // them.
			  mDisableNavButton = bundle.getBoolean("DISABLE_NAV_BUTTON", true);

				Intent intent = getIntent();
				
				if (intent == null) {
					CommonTool.showToastTip(getBaseContext(), "百科站点参数传递失败");
					finish();
				} else {
					//站点ID
					app_baike_id = intent.getIntExtra("baike_id", 0);
					if (app_baike_id == 0){
						CommonTool.showToastTip(getBaseContext(), "百科站点参数传递失败");
						finish();	
					} else {
						//站点名称
						final String baike_name = intent.getStringExtra("baike_name");
						if (TextUtils.isEmpty(baike_name)){
							btn_baike.setVisibility(View.INVISIBLE);
						}else{
							btn_baike.setBackgroundResource(R.drawable.btn_nav_button);
							btn_baike.setText(baike_name);
							btn_baike.setVisibility(View.VISIBLE);
							// Opens the site index for the same site and closes this article.
							btn_baike.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("baike_id", app_baike_id);
									intent.putExtra("baike_name", baike_name);
									intent.setClass(getApplicationContext(), SiteIndexTabActivity.class);
									startActivity(intent);
									finish();
								}
							});
						}
						wvArtShow = (WebView)findViewById(R.id.wv_art_show);
						
						// Swipes are enabled only with an id list, since onFling indexes
						// mArtListIdData.
						if (p != null ){
							wvArtShow.setOnTouchListener(this);
						}
						// The saved value is a string index; e.g. "4" parses to 4 and maps to
						// SMALLEST, and no saved value falls back to 2 (normal).
						String fontValue = CommonTool.getGlobal("Config", "ART_FONT_SIZE", SiteArticleViewActivity.this);
						int intFontValue = 2;
						if(fontValue != null) {
							intFontValue = Integer.parseInt(fontValue);
							webviewFontSet(intFontValue);
						}else {
							webviewFontSet(2);
						}
						
						pb = findViewById(R.id.art_show_loading_pb);
						pb_text = findViewById(R.id.art_show_loading_tip);	
						wvArtShow.setWebViewClient(new WebViewClient(){
							public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
								CommonTool.showToastTip(SiteArticleViewActivity.this, "系统忙，请稍后访问!");
								Log.e(TAG, "错误[" + errorCode + " - " + failingUrl + "]： " + description);
							}
							
							// Returning true cancels every link navigation, so clicks inside the
							// article never leave the loaded page.
							public boolean shouldOverrideUrlLoading(WebView view, String urlLink) {
								return true;
							}
							
							// Undoes reloadUI's hiding: shows the WebView and removes both loading
							// indicators.
							public void onPageFinished(WebView view, String url) {
								super.onPageFinished(view, url);
								wvArtShow.setVisibility(View.VISIBLE);
								pb.setVisibility(View.GONE);
								pb_text.setVisibility(View.GONE);	
							}
						});
						
						ImageButton imgbtnArtPrev = (ImageButton)findViewById(R.id.art_toolbar_prev_button);
						ImageButton imgbtnArtNext = (ImageButton)findViewById(R.id.art_toolbar_next_button);
						if (mDisableNavButton){
							imgbtnArtPrev.setVisibility(View.GONE);
							imgbtnArtNext.setVisibility(View.GONE);	
						} else {
							imgbtnArtPrev.setVisibility(View.VISIBLE);
							imgbtnArtNext.setVisibility(View.VISIBLE);			
						}
						
						imgbtnArtFav = (ImageButton)findViewById(R.id.art_toolbar_fav_button_n);
						// Sets the first favourite icon from the local DB for this site, article
						// and user.
						if (LocalKeepDBManager.getInstance(SiteArticleViewActivity.this).isKeepped(app_baike_id,
								mArticleId, user_id)) {
							imgbtnArtFav.setBackgroundResource(R.drawable.art_tb_fav_y);
						} else {
							imgbtnArtFav.setBackgroundResource(R.drawable.art_tb_fav_n);
						}
					   imgbtnArtFav.setOnClickListener(new Button.OnClickListener() {
						    
							@Override
						    public void onClick(View v) {
							LocalKeepDBManager dbMag = LocalKeepDBManager.getInstance(SiteArticleViewActivity.this);
						     KeepObject obj = new KeepObject();
						     obj.setBaike_id(app_baike_id);
						     obj.setWenzhang_id(mArticleId);
						     obj.setWenzhang_title(marticleTitle);
						     obj.setTime(System.currentTimeMillis());

						     // Works as a toggle: a failed insert is taken to mean the article is
						     // already kept, so the record is deleted and the icon reset. The
						     // title saved is whatever the page has reported so far.
						     if (dbMag.insertToDB(obj, user_id)){
						    	 Toast.makeText(SiteArticleViewActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
						    	 
						    	 v.setBackgroundResource(R.drawable.art_tb_fav_y);
						     } else {
						    	 //删除已经收藏的记录
						    	 dbMag.deleteDBItem(obj, user_id);
						    	 Toast.makeText(SiteArticleViewActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
						    	 v.setBackgroundResource(R.drawable.art_tb_fav_n);
						     }
						    }
						   });

						
						ImageButton imgbtnArtShare = (ImageButton)findViewById(R.id.art_toolbar_share_button);
						ImageButton imgbtnArtFontset = (ImageButton)findViewById(R.id.art_toolbar_fontset_button);
			
						imgbtnArtPrev.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// Step first, then clamp: at position 0 this gives -1, shows the
								// first-article toast, resets to 0 and skips the reload. The
								// favourite icon is refreshed in both branches.
								mArtPosition--;
								if (mArtPosition >= mArtListIdData.size() || mArtPosition < 0){
									CommonTool.showToastTip(v.getContext(), "已经到第一篇文章！");									
									mArtPosition = 0;
								} else {
									//根据Position获取articleid
									ArticleId artid = mArtListIdData.get(mArtPosition);
									mArticleId = artid.getArt_id();
									reloadUI();
								}
								 if (LocalKeepDBManager.getInstance(SiteArticleViewActivity.this).isKeepped(app_baike_id,
											mArticleId, user_id)) {
									 imgbtnArtFav.setBackgroundResource(R.drawable.art_tb_fav_y);
								} else {
									 imgbtnArtFav.setBackgroundResource(R.drawable.art_tb_fav_n);
								}
							}
						});
						
						imgbtnArtNext.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// At the last index, size-1 becomes size, which shows the
								// last-article toast and sets the position back to size-1 without
								// reloading.
								mArtPosition++;
								if (mArtPosition >= mArtListIdData.size() || mArtPosition < 0){
									CommonTool.showToastTip(v.getContext(), "已经到当前分页的最后一篇文章！");									
									mArtPosition = mArtListIdData.size() - 1;
								} else {
									//根据Position获取articleid
									ArticleId artid = mArtListIdData.get(mArtPosition);
									mArticleId = artid.getArt_id();
									reloadUI();
								}
								if (LocalKeepDBManager.getInstance(SiteArticleViewActivity.this).isKeepped(app_baike_id,
										mArticleId, user_id)) {
									imgbtnArtFav.setBackgroundResource(R.drawable.art_tb_fav_y);
								} else {
									imgbtnArtFav.setBackgroundResource(R.drawable.art_tb_fav_n);
								}
							}
						});
						
						imgbtnArtShare.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								popupMenu(v);
							}

							// One listener serves all four popup buttons and switches on the view
							// id.
							private OnClickListener listener = new OnClickListener() {
								@Override
								public void onClick(View v) {
									switch (v.getId()) {
										case R.id.mbtn_art_shareto_sns:
											Bundle bundle = new Bundle();
											// getArticleMethod also sets appName, so it must run
											// before appName is put on the "appname" line below.
											bundle.putString("content", getArticleMethod());
											// The key is spelled as it stands; the share screen
											// reads this bundle.
											bundle.putInt("arctile_id", mArticleId);
											// FilePath runs now, before the post, so the cached
											// image path is fixed when the share screen opens.
											bundle.putString("filepath",FilePath(v));
											bundle.putString("imgurl",mimg_url);
											bundle.putString("appname", appName);

											// Dismissing and starting the share screen are posted
											// to run after this click handler returns.
											v.post(new Runnable() {
												@Override
												public void run() {
													mPopupWindow.dismiss();
													//跳转到SNS
													startActivity(new Intent(SiteArticleViewActivity.this,SiteArticleShareActivity.class).putExtras(bundle));
												}
											});
											break;
										case R.id.mbtn_art_shareto_email:
											//邮箱
											mPopupWindow.dismiss();
											shareToEmail(v, Intent.ACTION_SEND);
											break;
										case R.id.mbtn_art_shareto_sms:
											//短信
											mPopupWindow.dismiss();
											shareToSms(v, Intent.ACTION_SEND);
											break;
										case R.id.mbtn_art_shareto_cancle:
											//取消
											mPopupWindow.dismiss();
											break;
									}
								}
							};
							private void popupMenu(View v) {
								View sections_popunwindwow = View.inflate(SiteArticleViewActivity.this, R.layout.popup_baike_site_article_share, null);
								// Full-screen, focusable popup with a transparent background,
								// centred on the share button; the four buttons are found and
								// wired after it is shown.
								mPopupWindow = new PopupWindow(sections_popunwindwow, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
								ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
								mPopupWindow.setBackgroundDrawable(dw);
								mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

								mbtn_art_shareto_sns = (ImageButton) sections_popunwindwow.findViewById(R.id.mbtn_art_shareto_sns);
								mbtn_art_shareto_emai = (ImageButton) sections_popunwindwow.findViewById(R.id.mbtn_art_shareto_email);
								mbtn_art_shareto_sms = (ImageButton) sections_popunwindwow.findViewById(R.id.mbtn_art_shareto_sms);
								mbtn_art_shareto_cancle = (Button) sections_popunwindwow.findViewById(R.id.mbtn_art_shareto_cancle);
								mbtn_art_shareto_sns.setOnClickListener(listener);
								mbtn_art_shareto_emai.setOnClickListener(listener);
								mbtn_art_shareto_sms.setOnClickListener(listener);
								mbtn_art_shareto_cancle.setOnClickListener(listener);
							}

							//发表文章的内容和样式
							public String getArticleMethod() {
								// Builds "@app：【title】summary" followed by a link made from the
								// reported domain and mArticleId; a null summary adds nothing.
								appName = (String) getText(R.string.app_name);
								StringBuilder content = new StringBuilder();
								//在文章标题前面加了【】
								content.append("@").append(appName).append("：");
								content.append("【").append(marticleTitle).append("】");
								if (mArticleSummary == null) {
									content.append("");
								} else {
									content.append(mArticleSummary);
								}
								content.append("http://");
								content.append(martcleUrl);
								content.append(".vallavex.com/article-");
								content.append(mArticleId);
								content.append(".html");

								return content.toString();
							}

							//邮箱
							private void shareToEmail(View v, String action) {
								// A title is required: if the page has not reported one yet, the
								// share fails with a toast.
								if(!TextUtils.isEmpty(marticleTitle)) {
										sbImgUrlNew = Imgurl(mimg_url, null);
										appName = (String) getText(R.string.app_name);
										subject = "分享一篇好文章："+marticleTitle;
										// The body is the summary plus the article link, and the
										// attachment is the small "_s" image URL or null.
										CommonTool.startemailActivityAction(action, marticleTitle, subject, v.getContext(),
												"   "+ mArticleSummary + "http://" + martcleUrl + ".vallavex.com/article-" + mArticleId + ".html"
												, "image/*", sbImgUrlNew == null ? null : sbImgUrlNew.toString());

								} else {
									//无标题分享失败
									CommonTool.showToastTip(v.getContext(), "分享出错");
								}
							}

							//短信
							private void shareToSms(View v, String action) {
								// Same title check as email; the SMS text is the title plus the
								// article link.
								if(!TextUtils.isEmpty(marticleTitle)){
									sbImgUrlNew = Imgurl(mimg_url, null);
									CommonTool.startActivityAction(action,marticleTitle,v.getContext(),null,
											marticleTitle + "http://" + martcleUrl + ".vallavex.com/article-" + mArticleId + ".html",
											"image/*",sbImgUrlNew == null ? null : sbImgUrlNew.toString());
								} else {
									//提示分享失败
									CommonTool.showToastTip(v.getContext(), "分享出错");
								}
							}

							// Same rewrite rule as showImg but with suffix "_s": "x/pic.jpg" or
							// "x/pic_200.jpg" both give "x/pic_s.jpg". The parameters shadow the
							// fields, and the incoming buffer (null from both callers) is returned
							// unchanged when the URL is null, off the attachment host, or starts
							// with an underscore.
							private StringBuffer Imgurl(String mimg_url, StringBuffer sbImgUrlNew) {
								if(mimg_url != null) {
									if (TextUtils.indexOf(mimg_url, "att.welnetro.com") > 0) {
										sbImgUrlNew = new StringBuffer("");
										if (mimg_url.indexOf("_") < 0) {
											sbImgUrlNew.append(mimg_url.substring(0,mimg_url.lastIndexOf(".")));
											sbImgUrlNew.append("_s");
											sbImgUrlNew.append(mimg_url.substring(mimg_url.lastIndexOf(".")));
										} else if (mimg_url.indexOf("_") > 0) {
											sbImgUrlNew.append(mimg_url.substring(0,mimg_url.indexOf("_")));
											sbImgUrlNew.append("_s");
											sbImgUrlNew.append(mimg_url.substring(mimg_url.lastIndexOf(".")));
										}
									}
								}
								return sbImgUrlNew;
							}

							// Returns the absolute path of the cached copy of the image, or null
							// when there is no URL, no cache content, or no existing file. The
							// field is reset first, so a path from an earlier share is never
							// returned.
							private String FilePath(View v) {
								uri = null;
								if(mimg_url != null && !TextUtils.isEmpty(mimg_url)) {
									File f = null;
									Object fileContent = FileTool.getUpdatedFileCache(mimg_url,720,
											1,v.getContext(), 1,1);
									if (fileContent != null){
										f = FileTool.getCacheFilePathName(mimg_url,1
												, v.getContext(), 1, null);
									}
									if (f != null && f.exists()) {
										StringBuffer urlSB = new StringBuffer("");
										urlSB.append(f.getAbsolutePath());
										uri = Uri.parse(urlSB.toString()).toString();
										F.out("uri****"+uri);
									}
								}
								return uri;
							}
						});
						
						// One map per label, with "value" equal to its index, for the dialog
						// adapter.
						mWebviewFontSettings = new ArrayList<Map<String,String>>();
						for(int i=0, n=mWebviewSettingText.length; i<n; i++) {
							Map<String,String> m = new HashMap<String,String>();
							m.put("text", mWebviewSettingText[i]);
							m.put("value", String.valueOf(i));
							mWebviewFontSettings.add(m);
						}
						
						imgbtnArtFontset.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								final Dialog dialogWebviewFontSet = new Dialog(v.getContext());
								LayoutParams lp = dialogWebviewFontSet.getWindow().getAttributes();
								// Makes the dialog window slightly see-through.
								lp.alpha = 0.9f;
								dialogWebviewFontSet.getWindow().setAttributes(lp);

								dialogWebviewFontSet.setTitle("设置文字大小");
								dialogWebviewFontSet.setContentView(R.layout.site_article_view_font_size_setting_dialog);
								ListView listviewWebviewFontSet = (ListView) dialogWebviewFontSet.findViewById(R.id.art_fontsize_setting_listview);
								ListAdapter adapter = new WebviewSettingListAdapter(v.getContext(),mWebviewFontSettings);
								listviewWebviewFontSet.setAdapter(adapter);
								//设置为单选模式
								listviewWebviewFontSet.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
								listviewWebviewFontSet.setOnItemClickListener(new OnItemClickListener() {
									public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
										// The clicked row index is the size index: it is applied
										// at once and saved as text, so onCreate restores it next
										// time.
										webviewFontSet(position);
										//保存字体配置
										CommonTool.setGlobal("Config", "ART_FONT_SIZE", String.valueOf(position), view.getContext());
										dialogWebviewFontSet.dismiss();
									}
								});
								View buttonCancel = dialogWebviewFontSet.findViewById(R.id.art_fontsize_setting_cancel_button);
								buttonCancel.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										dialogWebviewFontSet.dismiss();
									}
								});
								dialogWebviewFontSet.show();
							}
						});
						
						// The first load happens only if the network check passes; otherwise a
						// later RESULT_OK for mRequestCode triggers it in onActivityResult.
						if (CommonTool.checkNetWorkStatus(SiteArticleViewActivity.this,mRequestCode) == true){
							reloadUI();
						}					
					}
				}
			}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the matching call in onPause, so the agent sees each visible period.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean forward = false;
		
		// Back goes through WebView history first and finishes only when there is none; other keys
		// keep default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wvArtShow.canGoBack()) {
			wvArtShow.goBack();
			forward = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			forward = true;
		}else {
			forward = super.onKeyDown(keyCode, event);
		}
		
		return forward;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// These titles are also compared as text in onOptionsItemSelected, so any change must be
		// made in both places.
		menu.add("刷新").setIcon(R.drawable.menu_item_refresh);
		menu.add("全屏模式").setIcon(R.drawable.menu_item_fullscreen);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		
		// The menu item works as a toggle through its own title: full-screen hides the toolbar and
		// retitles the item, and normal mode undoes it.
		if (TextUtils.equals(item.getTitle(), "全屏模式")){
			findViewById(R.id.art_toolbar_layout).setVisibility(View.GONE);
			item.setTitle("正常模式").setIcon(R.drawable.menu_item_normalscreen);
		} else if (TextUtils.equals(item.getTitle(), "正常模式")){
			findViewById(R.id.art_toolbar_layout).setVisibility(View.VISIBLE);
			item.setTitle("全屏模式");
		} else if (TextUtils.equals(item.getTitle(), "刷新")){
			reloadUI();
		}
		return true;
	}
	
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == mRequestCode ) {
			if(resultCode == RESULT_OK) {
				reloadUI();
			}
		}
	}
	
	private View pb = null;
	private View pb_text = null;
	/**
	 * Hides the WebView behind the loading indicators until onPageFinished. JavaScript and the
	 * "artShowAction" interface are set before loadUrl so the page can reach them; each call
	 * registers a fresh plugin under the same name.
	 */
	private void reloadUI(){
		pb.setVisibility(View.VISIBLE);
		pb_text.setVisibility(View.VISIBLE);
		wvArtShow.setVisibility(View.GONE);
		ws = wvArtShow.getSettings();
		ws.setAllowFileAccess(false);//页面不读本地文件
		
		ws.setJavaScriptEnabled(true);
		wvArtShow.addJavascriptInterface(new ArtShowPlugin(), "artShowAction");
		String url = "https://www1.vallavex.com/api.php?m=article&a=view2&baike_id="+app_baike_id
				+"&article_id="+ mArticleId ;
		wvArtShow.loadUrl(url);
	}
	/**
	 * Indexes 0..4 match mWebviewSettingText; any other value leaves the current size unchanged.
	 */
	public void webviewFontSet(int fontNum){
		switch(fontNum){
			case 0: wvArtShow.getSettings().setTextSize(android.webkit.WebSettings.TextSize.LARGEST);break;
			case 1: wvArtShow.getSettings().setTextSize(android.webkit.WebSettings.TextSize.LARGER);break;
			case 2: wvArtShow.getSettings().setTextSize(android.webkit.WebSettings.TextSize.NORMAL);break;
			case 3: wvArtShow.getSettings().setTextSize(android.webkit.WebSettings.TextSize.SMALLER);break;
			case 4: wvArtShow.getSettings().setTextSize(android.webkit.WebSettings.TextSize.SMALLEST);break;
		}
	}

	//手势事件
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector's result is returned directly, so the WebView still gets the touch whenever
		// it returns false.
		return mGestureDetrctor.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false leaves taps and scrolls to the WebView, while the detector keeps
		// tracking the gesture so onFling still fires.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fast swipe to the right goes to the previous article and a swipe to the left to the
		// next, with the same clamping and icon refresh as the toolbar buttons.
		if (e2.getX() - e1.getX() >  horizontalMinDistance && Math.abs(velocityX) > minVelocity)
		{
			mArtPosition--;
			if (mArtPosition >= mArtListIdData.size() || mArtPosition < 0){
				CommonTool.showToastTip(this, "已经到第一篇文章！");
				mArtPosition = 0;
			} else {
				//根据Position获取articleid
				ArticleId artid = mArtListIdData.get(mArtPosition);
				mArticleId = artid.getArt_id();
				reloadUI();
			}            
			 if (LocalKeepDBManager.getInstance(SiteArticleViewActivity.this).isKeepped(app_baike_id,
						mArticleId, user_id)) {
				 imgbtnArtFav.setBackgroundResource(R.drawable.art_tb_fav_y);
			} else {
				 imgbtnArtFav.setBackgroundResource(R.drawable.art_tb_fav_n);
			}
		} else if (e1.getX() - e2.getX() > horizontalMinDistance && Math.abs(velocityX) > minVelocity)
		{
			mArtPosition++;
			if (mArtPosition >= mArtListIdData.size() || mArtPosition < 0){
				CommonTool.showToastTip(this, "已经到当前分页的最后一篇文章！");									
				mArtPosition = mArtListIdData.size() - 1;
			} else {
				//根据Position获取articleid
				ArticleId artid = mArtListIdData.get(mArtPosition);
				mArticleId = artid.getArt_id();
				reloadUI();
			}
			 if (LocalKeepDBManager.getInstance(SiteArticleViewActivity.this).isKeepped(app_baike_id,
						mArticleId, user_id)) {
				 imgbtnArtFav.setBackgroundResource(R.drawable.art_tb_fav_y);
			} else {
				 imgbtnArtFav.setBackgroundResource(R.drawable.art_tb_fav_n);
			}
		}
		// Always false, so a fling never takes the gesture away from the WebView.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
