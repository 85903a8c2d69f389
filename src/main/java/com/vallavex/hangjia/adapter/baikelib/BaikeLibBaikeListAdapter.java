/*
 * Shows baike entries as rows with a name, a description, an icon and a follow button; tapping a
 * row opens SiteIndexTabActivity with the entry's id and name. Followed state is kept in
 * setFocusStateId. changeFocusState merges ids into it and redraws, and a successful follow click
 * adds its id too, so later getView calls draw that row's button as followed. Following goes
 * through CommonTool.dealBaikeFoucsOpt with "ADD". When key_analysis is set, it prefixes the
 * analytics event names sent on follow clicks and row clicks.
 */
package com.vallavex.hangjia.adapter.baikelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.hangjia.activity.site.SiteIndexTabActivity;
import com.vallavex.hangjia.model.BaikeLibBaike;
import com.vallavex.hangjia.task.ImageLoader;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BaikeLibBaikeListAdapter extends ArrayAdapter<BaikeLibBaike> {

	private static class ItemViewCache {
		private TextView mTextViewBaikeName;
		private TextView mTextViewBaikeDesc;
		private Button mBtnSubscribe;
		private ImageView mImageViewBaikeImg;
	}

	/*
	 * 已关注的状态
	 */
	public Set<Integer> setFocusStateId = new HashSet<Integer>();
	/**
	 * Prefix for analytics event names; when null or empty, no events are sent. Example: "BAIKE_"
	 * produces "BAIKE_LIST_FOCUS_CLICK" and "BAIKE_LIST_BAIKE_CLICK".
	 */
	public String key_analysis = null;

	public BaikeLibBaikeListAdapter(Context context,
			List<BaikeLibBaike> baikeListData) {
		super(context, 0, baikeListData);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public BaikeLibBaike getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	/**
	 * Ids are added to the existing set and none are ever removed. notifyDataSetChanged then makes
	 * the list call getView again, so every visible button picks up the new state.
	 */
	public void changeFocusState(Set<Integer> setFocusId) {

		setFocusStateId.addAll(setFocusId);

		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Activity activity = (Activity) getContext();
		final BaikeLibBaike blb = getItem(position);

		View rowView;
		ItemViewCache viewCache;
		// A recycled row carries its holder in the tag; only new rows are inflated and have their
		// child views looked up.
		if (convertView != null) {
			rowView = convertView;
			viewCache = (ItemViewCache) rowView.getTag();
		} else {

			rowView = activity.getLayoutInflater().inflate(
					R.layout.baike_library_baike_list_item, null);
			viewCache = new ItemViewCache();
			viewCache.mTextViewBaikeName = (TextView) rowView
					.findViewById(R.id.txt_baike_name);
			viewCache.mTextViewBaikeDesc = (TextView) rowView
					.findViewById(R.id.txt_baike_desc);
			viewCache.mImageViewBaikeImg = (ImageView) rowView
					.findViewById(R.id.image_baike_img);
			viewCache.mBtnSubscribe = (Button) rowView
					.findViewById(R.id.btn_baike_subscribe);
			rowView.setTag(viewCache);
		}

		final TextView txtBaikeName = viewCache.mTextViewBaikeName;
		txtBaikeName.setText(blb.baike_name);			
		
		final TextView txtBaikeDesc = viewCache.mTextViewBaikeDesc;
		txtBaikeDesc.setText(blb.baike_desc);
		
		final Button btnBtnSubscribe = viewCache.mBtnSubscribe;
		// 标记已关注状态
		if (setFocusStateId != null
				&& setFocusStateId.contains(new Integer(blb.baike_id))) {
			// A followed entry gets the followed background and no listener, so tapping it cannot
			// send a second follow request.
			btnBtnSubscribe.setBackgroundResource(R.drawable.btn_baikelib_focus_already);
			btnBtnSubscribe.setClickable(false);
			btnBtnSubscribe.setOnClickListener(null);
		} else {
			// setOnClickListener also makes the button clickable again, which undoes the
			// setClickable(false) left on a recycled row that had shown a followed entry.
			btnBtnSubscribe.setBackgroundResource(R.drawable.btn_baikelib_focus);
			btnBtnSubscribe.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only a result of 1 counts as success; any other value leaves the button and
					// the set unchanged, and no toast is shown.
					int result = CommonTool.dealBaikeFoucsOpt(blb.baike_id, "ADD", activity);
					if (1 == result) {// 关注成功
						// 友盟统计
						if (!TextUtils.isEmpty(key_analysis)) {
							MobclickAgent.onEvent(activity, key_analysis+"LIST_FOCUS_CLICK");
						}

						CommonTool.showToastTip(v.getContext(), "关注"+ blb.baike_name+"成功");

						// 达成首页数据刷新条件
						CommonTool.setIsRefreshIndex(true, (Activity) v.getContext());
						
						// The button is repainted right away, and the id is recorded so the row
						// still shows as followed after it scrolls away and is bound again.
						btnBtnSubscribe.setBackgroundResource(R.drawable.btn_baikelib_focus_already);
						if (setFocusStateId == null || setFocusStateId.isEmpty()) {
							setFocusStateId = new HashSet<Integer>();
							setFocusStateId.add(new Integer(blb.baike_id));
						} else {
							setFocusStateId.add(new Integer(blb.baike_id));
						}
						btnBtnSubscribe.setClickable(false);
						// Removing the listener keeps repeated taps from sending "ADD" again
						// before the list redraws.
						btnBtnSubscribe.setOnClickListener(null);

					}

				}

			});
		}
		
		//图片处理
        ImageView imageBaikeImg = viewCache.mImageViewBaikeImg;
		imageBaikeImg.setTag(blb.baike_icon);

    	// 封面图片异步加载
		ImageLoader imageLoader = new ImageLoader();	
	    // loadImg returns a bitmap or null for this icon URL; on null the default drawable is set,
	    // which also clears an image left on a recycled row.
	    Bitmap bitmap = imageLoader.loadImg(blb.baike_icon, imageBaikeImg);	    
        if(bitmap == null){
        	imageBaikeImg.setImageResource(R.drawable.defaultimg);  
        }else{
        	imageBaikeImg.setImageBitmap(bitmap);      
        }

        //点击转向
        rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//友盟统计
				if (!TextUtils.isEmpty(key_analysis)) {
					MobclickAgent.onEvent(activity, key_analysis+"LIST_BAIKE_CLICK");
				}
				
				// The listener is replaced on every bind, so a recycled row always opens the entry
				// it currently shows; the target activity reads baike_id and baike_name as extras.
				Intent intent = new Intent();
				intent.putExtra("baike_id", blb.baike_id);
				intent.putExtra("baike_name", blb.baike_name);
				intent.setClass(activity, SiteIndexTabActivity.class);
				activity.startActivity(intent);
			}
			
		});

		return rowView;
	}

	public void destroy() {
	}
}
