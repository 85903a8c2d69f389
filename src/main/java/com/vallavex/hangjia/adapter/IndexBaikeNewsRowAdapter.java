/*
 * Fills the horizontal item strip inside one baike row, drawing each BaikeItem in an
 * IndexBaikeNewsRowItemLayout and showing only the parts its item_type needs. Articles get an
 * image and a title, answers get a count badge, and any other type gets the "more" element. The
 * badge value comes from the public unread_answer_total, which callers may change and then redraw
 * with notifyDataSetChanged.
 */
package com.vallavex.hangjia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.hangjia.model.BaikeItem;
import com.vallavex.hangjia.task.ImageLoader;
import com.vallavex.hangjia.ui.layout.IndexBaikeNewsRowItemLayout;
import com.welnetro.hangjia.R;

import java.util.List;

public class IndexBaikeNewsRowAdapter extends ArrayAdapter<BaikeItem>{
	
	/**
	 * Unread answer count shown on every answer item; it is read on each bind, not kept per item.
	 */
	public int unread_answer_total = 0;
	
	public IndexBaikeNewsRowAdapter(Context context,
			List<BaikeItem> artListData, int unread_answer_total) {
		super(context, 0, artListData);
		this.unread_answer_total = unread_answer_total;
	}
	
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public BaikeItem getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Activity activity = (Activity) getContext();
		final BaikeItem baikeitem = getItem(position);
		IndexBaikeNewsRowItemLayout ibnil;
		// Recycled views are cast straight back, so this adapter only ever returns
		// IndexBaikeNewsRowItemLayout views.
		if(convertView != null){
			ibnil = (IndexBaikeNewsRowItemLayout) convertView;
		}else{
			ibnil = new IndexBaikeNewsRowItemLayout(activity);
		}
		// For a null item the view is returned with whatever visibility it had before.
		if(baikeitem != null){
			if(TextUtils.equals("article", baikeitem.item_type)){
				dealListItemView(ibnil, position);
				dealListItemViewImage(ibnil, position);
				ibnil.mImageView.setVisibility(View.VISIBLE);
				ibnil.mTextViewImageTitle.setVisibility(View.VISIBLE);
				ibnil.mTextViewTextTitle.setVisibility(View.GONE);
				ibnil.mTextViewSummary.setVisibility(View.GONE);
				ibnil.mAQLayout.setVisibility(View.GONE);
				ibnil.mMore.setVisibility(View.GONE);
			}else if(TextUtils.equals("answer", baikeitem.item_type)){
				ibnil.mImageView.setVisibility(View.GONE);
				ibnil.mTextViewImageTitle.setVisibility(View.GONE);
				ibnil.mTextViewTextTitle.setVisibility(View.GONE);
				ibnil.mTextViewSummary.setVisibility(View.GONE);
				// The item's own count is replaced by the adapter total on each bind; for example,
				// 150 shows as "99+" and 42 shows as "42".
				baikeitem.answer_count = unread_answer_total;
				if(baikeitem.answer_count > 99){
					ibnil.mTextViewAnswerCount.setText("99+");
				}else{
					ibnil.mTextViewAnswerCount.setText(String.valueOf(baikeitem.answer_count));
				}
				ibnil.mAQLayout.setVisibility(View.VISIBLE);
				ibnil.mMore.setVisibility(View.GONE);
			}else{
				ibnil.mImageView.setVisibility(View.GONE);
				ibnil.mTextViewImageTitle.setVisibility(View.GONE);
				ibnil.mTextViewTextTitle.setVisibility(View.GONE);
				ibnil.mTextViewSummary.setVisibility(View.GONE);/*暂时不显示摘要信息*/
				ibnil.mMore.setVisibility(View.VISIBLE);
				ibnil.mAQLayout.setVisibility(View.GONE);
			}
		}
		return ibnil;
	}

	/**
	 * Sets the image title and summary texts; for articles the summary is then hidden by getView.
	 */
	private void dealListItemView(IndexBaikeNewsRowItemLayout ibnil, int position) {
		BaikeItem bi = getItem(position);
		final TextView textViewTitle = ibnil.mTextViewImageTitle;
		// Only these three entities are turned back into characters, and the result is written
		// back into the item.
		bi.item_title = bi.item_title.replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<");
		textViewTitle.setText(bi.item_title);
		final TextView textViewSummary = ibnil.mTextViewSummary;
		// Empty summaries and the literal text "null" both get the fixed prompt text.
		if(TextUtils.isEmpty(bi.item_summary) || TextUtils.equals("null", bi.item_summary)){
			textViewSummary.setText("还没有答案，快去回答吧！");
		}else{
			textViewSummary.setText(bi.item_summary);
		}
	}
	
	/**
	 * A new ImageLoader is used on each bind; when loadImg returns null, the default image is
	 * shown instead.
	 */
	private void dealListItemViewImage(IndexBaikeNewsRowItemLayout ibnil, int position) {
		BaikeItem bi = getItem(position);
		if(bi != null){
			String img_url = bi.item_img;
			ImageView imageView = ibnil.mImageView;
			ImageLoader imageLoader = new ImageLoader();
			Bitmap bitmap = imageLoader.loadImg(img_url, imageView);
			if(bitmap == null){
				imageView.setImageResource(R.drawable.index_defaultimg);
			}else{
				imageView.setImageBitmap(bitmap);
			}
			imageView.setVisibility(View.VISIBLE);
		}
	}
	
	public void destroy(){
	}
	
}
