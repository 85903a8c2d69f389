/*
 * Inflates the index_my_baike_row_item layout into this RelativeLayout and keeps its image, two
 * title views, summary, answer-count row, answer count and more link in public fields, so code
 * filling a row can set them without repeated lookups. Each field is null if the layout lacks the
 * matching id.
 */
package com.vallavex.hangjia.ui.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetro.hangjia.R;

public class IndexBaikeNewsRowItemLayout extends RelativeLayout {
	
	public ImageView mImageView;
	public TextView mTextViewTextTitle;
	public TextView mTextViewImageTitle;
	public TextView mTextViewSummary;
	public LinearLayout mAQLayout;
	public TextView mTextViewAnswerCount;
	public TextView mMore;
	
	public IndexBaikeNewsRowItemLayout(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root makes the inflated views children of this layout, which the
		// findViewById calls below then search.
		inflater.inflate(R.layout.index_my_baike_row_item, this);
		this.mTextViewSummary = (TextView)findViewById(R.id.item_summary);
		this.mImageView = (ImageView)findViewById(R.id.item_image);
		this.mTextViewImageTitle = (TextView)findViewById(R.id.item_title_image);
		this.mTextViewTextTitle = (TextView)findViewById(R.id.item_title_text);
		this.mAQLayout = (LinearLayout)findViewById(R.id.AQLayout);
		this.mTextViewAnswerCount = (TextView)findViewById(R.id.item_answer_count);
		this.mMore = (TextView)findViewById(R.id.item_more);
	}

}
