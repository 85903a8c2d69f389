/*
 * Binds BaikeLibDiscovery items to rows that show a name, a summary and an image. getView inflates
 * a row only when no recycled one is offered and keeps the row's three child views in a holder in
 * its tag. It then fills in the text and asks ImageLoader for the image, falling back to a default
 * drawable.
 */
package com.vallavex.hangjia.adapter.baikelib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.hangjia.model.BaikeLibDiscovery;
import com.vallavex.hangjia.task.ImageLoader;
import com.welnetro.hangjia.R;

import java.util.List;

public class BaikeLibDiscoveryListAdapter extends ArrayAdapter<BaikeLibDiscovery> {

	public BaikeLibDiscoveryListAdapter(Context context,
			List<BaikeLibDiscovery> baikeDiscoveryListData) {
		
		super(context, 0, baikeDiscoveryListData);

	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public BaikeLibDiscovery getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	private static class ItemViewCache {
		private TextView mTextViewDiscoveryName;
		private TextView mTextViewDiscoverySummary;
		private ImageView mImageViewDiscoveryImg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The adapter's context must be an Activity, because the row layout is inflated with its
		// LayoutInflater.
		Activity activity = (Activity) getContext(); 
		BaikeLibDiscovery bld = getItem(position);  

		View rowView;
		ItemViewCache viewCache; 
		// Only new rows are inflated and looked up; a recycled row brings its holder back through
		// getTag.
		if (convertView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.baike_library_discovery_list_item, null); 
			viewCache = new ItemViewCache(); 
			viewCache.mTextViewDiscoveryName = (TextView) rowView.findViewById(R.id.txt_discovery_name); 
			viewCache.mTextViewDiscoverySummary = (TextView) rowView.findViewById(R.id.txt_discovery_summary);
			viewCache.mImageViewDiscoveryImg = (ImageView)rowView.findViewById(R.id.image_discovery_img); 
			rowView.setTag(viewCache); 
		} else {
			rowView = convertView; 
			viewCache = (ItemViewCache) rowView.getTag(); 		
		}
		
		//设置各列内容
		viewCache.mTextViewDiscoveryName.setText(bld.name); 
		viewCache.mTextViewDiscoverySummary.setText(bld.summary); 
		
		// 封面图片异步加载
		ImageLoader imageLoader = new ImageLoader();	
	    // loadImg receives the target view; a null result shows the default drawable, which also
	    // clears any image left on a recycled row from its earlier position.
	    Bitmap bitmap = imageLoader.loadImg(bld.img, viewCache.mImageViewDiscoveryImg);	    
        if(bitmap == null){
        	viewCache.mImageViewDiscoveryImg.setImageResource(R.drawable.defaultimg);  
        }else{
        	viewCache.mImageViewDiscoveryImg.setImageBitmap(bitmap);      
        }
		
		return rowView;
	}

	public void destroy(){
	}
}
