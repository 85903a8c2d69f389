/*
 * Feeds the home list: position 0 is a promotional gallery row, and every later position is one
 * baike with a horizontal strip of its recent items. getView picks the row type, inflates and
 * fills an ItemViewCache stored as the view's tag on first use, then rebinds on every call through
 * dealGuideItemView or dealListItemView. The strip's adapter is built by
 * CreateAdapterForIndexBaikeItemTask, and its click handling is attached in the task's completion
 * callback. Strip clicks open an article, the question list (after clearing the stored
 * unread-answer count), or the baike's tab screen. Gallery binding is posted to the handler, and
 * it reads the context field that dealGuideItemView assigns just before.
 */
package com.vallavex.hangjia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavex.hangjia.activity.baikelib.BaikeLibAppListActivity;
import com.vallavex.hangjia.activity.site.SiteArticleViewActivity;
import com.vallavex.hangjia.activity.site.SiteIndexTabActivity;
import com.vallavex.hangjia.activity.wenda.WendaQuestionListActivity;
import com.vallavex.hangjia.dao.BaikeTrendsUnreadMsgService;
import com.vallavex.hangjia.model.AppParcelable;
import com.vallavex.hangjia.model.Article;
import com.vallavex.hangjia.model.BaikeItem;
import com.vallavex.hangjia.model.BaikeLibTuiguang;
import com.vallavex.hangjia.model.BaikeTrendsUnreadMsg;
import com.vallavex.hangjia.model.MyBaikeNewsItem;
import com.vallavex.hangjia.task.CreateAdapterForIndexBaikeItemTask;
import com.vallavex.hangjia.ui.view.HDGuideGallery;
import com.vallavex.hangjia.ui.view.HDHorizontalListView;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexBaikeNewsListAdapter extends ArrayAdapter<MyBaikeNewsItem> {
	
	/**
	 * Only two row types exist, so TYPE_MAX_COUNT is 2; the list keeps recycled views per type, so
	 * a reused view always carries the cache filled for its own type.
	 */
	private static final int TYPE_GUIDE = 0;
	private static final int TYPE_BAIKE_NEWS = 1;
	private static final int TYPE_MAX_COUNT = TYPE_BAIKE_NEWS + 1;
	private Context context;
	List<BaikeLibTuiguang> lstBaikeLibTuiguang = null;
	
	/**
	 * The handler is created on the thread that builds the adapter, and gallery setup posted to it
	 * runs later on that thread's looper.
	 */
	private Handler handler = new Handler();

	/**
	 * Replaced with a new adapter each time the guide row is bound.
	 */
	private IndexTuiguangItemImageAdapter imageAdapter;

	/**
	 * The context goes only to ArrayAdapter; the context field stays null until the guide row is
	 * first bound.
	 */
	public IndexBaikeNewsListAdapter(Context context, List<MyBaikeNewsItem> lstData) {
		super(context, 0, lstData);
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	 

	@Override
    public int getItemViewType(int position) {
        // Item 0 is treated as the holder of the promo list (its lstBaikeLibTuiguang), not as a
        // baike row.
        return position == 0 ? TYPE_GUIDE : TYPE_BAIKE_NEWS;
    }
 
    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

	@Override
	public MyBaikeNewsItem getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	/**
	 * Inflates a baike row and stores its name, horizontal list and empty-state image in ivc;
	 * position is not used.
	 */
	public View newView(ViewGroup viewGroup, int position,
			ItemViewCache ivc) {
		LayoutInflater lif = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = lif.inflate(R.layout.index_my_baike_item, viewGroup, false);
		ivc.mBaikeName = (TextView) view.findViewById(R.id.txt_baike_name);
		ivc.mHDIndexHLV = (HDHorizontalListView) view.findViewById(R.id.hd_horizontal_listview_baike_news_list);
		ivc.mImgNoBaikes = (ImageView) view.findViewById(R.id.imgNoBaikes);
		return view;
	}
	
	/**
	 * The selection listener captures ivc, so each gallery moves the dots of its own row when the
	 * shown image changes.
	 */
	public View newGuideView(ViewGroup viewGroup, int position,
			ItemViewCache ivc) {
		LayoutInflater lif = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = lif.inflate(R.layout.index_my_baike_item_tuiguang, viewGroup, false);
		ivc.mHDGallery = (HDGuideGallery) view.findViewById(R.id.image_wall_gallery);
		ivc.mPointLinear = ((LinearLayout) view.findViewById(R.id.gallery_point_linear));
		ivc.mHDGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				changePointView(ivc, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		return view;
	}
	
	/**
	 * Views are created only when convertView is null, but binding runs on every call, so a
	 * recycled view always gets the current item's data.
	 */
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View newView = null;
		int type = getItemViewType(position);
    	if(convertView == null){
    		ItemViewCache ivc = new ItemViewCache();
	        switch (type) {
	            case TYPE_GUIDE:
	            	newView = newGuideView(viewGroup, position, ivc);
	            	newView.setTag(ivc);
	            	break;
	            case TYPE_BAIKE_NEWS:
	            	newView = newView(viewGroup, position, ivc);
	            	newView.setTag(ivc);
	            	break;
	        }
    	}else{
    		newView = convertView;
    	}
    	switch (type) {
            case TYPE_GUIDE:
            	dealGuideItemView(newView, position);
            	break;
            case TYPE_BAIKE_NEWS:
            	dealListItemView(newView, position);
            	break;
        }
		return newView;
	}

	
	/**
	 * Binds one baike row: the name, a click on the whole row, and either the item strip or the
	 * empty-state image.
	 */
	private void dealListItemView(View view, final int positionRow) {
		// Both getContext() and later view contexts are cast to Activity, so this adapter needs an
		// Activity context.
		final Activity activity = (Activity) getContext();
		final ItemViewCache cache = (ItemViewCache) view.getTag();
		final MyBaikeNewsItem mybaike = getItem(positionRow);
		if(mybaike != null){
			if (null == cache.mBaikeName) {
				Log.i("msg", "null");
			} else {
				cache.mBaikeName.setText(mybaike.baike_name);
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startSiteIndexTabActivity(mybaike, activity);
				}
			});
			final HDHorizontalListView hdihlv = cache.mHDIndexHLV;
			// Visibility is reset both ways because a recycled row may still show the empty-state
			// image from an earlier item.
			if(hdihlv != null){
				cache.mImgNoBaikes.setVisibility(View.GONE);
				cache.mHDIndexHLV.setVisibility(View.VISIBLE);
				List<BaikeItem> lstBaikeItem = mybaike.lstBaikeItem;
				// Each bind starts a new task; the strip gets its listener first and its adapter
				// second, both inside onComplete.
				if(lstBaikeItem != null && lstBaikeItem.size() > 0){
					final CreateAdapterForIndexBaikeItemTask.AdapterCreatedListener listener = new CreateAdapterForIndexBaikeItemTask.AdapterCreatedListener() {
						@Override
						public void onComplete(final IndexBaikeNewsRowAdapter ibnra) {
							hdihlv.setOnItemClickListener(new OnItemClickListener(){
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// ibnra is the adapter handed to onComplete, so position maps
									// to the same items the strip shows.
									if(ibnra != null){
										Activity activity = (Activity) view.getContext();
										BaikeItem bi = ibnra.getItem(position);
										if(bi != null){
											Intent intent = new Intent();
											if(TextUtils.equals("article", bi.item_type)){
												MobclickAgent.onEvent(activity, "INDEX_LIST_WENZHANG_CLICK");
												Article art = new Article();
												art.setArt_id(bi.item_id);
												Bundle bundle = new Bundle();
												AppParcelable parcelable = new AppParcelable(art);
												bundle.putParcelable("ART_PARCELABLE", parcelable);
												intent.setClass(view.getContext(), SiteArticleViewActivity.class);
												intent.putExtras(bundle);
												intent.putExtra("baike_id", mybaike.baike_id);
												intent.putExtra("baike_name", mybaike.baike_name);
												activity.startActivity(intent);
											}else if(TextUtils.equals("answer", bi.item_type)){
												MobclickAgent.onEvent(activity, "INDEX_LIST_WENDA_CLICK");/*百科listview点击回答单条触发事件*/
												// When the baike has unread answers, the stored
												// count for (user, baike) is set to 0, inserting a
												// row if none exists yet.
												if(mybaike.answer_total > 0){
													BaikeTrendsUnreadMsgService btums = new BaikeTrendsUnreadMsgService(activity);
													String uid = CommonTool.getGlobal("User", "userId", activity);
													// With no stored user id, "0" is used; the value
													// must be numeric text for Long.parseLong.
													if(uid == null){
														uid = "0";
													}
													BaikeTrendsUnreadMsg btum = btums.query(Long.parseLong(uid), mybaike.baike_id);
													if(btum == null){
														//insert a new record
														btum = new BaikeTrendsUnreadMsg();
														btum.user_id = Long.parseLong(uid);
														btum.baike_id = mybaike.baike_id;
														btum.unread_msg_count = 0;
														btums.insert(btum);
													}else{
														btum.unread_msg_count = 0;
														btums.update(btum);
													}
													// Both counts are cleared and the strip is redrawn;
													// the row adapter copies unread_answer_total into
													// each answer badge, so the badge then reads 0.
													mybaike.answer_total = 0;/*把未回答的数量设置0*/
													ibnra.unread_answer_total = 0;/*把未回答的数量设置0*/
													ibnra.notifyDataSetChanged();
												}
												Intent i = new Intent();
												i.putExtra("baike_id", mybaike.baike_id);
												i.putExtra("baike_name", mybaike.baike_name);
												i.setClass(activity, WendaQuestionListActivity.class);
												activity.startActivity(i);
											}else{
												// Any item type other than article or answer opens
												// the baike's tab screen.
												startSiteIndexTabActivity(mybaike, activity);
											}
										}
									}
								}
							});
							hdihlv.setAdapter(ibnra);
						}
					};
					new CreateAdapterForIndexBaikeItemTask(lstBaikeItem, (Activity) getContext(), listener, mybaike, mybaike.answer_total).execute();
				}else{
					cache.mImgNoBaikes.setVisibility(View.VISIBLE);
					cache.mHDIndexHLV.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Opens the baike's tab screen with its id and name as extras; a null item does nothing.
	 */
	protected void startSiteIndexTabActivity(MyBaikeNewsItem mybaike, Activity activity) {
		if(mybaike != null){
			Intent intent = new Intent();
			intent.putExtra("baike_id", mybaike.baike_id);
			intent.putExtra("baike_name", mybaike.baike_name);
			intent.setClass(activity, SiteIndexTabActivity.class);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Stores the view's context for the posted gallery setup, which builds the image adapter and
	 * dot views with it.
	 */
	private void dealGuideItemView(View view, int position) {
		context = view.getContext();
		MyBaikeNewsItem mybaike = getItem(position);
		if(mybaike.lstBaikeLibTuiguang != null){
			setTuiguagnGallery(mybaike.lstBaikeLibTuiguang, view);
		}
	}
	
	/**
	 * Work is posted rather than run directly, so the gallery is filled after getView returns,
	 * using the cache from the view's tag.
	 */
	protected void setTuiguagnGallery(final List<BaikeLibTuiguang> lstBaikeLibTuiguang, View view) {
		final Activity activity = (Activity) getContext();
		final ItemViewCache cache = (ItemViewCache) view.getTag();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (lstBaikeLibTuiguang == null || lstBaikeLibTuiguang.isEmpty()) {
					cache.mHDGallery.setVisibility(View.GONE);
				} else {
					cache.mHDGallery.setVisibility(View.VISIBLE);
					imageAdapter = new IndexTuiguangItemImageAdapter(
							lstBaikeLibTuiguang, context);
					cache.mHDGallery.setAdapter(imageAdapter);

					// Change the point following to current image;
					LinearLayout pointLinear = cache.mPointLinear;
					// Old dots are removed first so a rebind does not add a second set.
					if (pointLinear.getChildCount() > 0) {
						pointLinear.removeAllViewsInLayout();
					}

					// One dot per promo, with only the first marked current; for example, 3 promos
					// give 3 dots with dot 0 highlighted.
					for (int i = 0; i < lstBaikeLibTuiguang.size(); i++) {
						ImageView pointView = new ImageView(context);
						if (i == 0) {
							pointView
									.setBackgroundResource(R.drawable.feature_point_cur);
						} else {
							pointView
									.setBackgroundResource(R.drawable.feature_point);
						}
						pointLinear.addView(pointView);
					}

					cache.mHDGallery.setCallbackDuringFling(false);
					// Auto-slide is started only when the gallery is not already in that mode, so
					// rebinding does not start it twice.
					if (!cache.mHDGallery.isAutoSlideMode) {
						cache.mHDGallery.startAutoSlide();
					}
					// Define the click event;
					cache.mHDGallery
							.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> adapter,
										View view, int position, long id) {
									if (lstBaikeLibTuiguang == null
											|| lstBaikeLibTuiguang.isEmpty()) {
										return;
									}
									final BaikeLibTuiguang blt = lstBaikeLibTuiguang
											.get(position);
									if (blt == null) {
										return;
									}
									MobclickAgent.onEvent(activity, "INDEX_TOP_PIC_CLICK" );/*索引中最高幻灯片图片点击*/
									Button btnDownload = null;
									Button btnCancel = null;
									TextView txtAppTitle = null;
									TextView txtAppDesc = null;
									Intent intent = null;
									// Type 1 opens a baike's tab screen, type 2 shows an app
									// dialog, and type 3 opens an app list; any other type does
									// nothing beyond the analytics event.
									switch (blt.type) {
									case 1:
										intent = new Intent();
										intent
												.setClass(activity,
														SiteIndexTabActivity.class);
										// The id is put boxed as an Integer extra.
										intent.putExtra("baike_id", new Integer(
												blt.id));
										intent.putExtra("baike_name", blt.name);
										activity.startActivity(intent);
										// Auto-slide is started again after leaving for the baike
										// screen.
										cache.mHDGallery.startAutoSlide();
										break;
									case 2:
										// The dialog is shown before its content is set, and the
										// views are looked up only after setContentView, so they
										// come from popup_app_info_window.
										final AlertDialog popupAppInfo = new AlertDialog.Builder(
												view.getContext()).create();
										popupAppInfo.show();
										popupAppInfo
												.getWindow()
												.setContentView(
														R.layout.popup_app_info_window);
										txtAppTitle = (TextView) popupAppInfo
												.findViewById(R.id.txt_app_name);
										txtAppDesc = (TextView) popupAppInfo
												.findViewById(R.id.txt_app_desc);
										btnDownload = (Button) popupAppInfo
												.findViewById(R.id.btn_download);
										btnCancel = (Button) popupAppInfo
												.findViewById(R.id.btn_cancel);
										txtAppTitle.setText(blt.name);
										txtAppDesc.setText(blt.desc);
										btnDownload
												.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														// The download button hands apk_url to any activity
														// that handles ACTION_VIEW for that URI.
														Uri uri = Uri
																.parse(blt.apk_url);
														Intent intent = new Intent(
																Intent.ACTION_VIEW,
																uri);
														activity
																.startActivity(intent);
													}
												});
										btnCancel
												.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														popupAppInfo.dismiss();
													}
												});
										break;
									case 3:
										intent = new Intent();
										intent
												.setClass(activity,
														BaikeLibAppListActivity.class);
										Bundle bundle = new Bundle();
										// The list settings go in as a string map wrapped in
										// AppParcelable, with show_nav set to "1".
										Map<String, String> m = new HashMap<String, String>();
										m.put("app_list_url", blt.api);
										m.put("app_list_title", blt.name);
										m.put("app_list_show_nav", "1");
										AppParcelable parcelable = new AppParcelable(
												m);
										bundle.putParcelable(
												"BAIKELIB_APP_LIST_PARCELABLE",
												parcelable);
										intent.putExtras(bundle);
										// Started for a result with request code 0.
										activity.startActivityForResult(intent,
												0);
										break;
									}
								}
							});
				}
			}
		});
	}
	
	/**
	 * Marks the dot at index cur as current and resets all others; if cur is outside the child
	 * range, every dot is reset.
	 */
	public void changePointView(ItemViewCache ivc, int cur) {
		LinearLayout pointLinear = ivc.mPointLinear;
		for (int i = 0; i < pointLinear.getChildCount(); i++) {
			if (cur == i) {
				ImageView curPointView = (ImageView) pointLinear.getChildAt(cur);
				curPointView
						.setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				ImageView pointView = (ImageView) pointLinear.getChildAt(i);
				pointView.setBackgroundResource(R.drawable.feature_point);
			}
		}
	}
	
	/**
	 * Guide rows fill mHDGallery and mPointLinear; baike rows fill mBaikeName, mHDIndexHLV and
	 * mImgNoBaikes, and the rest stay null.
	 */
	public static class ItemViewCache {
		private TextView mBaikeName;
		public HDGuideGallery mHDGallery;
		private HDHorizontalListView mHDIndexHLV;
		private LinearLayout mPointLinear;
		private ImageView mImgNoBaikes;
	}
	
}
