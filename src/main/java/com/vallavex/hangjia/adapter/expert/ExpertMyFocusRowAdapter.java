/*
 * Backs the horizontal expert list inside a followed-site row, where each item shows an expert's
 * nickname and an avatar loaded in the background. getView uses convertView if one is given,
 * otherwise a view stored for that position in a CleanableMap, and only then inflates a new item
 * with an ItemViewCache in its tag. It binds the item through dealListItemView and
 * dealListItemViewImage whenever the position holds a user.
 */
package com.vallavex.hangjia.adapter.expert;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.hangjia.model.BaikeUser;
import com.vallavex.hangjia.task.ImageDownloadTask;
import com.vallavex.hangjia.util.CleanableMap;
import com.welnetro.hangjia.R;

import java.util.List;

public class ExpertMyFocusRowAdapter extends ArrayAdapter<BaikeUser>{
	
	private CleanableMap<Integer,View> rowItemCache = null;
	

	//参数 context  是当前Activity的上下文 ( 即this )
	public ExpertMyFocusRowAdapter(Context context,List<BaikeUser> artListData)
	{
	    super(context,0,artListData);
	    
	    rowItemCache = new CleanableMap<Integer,View>();
	}

	
	@Override 
	public int getCount()
	{
		return super.getCount();
	}

	@Override 
	public BaikeUser getItem(int position)
	{
		
		return super.getItem(position);	
		
	}

	@Override 
	public long getItemId(int position) 
	{
		return super.getItemId(position);
	}

	/*
	 * 创建 列表项的视图
	 */
	@Override 
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		//获取当前正在操作列表的 Activity 对象
		Activity activity = (Activity)getContext();
		
		View rowView = null;
		BaikeUser baikeuser = getItem(position);
		if ( convertView != null )
		{
			rowView = convertView;
		}
		else
		{
			// The map is consulted only when no convertView is given and the position holds an
			// item.
			if( baikeuser != null ) rowView = rowItemCache.get((long)position);
			if( rowView == null )
			{
				rowView = activity.getLayoutInflater().inflate(R.layout.expert_my_list_row_item, null);
				ItemViewCache viewCache = new ItemViewCache(rowView);
		        rowView.setTag(viewCache);
			}
		}
        
        // A null item leaves the view unbound, so it keeps whatever it showed before.
        if( baikeuser != null )
        {
        	//填充基本文字内容
        	dealListItemView(rowView, position);
        	
        	//开启异步任务加载网络图片
            dealListItemViewImage(rowView, position);
        }
        
        
        // Only the first view returned for a position is stored; later views for the same position
        // are returned but not cached.
        if( rowItemCache.containsKey((long)position) == false )
        {
        	rowItemCache.put(position, rowView);//缓存  	
        }
        
        
        return rowView;
	}
	
	/**
	 * 完成 Row Item Text 的初始化填充， 如文字内容等（ 不包括网络图片）
	 */
	private void dealListItemView(View convertView,int position)
	{		
		BaikeUser bu = getItem(position);
		
		// Reads the holder from the tag, so every view passed here must come from this adapter's
		// inflation, which sets that tag.
		ItemViewCache cache = (ItemViewCache)convertView.getTag();
		
		//专家名称
	    TextView textViewExpertName = cache.getTextViewExpertName();	
	    textViewExpertName.setText(bu.usernick);
	}
	
	/**
	  *  开启异步任务加载网络图片
	 */
	private void  dealListItemViewImage(View convertView, int position) {

		BaikeUser bu = getItem(position);
		
		ItemViewCache cache = (ItemViewCache)convertView.getTag();
		
		if (bu != null) {
			String img_url = bu.userimg;

			ImageView imageView = cache.getImageViewExpertImg();
			
			// 下载图片
			if (imageView.isDrawingCacheEnabled() == false) 
			{
				imageView.setTag(img_url);
				new ImageDownloadTask().execute(imageView);
			}
			
	        // Unlike the best-expert list, this avatar is made visible whatever the url holds.
	        cache.getImageViewExpertImg().setVisibility(View.VISIBLE);
			
		}
	}

    
    /**
     * 功能： 单个列表项容器，  用于存放列表项中的 控件对象引用
     * 角色： Cache Container
     */
    private static class ItemViewCache 
    {

    	/**
    	 * The item this holder belongs to. Each getter looks up its view here on the first call
    	 * and keeps the reference.
    	 */
    	private View baseView=null;
    	
        private TextView  mTextViewExpertName  ; 
        private ImageView mImageViewExpertImg;
    		 
        public ItemViewCache(View baseView)
        {
            this.baseView = baseView;
        }
        
        public TextView getTextViewExpertName()
        {
        	if( mTextViewExpertName == null )
        	{
        		mTextViewExpertName = (TextView) baseView.findViewById(R.id.txt_expert_name);
        	}
        	return mTextViewExpertName;
        }
        
        public ImageView getImageViewExpertImg()
        {
        	if( mImageViewExpertImg == null )
        	{
        		mImageViewExpertImg = (ImageView) baseView.findViewById(R.id.img_expert_image);
        	}
        	return mImageViewExpertImg;
        }

    }
}
