/*
 * Lists followed sites, with each row showing a site name above a horizontal list of that site's
 * experts. getView reuses convertView and its ItemViewCache tag, then dealListItemView sets the
 * name and starts a CreateAdapterForExpertItemTask for the expert list. When the task reports its
 * ExpertMyFocusRowAdapter through AdapterCreatedListener, the listener installs it together with a
 * click handler that opens WendaAskActivity for the tapped expert. The site object stored in the
 * horizontal list's tag ties each result to the row that asked for it.
 */
package com.vallavex.hangjia.adapter.expert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallavex.hangjia.activity.wenda.WendaAskActivity;
import com.vallavex.hangjia.model.BaikeUser;
import com.vallavex.hangjia.model.MyFocusSiteBaikeUserInfo;
import com.vallavex.hangjia.task.CreateAdapterForExpertItemTask;
import com.vallavex.hangjia.ui.view.HDHorizontalListView;
import com.welnetro.hangjia.R;

import java.util.List;

public class ExpertMyFocusListAdapter extends ArrayAdapter<MyFocusSiteBaikeUserInfo>{
			
	//参数 context  是当前Activity的上下文 ( 即this )
	public ExpertMyFocusListAdapter(Context context,List<MyFocusSiteBaikeUserInfo> lstData)
	{
	     super(context,0,lstData);
	}

	
	@Override 
	public int getCount()
	{
		return super.getCount();
	}

	@Override 
	public MyFocusSiteBaikeUserInfo getItem(int position)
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
		// A recycled row arrives as convertView with its holder already in the tag, so only a new
		// row is inflated and given a holder.
		ItemViewCache viewCache = null;
		if ( convertView == null ) 
        {
			//通过当前Activity上下文 创建ArrayAdapter, 填充内容对应的View视图对象rowView
			convertView = activity.getLayoutInflater().inflate(R.layout.expert_my_list_item, null);
	        
	        //创建或取得 列表项 View 容器
	        viewCache = new ItemViewCache(convertView);
	        
	        //保存View 和 容器 到 缓存
	        convertView.setTag(viewCache);
        }
        else 
        {
	        //取得 列表项 View 容器
	        viewCache = (ItemViewCache) convertView.getTag();
        }

		//填充百科名称，并异步创建横向专家列表
        dealListItemView(convertView, viewCache, position);
        
        return convertView;
	}
	
	
	/**
	 * 完成 List Item 的初始化填充， 如文字内容等（ 暂不包括网络图片，因这些需操作网络， 最好放到异步线程里来做，以免ANR）
	 * 
	 */
	private void dealListItemView(View convertView,ItemViewCache cache, final int position)
	{		
		final MyFocusSiteBaikeUserInfo mfsbui = getItem(position);
		
		//个人百科名称
	     TextView textViewMyBaikeName = cache.getTextViewBaikeName();	
	     textViewMyBaikeName.setText(mfsbui.baikename);
	     

	     //水平ListView 
	     final  HDHorizontalListView hdihlv = cache.getHDIndexHorizontalListView();
         // If the row layout has no such view, only the name is set.
         if (hdihlv != null )
         {
        	List<BaikeUser> lstBaikeUserItem = mfsbui.lstBaikeUser;
        	// The site the row shows now; a task of a site shown before finds another one here.
        	hdihlv.setTag(mfsbui);
        	if( lstBaikeUserItem != null && lstBaikeUserItem.size() > 0 )
        	{
				CreateAdapterForExpertItemTask.AdapterCreatedListener listener = new CreateAdapterForExpertItemTask.AdapterCreatedListener(){

					@Override
					public void onComplete(final ExpertMyFocusRowAdapter ibnra) {
						// Drops a late result once the row has been rebound, so a slow task cannot
						// put one site's experts under another site's name.
						if (hdihlv.getTag() != mfsbui) return;
						//Item Click , startActivity() 
				        hdihlv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			            {
			                // This position is the tapped expert's index in the horizontal list,
			                // not the outer row position, which it shadows.
			                @Override
			                public void onItemClick(AdapterView<?> parent, View view, 
			                                             int position, long id) 
			                {
			                	// ibnra is the adapter passed to onComplete; when it is null, taps
			                	// do nothing.
			                	if(ibnra != null)
		                        {         
		                           Activity activity = (Activity)view.getContext();
		                	        
		                	       BaikeUser bu = ibnra.getItem(position);
		                	        if( bu != null )
		                	        {       		        	
		                	        	Intent intent = new Intent();
		                	        	intent.putExtra("ask_expert_user_id", bu.userid);
		                	        	intent.putExtra("ask_expert", bu.usernick);
		                	        	intent.putExtra("ask_baike_id", bu.baikeid);
		                	        	intent.putExtra("ask_baike", bu.baikename);
		                	        	intent.setClass(activity, WendaAskActivity.class);
		                	        	activity.startActivity(intent);
		                	        }
		                        }
			                }
			            });
				        hdihlv.setAdapter(ibnra);
					}
					
				};
				// A new task starts on every bind, including when the same site is rebound while
				// scrolling. Each result passes the tag check only while the row still shows that
				// same site object.
				CreateAdapterForExpertItemTask task = new CreateAdapterForExpertItemTask(lstBaikeUserItem,(Activity)getContext(),listener);
	    		task.execute();
				
        	}
        	else
        	{
        		// No experts: the row drops the list of the site it showed before.
        		hdihlv.setAdapter(null);
        	}
		  }
	}
	
	/**
	 * Holder for one row: it finds the name view and the horizontal list on first request and
	 * keeps them.
	 */
	private static class ItemViewCache {

	    	private View baseView;
	    	
	        private TextView  mTextViewBaikeName; 
	        private HDHorizontalListView  mHDIndexHLV;
	    	
	        public ItemViewCache(View baseView){
	            this.baseView = baseView;
	        }
	        
	        public TextView getTextViewBaikeName()
	        {
	        	if( mTextViewBaikeName == null )
	        	{
	        		mTextViewBaikeName = (TextView) baseView.findViewById(R.id.txt_expert_baike_name);
	        	}
	        	return mTextViewBaikeName;
	        }
	        
	        public HDHorizontalListView getHDIndexHorizontalListView()
	        {
	        	if( mHDIndexHLV == null )
	        	{
	        		mHDIndexHLV = (HDHorizontalListView) baseView.findViewById(R.id.hd_horizontal_listview_expert_list);
	        	}
	        	return mHDIndexHLV;
	        }
	        
		}
	 
}
