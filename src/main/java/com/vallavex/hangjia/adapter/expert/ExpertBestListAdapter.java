/*
 * Fills each row of a list of BaikeUser entries with the user's nickname, a site name cut to six
 * characters, an ask button and an avatar loaded in the background. getView keeps one row view per
 * position in a WeakHashMap and ignores convertView, so each position gets its own inflated row.
 * Every call binds that row again through dealListItemView and dealListItemViewImage. Each row
 * carries an ItemViewCache in its tag, which looks up the row's child views on first use.
 */
package com.vallavex.hangjia.adapter.expert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.hangjia.activity.wenda.WendaAskActivity;
import com.vallavex.hangjia.model.BaikeUser;
import com.vallavex.hangjia.task.ImageDownloadTask;
import com.welnetro.hangjia.R;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ExpertBestListAdapter extends ArrayAdapter<BaikeUser>{
	
	/**
	 * Maps a position to its row view. Because the keys are weak, an entry can disappear once its
	 * key is no longer strongly referenced, and that position is then inflated again.
	 */
	private Map<Integer,View> viewMap=null;
	
	//参数 context  是当前Activity的上下文 ( 即this )
	public ExpertBestListAdapter(Context context,List<BaikeUser> artListData)
	{
	     super(context,0,artListData);
	     viewMap=new WeakHashMap<Integer,View>();
	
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
		View rowView = null;
		
		//获取当前正在操作列表的 Activity 对象
		Activity activity = (Activity)getContext();
		
		{
			rowView = viewMap.get(position);
		    // A cached row is bound again below, so it shows what its position holds now.
		    if (rowView == null) 
		    {
		        //通过当前Activity上下文 创建ArrayAdapter, 填充内容对应的View视图对象rowView
		        rowView = activity.getLayoutInflater().inflate(R.layout.expert_best_list_item, null);
		        
		        //创建或取得 列表项 View 容器
		        ItemViewCache viewCache = new ItemViewCache(rowView);
		        
		        //保存View 和 容器 到 缓存
		        rowView.setTag(viewCache);
		        viewMap.put(position, rowView);
		        
		        
		        //填充基本文字内容
		        dealListItemView(rowView, viewCache, position);
		        
		        //开启异步任务加载网络图片
		        dealListItemViewImage(rowView, viewCache, position);
		    }
		    else 
		    {
		        //取得 列表项 View 容器
		        ItemViewCache viewCache = (ItemViewCache) rowView.getTag();
		        
		        dealListItemView(rowView, viewCache, position);
		        dealListItemViewImage(rowView, viewCache, position);
		    }
		}
        
        return rowView;
	}
	
	
	/**
	 * 完成 List Item 的初始化填充， 如文字内容等（ 暂不包括网络图片，因这些需操作网络， 最好放到异步线程里来做，以免ANR）
	 * 
	 */
	private void  dealListItemView(View convertView,ItemViewCache cache,int position)
	{
	     final BaikeUser user=getItem(position);
		
		//用户昵称
	     TextView textViewUserNick = cache.getTextViewUserNick();		 
	     textViewUserNick.setText(user.usernick);
		
		//个人百科名称，最多显示6个字符
	     TextView textViewUserSite = cache.getTextViewUserSite();		
		 // Names longer than six characters are cut, so "abcdefgh" shows as "abcdef"; a null name
		 // reaches setText as null.
		 if(user.baikename!=null&&user.baikename.length()>6){
			 textViewUserSite.setText(user.baikename.substring(0,6));
			}else {
			 textViewUserSite.setText(user.baikename);	
			}
		
		//  提问 按钮 ， 根据所在列表的位置，进行绑定
	     Button buttonAsk= cache.getButtonAsk();
		 // A new listener is set on each bind, so a reused row's button opens WendaAskActivity for
		 // the user now at its position. The four extras carry that user's id, nickname, site id
		 // and site name.
		 buttonAsk.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View currenttButtonView){
					Intent intent = new Intent();
					intent.putExtra("ask_expert_user_id", user.userid);
					intent.putExtra("ask_expert", user.usernick);
					intent.putExtra("ask_baike_id", user.baikeid);
					intent.putExtra("ask_baike", user.baikename);
					
					//问答专家
					intent.setClass(currenttButtonView.getContext(), WendaAskActivity.class);
					((Activity)currenttButtonView.getContext()).startActivity(intent);
				}
			});
	}
		
/**
 *  开启异步任务加载网络图片
 * 
 */
	private void  dealListItemViewImage(View convertView,ItemViewCache cache, int position) {

		BaikeUser user = getItem(position);
		
		if (user != null) {
			String img_url = user.userimg;

			ImageView imageView = cache.getImageViewUserImg();
			// A null or empty url hides the avatar. Because rows are bound again, a row that
			// showed a picture before is hidden here too.
			if (TextUtils.isEmpty(img_url)) {// 没图片
				imageView.setVisibility(View.GONE);
			} else {
				// 有图片，显示
				imageView.setVisibility(View.VISIBLE);
				
				// 下载图片
				if (imageView.isDrawingCacheEnabled() == false) {
					imageView.setTag(img_url);
					new ImageDownloadTask().execute(imageView);
				}
			}
		}
	}

    
    /*解决闪屏方案：单位容器为每一行，多个容器放入WeakHashMap缓存*/
    
    /**
     * 功能： 单行列表项容器，  用于存放列表项 "每行" 中的 控件对象引用
     * 角色： Cache Container
     */
    private static class ItemViewCache {

    	/**
    	 * The row this holder belongs to. Each getter looks up its view here on the first call and
    	 * returns the stored reference after that.
    	 */
    	private View baseView=null;
    	
        private TextView  mTextViewUserNick  ; 
        private Button    mButtonAsk ;
        private TextView  mTextViewUserSite ; 
        private ImageView mImageViewUserImg ; 
    		 
        public ItemViewCache(View baseView){
            this.baseView = baseView;
        }
        
        public TextView getTextViewUserNick()
        {
        	if( mTextViewUserNick == null )
        	{
        		mTextViewUserNick = (TextView) baseView.findViewById(R.id.expert_name);
        	}
        	return mTextViewUserNick;
        }
        
        public Button getButtonAsk()
        {
        	if( mButtonAsk == null )
        	{
        		mButtonAsk = (Button) baseView.findViewById(R.id.btn_expert_ask);
        	}
        	return mButtonAsk;
        }
        
        public TextView getTextViewUserSite()
        {
        	if( mTextViewUserSite == null )
        	{
        		mTextViewUserSite = (TextView) baseView.findViewById(R.id.txt_bestexpert_site);
        	}
        	return mTextViewUserSite;
        }
        
        public ImageView getImageViewUserImg()
        {
        	if( mImageViewUserImg == null )
        	{
        		mImageViewUserImg = (ImageView) baseView.findViewById(R.id.expert_img);
        	}
        	return mImageViewUserImg;
        }

	}
    
}
