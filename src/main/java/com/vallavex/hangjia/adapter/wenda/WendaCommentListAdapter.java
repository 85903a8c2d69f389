/*
 * Fills one row per WendaComment with the commenter's nickname, an elapsed-time label and the
 * comment text. A new row is inflated only when the ListView has none to recycle, and its child
 * views are cached in an ItemViewCache set as the row's tag. Later binds read that holder instead
 * of searching the layout again.
 */
package com.vallavex.hangjia.adapter.wenda;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallavex.hangjia.model.WendaComment;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WendaCommentListAdapter extends ArrayAdapter<WendaComment> {
	/**
	 * Parses comment times in the year-month-day hour:minute:second pattern with the default time
	 * zone, one instance per adapter.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public WendaCommentListAdapter(Context context,
			List<WendaComment> commentListData) {
		super(context, 0, commentListData);
	}
	
	/**
	 * 获取指定位置的item对象
	 */
	@Override
	public WendaComment getItem(int postion) {
		return super.getItem(postion);
	}
	
	/**
	 * 计算ListView行数(item总数)
	 */
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	/**
	 * 获取item对应的id
	 */
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) { 
        // The context given to the constructor must be an Activity, since its layout inflater is
        // taken from it.
        Activity activity = (Activity) getContext(); 
        WendaComment wc = this.getItem(position);
        
        // Inflate parent layout for list.  
        View rowView = convertView; 
        ItemViewCache viewCache; 

        if (convertView == null) { 

            // Inflate the layout for a new row  
            LayoutInflater inflater = activity.getLayoutInflater(); 
            // Inflated without a parent; the ListView attaches the row when it is returned.
            rowView = inflater.inflate(R.layout.wenda_comment_list_item, null); 
            viewCache = new ItemViewCache(); 
            
            viewCache.mTextViewUserNick = (TextView) rowView
					.findViewById(R.id.txt_comment_usernick);
            viewCache.mTextViewContent = (TextView) rowView
					.findViewById(R.id.txt_comment_content);
            viewCache.mTextViewUpdateTime = (TextView) rowView
					.findViewById(R.id.txt_comment_time);

            rowView.setTag(viewCache); 
        } 
        else{
        	// A recycled row already carries the holder set when it was first inflated.
        	viewCache = (ItemViewCache) rowView.getTag(); 
        }
        
        TextView txtUserNick = viewCache.mTextViewUserNick; 
        txtUserNick.setText(wc.usernick); 
        
        TextView txtUpdateTime = viewCache.mTextViewUpdateTime;
        Date dateQT;
		try {
			// A time that fits the pattern becomes elapsed-time text; otherwise the raw string is
			// shown as it came.
			dateQT = sdf.parse(wc.comment_time);
			txtUpdateTime.setText(CommonTool.getTimePassed(dateQT));
		} catch (ParseException e) {
			txtUpdateTime.setText(wc.comment_time);
		}
        
        TextView txtContent = viewCache.mTextViewContent;
        txtContent.setText(wc.comment);

        return rowView; 
    } 
	
    private static class ItemViewCache { 
        private TextView mTextViewUserNick; 
        private TextView mTextViewContent;
        private TextView mTextViewUpdateTime;
    } 
}
