/*
 * Supplies the views for the promo gallery: one view per BaikeLibTuiguang, with its title over a
 * translucent strip and its image loaded by ImageLoader. The constructor keeps the list and
 * context and fills mapImageViewFlag with false for every position.
 */
package com.vallavex.hangjia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavex.hangjia.model.BaikeLibTuiguang;
import com.vallavex.hangjia.task.ImageLoader;
import com.welnetro.hangjia.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexTuiguangItemImageAdapter extends BaseAdapter {
	
	private Map<Integer, Boolean> mapImageViewFlag;
	private Context context;
	private List<BaikeLibTuiguang> lstTuiguang;
	
	public IndexTuiguangItemImageAdapter(List<BaikeLibTuiguang> lstTuiguang, Context context) {
		this.lstTuiguang = lstTuiguang;
		this.context = context;
		initMapImageViewFlag();
	}
	
	/**
	 * Runs from the constructor after lstTuiguang is set, because getCount reads that list; for
	 * example, 4 promos give keys 0 to 3, all false.
	 */
	private void initMapImageViewFlag() {
		int len = getCount();
		mapImageViewFlag = new HashMap<Integer, Boolean>();
		for (int i = 0; i < len; i++) {
			mapImageViewFlag.put(Integer.valueOf(i), Boolean.valueOf(false));
		}
	}
	
	@Override
	public int getCount() {
		return lstTuiguang.size();
	}

	@Override
	public BaikeLibTuiguang getItem(int position) {
		// Positions wrap by list size; for example, with 3 promos, position 7 gives item 1, while
		// getView indexes the list directly.
		return lstTuiguang.get(position % lstTuiguang.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
        if (convertView == null) {
            // Inflated with no parent, and the holder is kept in the tag for reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.index_tuiguang_item, null);
            vh = new ViewHolder();
            LinearLayout layoutText = (LinearLayout) convertView.findViewById(R.id.layout_tuiguang_text_content);
            // Black at alpha 64 of 255, about a quarter opaque, behind the title text.
            layoutText.setBackgroundColor(Color.argb(64, 0, 0, 0));
            vh.textViewTuiguangTitle = (TextView) convertView.findViewById(R.id.txt_tuiguang_title);
            vh.imageView = (ImageView) convertView.findViewById(R.id.image_tuiguang_img);
            convertView.setTag(vh);
        }else{
        	vh = (ViewHolder) convertView.getTag();
        }
        String url = lstTuiguang.get(position).img_url;
        // A promo without an image URL gets the no-picture drawable, and a failed load gets the
        // default image.
        if(!TextUtils.isEmpty(url)){
        	ImageLoader imageLoader = new ImageLoader();
        	Bitmap bitmap = imageLoader.loadImg(lstTuiguang.get(position).img_url, vh.imageView);
        	if(bitmap == null){
        		vh.imageView.setImageResource(R.drawable.defaultimg);
        	}else{
        		vh.imageView.setImageBitmap(bitmap);
        	}
        }else{
        	vh.imageView.setImageResource(R.drawable.index_no_pic);
        }
        vh.textViewTuiguangTitle.setText(lstTuiguang.get(position).name);
		return convertView;
	}

	static class ViewHolder{
		ImageView imageView;
		TextView textViewTuiguangTitle;
	}
	
}
