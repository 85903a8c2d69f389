/*
 * Lists SearchItem keywords as numbered rows that show a one-based rank beside each key, reusing
 * rows through an ItemViewCache kept in the view tag.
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

public class SearchIndexListViewAdapter extends ArrayAdapter<SearchItem> {

	public SearchIndexListViewAdapter(Context context, List<SearchItem> objects) {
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
		private TextView mTextViewMark 						= null;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Requires an Activity context for the inflater, or the cast throws.
		final Activity a						= (Activity)getContext(); 
        View v 									= null;
		// Both TextViews are looked up once per inflated row and read back from the tag when the
		// row is recycled.
		if (convertView == null) {		
			v 									= a.getLayoutInflater().inflate(
																R.layout.search_article_introduce_list_item,
																null);
			ItemViewCache mViewCache			= new ItemViewCache();
			mViewCache.mTextViewSearchKeyword 	= (TextView)v.findViewById(R.id.txt_search_keyword);
			mViewCache.mTextViewMark 			= (TextView)v.findViewById(R.id.txt_search_mark);
			v.setTag(mViewCache);
		} else {
			v 									= convertView;
		}
		
		// The rank is position + 1, added as integers before the string is joined, so position 0
		// shows "1" and position 9 shows "10".
		SearchItem si = getItem(position);
		((ItemViewCache) v.getTag()).mTextViewMark.setText(position + 1 + "");
		((ItemViewCache) v.getTag()).mTextViewSearchKeyword.setText(si.key);
		return v;
	}

}
