/*
 * Renders tab titles as gallery items and highlights one selected position with its own text color
 * and background. The selection is held in select, which starts at 1, and is changed through
 * notifyDataSetChanged(int), which stores the new position and redraws. getScale gives a size
 * factor that halves with each step of offset.
 */
package com.vallavex.hangjia.adapter.baikelib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welnetro.hangjia.R;

import java.util.List;

public class BaikeLibIndexGalleryTypeAdapter extends ArrayAdapter<String> {
	
	/**
	 * Positions are zero-based, so the second title is highlighted until notifyDataSetChanged(int)
	 * is called.
	 */
	private int select = 1;

	public BaikeLibIndexGalleryTypeAdapter(Context context, List<String> tabTitles) {
		
		super(context, 0, tabTitles);
	}

	@Override
	public int getCount() {
		
		return super.getCount();
	}

	@Override
	public String getItem(int position) {
		
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		
		return super.getItemId(position);
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Activity activity = (Activity) getContext(); 
		String s = getItem(position); 

		View rowView =  null; 
		// A new row is inflated on every call and convertView is not reused, so each item's color
		// and background are set from scratch.
		rowView = activity.getLayoutInflater().inflate(R.layout.baike_library_index_gallery_type_item, null); 
		
		TextView tv = (TextView)rowView.findViewById(R.id.txt_gallery_type_title); 

		// Only the position equal to select gets the selected color and background; every other
		// position gets the normal pair.
		if(select == position){
			//设置颜色值
			tv.setTextColor(activity.getResources().getColor(R.color.tabs_gallery_text_select_color));
			//设置背景资源
			tv.setBackgroundResource(R.drawable.tab_3_cols_d); 
		}else{
			//设置颜色值
			tv.setTextColor(activity.getResources().getColor(R.color.tabs_gallery_text_normal_color));
			//设置背景资源 
			tv.setBackgroundResource(R.drawable.tab_3_cols_n);
		}
		
		//设置各列内容
		tv.setText(s); 
		
		return rowView;
	}
	
	/**
	 * 重绘
	 */
	public void notifyDataSetChanged(int selectedPosition){
		
		// The position is stored before the redraw so that the getView calls the redraw triggers
		// see the new selection.
		this.select = selectedPosition;
		super.notifyDataSetChanged();
	}
	
	/**
	 * 按偏移量计算缩放比例
	 */
	public float getScale(boolean focused, int offset) {
	  // Example: offset 0 gives 1.0, offset 1 or -1 gives 0.5, and offset 3 gives 0.125.
	  return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
	}

}
