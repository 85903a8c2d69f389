/*
 * Shows SearchItem keywords as grid cells, each a single TextView holding the item's key, and
 * reuses cells through an ItemViewCache kept in the view tag.
 */
package com.vallavex.hangjia.adapter.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallavex.hangjia.model.SearchItem;
import com.welnetro.hangjia.R;

import java.util.List;

/** 
 * 顶部百科分类搜索推荐，采用九宫格的形式
 */ 
public class SearchIndexGridViewAdapter extends ArrayAdapter<SearchItem>{

	public SearchIndexGridViewAdapter(Context context, List<SearchItem> objects) {
		super(context, 0, objects);
	}

	@Override
	public SearchItem getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}

	private static class ItemViewCache {
		private TextView mTextViewSearchKeyword 			= null;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The context given to the constructor must be an Activity, or this cast throws.
		final Activity a						= (Activity)getContext(); 
        View v 									= null;
		// The TextView is looked up only for a new cell; recycled cells reuse the lookup stored in
		// their tag.
		if (convertView == null) {		
			v 									= a.getLayoutInflater().inflate(
																R.layout.search_index_search_item_grid_item,
																null);
			ItemViewCache mViewCache			= new ItemViewCache();
			mViewCache.mTextViewSearchKeyword 	= (TextView)v.findViewById(R.id.txt_search_keyword);
			v.setTag(mViewCache);
		} else {
			v 									= convertView;
		}
		
		// Only the text is rebound; no click listener is set here.
		SearchItem si = getItem(position);
		((ItemViewCache) v.getTag()).mTextViewSearchKeyword.setText(si.key);
		return v;
	}

}
