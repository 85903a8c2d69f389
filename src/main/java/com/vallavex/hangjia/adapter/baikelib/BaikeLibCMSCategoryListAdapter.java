/*
 * Binds BaikeLibCmsCategory items to rows in one of two layouts, chosen by the type string passed
 * to the constructor. "grid" rows show a name and an image, and "list" rows add a summary. The
 * same string decides both which layout is inflated and whether the summary is filled in, so it
 * must stay fixed for the adapter's lifetime. Images come from ImageLoader, with a default
 * drawable when none is returned.
 */
package com.vallavex.hangjia.adapter.baikelib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.hangjia.model.BaikeLibCmsCategory;
import com.vallavex.hangjia.task.ImageLoader;
import com.welnetro.hangjia.R;

import java.util.List;

public class BaikeLibCMSCategoryListAdapter extends ArrayAdapter<BaikeLibCmsCategory> {

	/**
	 * Must be "grid" or "list"; these are the only two values for which getView inflates a row.
	 */
	private String mLayoutType = null;
	
	public BaikeLibCMSCategoryListAdapter(Context context, List<BaikeLibCmsCategory> categoryListData, String layoutItemName) {
		
		super(context, 0, categoryListData);
		mLayoutType = layoutItemName;
	}

	@Override
	public int getCount() {
		
		return super.getCount();
	}

	@Override
	public BaikeLibCmsCategory getItem(int position) {
		
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		
		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Activity activity = (Activity) getContext(); 
		BaikeLibCmsCategory blcc = getItem(position);  

		View rowView = null;
		ItemViewCache viewCache; 
		// The holder gets only the views the chosen layout has; for grid rows mTextViewItemSummary
		// stays null.
		if (convertView == null) {
			
			LayoutInflater inflater = activity.getLayoutInflater(); 			

			viewCache = new ItemViewCache(); 
			if(TextUtils.equals("grid", mLayoutType)){
				rowView = inflater.inflate(R.layout.baike_library_cmscategory_gridview_item, null); 
				viewCache.mTextViewItemName = (TextView) rowView.findViewById(R.id.txt_item_name); 
				viewCache.mImageViewItemImg = (ImageView)rowView.findViewById(R.id.image_item_img); 
				rowView.setTag(viewCache);
			}
			else if(TextUtils.equals("list", mLayoutType)){
				rowView = inflater.inflate(R.layout.baike_library_cmscategory_listview_item, null); 
				viewCache.mTextViewItemName = (TextView) rowView.findViewById(R.id.txt_item_name);
				viewCache.mTextViewItemSummary = (TextView) rowView.findViewById(R.id.txt_item_summary);
				viewCache.mImageViewItemImg = (ImageView)rowView.findViewById(R.id.image_item_img); 
				rowView.setTag(viewCache); 
			}

		} else {
			// Recycled rows come from this same adapter with the same type string, so their tag
			// holds a matching holder.
			rowView = convertView; 
			viewCache = (ItemViewCache) rowView.getTag(); 		
		}
		
		//设置各列内容
		viewCache.mTextViewItemName.setText(blcc.name); 
		// Only list rows have a summary view; in grid mode the holder's summary field is null, and
		// this check keeps it from being used.
		if(TextUtils.equals("list", mLayoutType)){
			viewCache.mTextViewItemSummary.setText(blcc.summary); 
		}
		
		// 封面图片异步加载
		ImageLoader imageLoader = new ImageLoader();	
	    // A null result from loadImg shows the default drawable, which also replaces any image
	    // left on a recycled row.
	    Bitmap bitmap = imageLoader.loadImg(blcc.img_url, viewCache.mImageViewItemImg);	    
        if(bitmap == null){
        	viewCache.mImageViewItemImg.setImageResource(R.drawable.defaultimg);  
        }else{
        	viewCache.mImageViewItemImg.setImageBitmap(bitmap);      
        }
		
		return rowView;
	}

	
	/**
	 * This is a non-static inner class, so each holder also holds a reference to its adapter.
	 */
	private final class ItemViewCache{
		
		private TextView mTextViewItemName;
		private TextView mTextViewItemSummary;
		private ImageView mImageViewItemImg;
	}

	public void destroy(){
	}
}
