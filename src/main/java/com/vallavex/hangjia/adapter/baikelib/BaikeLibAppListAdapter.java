/*
 * Fills app rows from a list of BaikeLibApp objects. Each row shows the app's name, its
 * description, an icon obtained from ImageLoader, and a download button that opens the app's
 * download_url through an ACTION_VIEW intent. Rows are recycled through a holder kept in the view
 * tag, so each inflated row looks up its four child views only once.
 */
package com.vallavex.hangjia.adapter.baikelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.hangjia.model.BaikeLibApp;
import com.vallavex.hangjia.task.ImageLoader;
import com.welnetro.hangjia.R;

import java.util.List;

public class BaikeLibAppListAdapter extends ArrayAdapter<BaikeLibApp> {

	public BaikeLibAppListAdapter(Context context, List<BaikeLibApp> appListData) {
		
		super(context, 0, appListData);

	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public BaikeLibApp getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	private static class ItemViewCache {
		private TextView mTextViewAppName;
		private TextView mTextViewAppDesc;
		private Button mBtnDownload;
		private ImageView mImageViewAppImg;
	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Declared final so the click listener can use it to start the activity; the adapter's
		// context must be an Activity for this cast to succeed.
		final Activity activity = (Activity) getContext(); 
		final BaikeLibApp bla = getItem(position);  

		View rowView = convertView; 
		ItemViewCache viewCache; 
		// A row is inflated only when none is offered for reuse; its holder is stored as the tag
		// and read back when the row is recycled.
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater(); 
			rowView = inflater.inflate(R.layout.baike_library_app_list_item, null); 
			viewCache = new ItemViewCache(); 
			viewCache.mTextViewAppName = (TextView) rowView.findViewById(R.id.txt_app_name); 
			viewCache.mTextViewAppDesc = (TextView) rowView.findViewById(R.id.txt_app_desc);
			viewCache.mBtnDownload = (Button) rowView.findViewById(R.id.btn_app_download);
			viewCache.mImageViewAppImg = (ImageView)rowView.findViewById(R.id.image_app_img); 
			rowView.setTag(viewCache); 
		} else {
			viewCache = (ItemViewCache) rowView.getTag(); 
		}

		viewCache.mTextViewAppName.setText(bla.name); 
		viewCache.mTextViewAppDesc.setText(bla.desc); 
		// A new listener replaces the one from the row's earlier position, so a recycled row opens
		// the URL of the item it now shows, captured in bla.
		viewCache.mBtnDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
	            // ACTION_VIEW lets the system pick the app that opens the URI; startActivity
	            // throws ActivityNotFoundException if no app can handle it.
	            Uri uri = Uri.parse(bla.download_url);  
	            Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
	            activity.startActivity(intent);  
			}
			
		});

		// 封面图片异步加载
		ImageLoader imageLoader = new ImageLoader();	
	    // loadImg receives the target view and returns either a bitmap or null; on null the
	    // default drawable is set, which also replaces any image left on a recycled row.
	    Bitmap bitmap = imageLoader.loadImg(bla.icon, viewCache.mImageViewAppImg);	    
        if(bitmap == null){
        	viewCache.mImageViewAppImg.setImageResource(R.drawable.defaultimg);  
        }else{
        	viewCache.mImageViewAppImg.setImageBitmap(bitmap);      
        }

		return rowView;
	}

}
