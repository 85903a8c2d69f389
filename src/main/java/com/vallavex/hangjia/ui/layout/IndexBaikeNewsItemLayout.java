/*
 * Inflates the index_my_baike_item layout into this RelativeLayout and exposes its name text view
 * and horizontal list view as public fields for callers to fill. Both lookups run right after
 * inflation, inside the constructor.
 */
package com.vallavex.hangjia.ui.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavex.hangjia.ui.view.HDHorizontalListView;
import com.welnetro.hangjia.R;

public class IndexBaikeNewsItemLayout extends RelativeLayout {

	public TextView mBaikeName;
	public HDHorizontalListView mHDIndexHLV;
	public IndexBaikeNewsItemLayout(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.index_my_baike_item, this);
		mBaikeName = (TextView)findViewById(R.id.txt_baike_name);
		mHDIndexHLV = (HDHorizontalListView)this.findViewById(R.id.hd_horizontal_listview_baike_news_list);
	}

}
