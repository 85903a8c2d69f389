/*
 * A single-choice list: each row shows its map's "text" value, and a row is checked only when its
 * position equals the index stored by CommonTool.getGlobal under "Config" / "ART_FONT_SIZE".
 * getView reuses rows through a view cache held in the row's tag, then hands the row to
 * dealListItemView to fill in the text and the check mark.
 */
package com.vallavex.hangjia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.util.List;
import java.util.Map;

public class WebviewSettingListAdapter extends ArrayAdapter<Map<String, String>> {

	public WebviewSettingListAdapter(Context context, List<Map<String, String>> appListData) {
		super(context, 0, appListData);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The adapter's context must be an Activity because the inflater comes from it; any other
		// Context makes this cast throw ClassCastException.
		Activity activity = (Activity) getContext(); 

		ItemViewCache viewCache;				 //item视图缓存
		
		View rowView = convertView; 				
		// A null convertView means no row is offered for reuse. A row is then inflated, and its
		// CheckedTextView lookup is stored as the tag, so recycled rows get it back from getTag
		// without another findViewById.
		if (rowView == null) {
			 rowView = activity.getLayoutInflater().inflate(
					 R.layout.site_article_view_font_size_setting_listview_item, null); 			
			 viewCache = new ItemViewCache(); 		
			 viewCache.mCheckTextView = (CheckedTextView) rowView.findViewById(R.id.art_fontsize_setting_item_textview); 			 
			 rowView.setTag(viewCache); 			
		}else{
			 viewCache = (ItemViewCache) rowView.getTag(); 			
		}

		//设置各列内容
		dealListItemView(rowView, viewCache, position); 		
		
		return rowView;
	}
	
	/**
	 * 处理每一个item
	 */
	private void dealListItemView(View convertView, ItemViewCache viewCache, int position){
		
	    Map<String, String> currentItem = getItem(position);
	    
	    //设置视图内容
        String txt = currentItem.get("text");
		viewCache.mCheckTextView.setText(txt);
		
		//获取配置缓存 
		String cachedFontSize = CommonTool.getGlobal("Config", "ART_FONT_SIZE", convertView.getContext()); 
		// When nothing is stored, the check state is not touched here.
		if(cachedFontSize != null){
			// The stored string is read as a zero-based row index; a non-numeric value makes
			// parseInt throw NumberFormatException.
			int cachedFontSizeInt = Integer.parseInt(cachedFontSize); 
		
			//实现单选框的单选效果
			if (position == cachedFontSizeInt) {
				// Example: a stored "2" checks only the third row. Every other row is explicitly
				// unchecked, so a recycled row does not keep the mark from its earlier position.
				viewCache.mCheckTextView.setChecked(true); 
			} else {
				viewCache.mCheckTextView.setChecked(false); 
			}
			
		}

	}
	
	
	/**
	 * item views container
	 *
	 */
	private static class ItemViewCache {
		public CheckedTextView mCheckTextView; 
	}

	
    public static void main(String[] args) {
    }

}
