/*
 * Binds one row per WendaQuestion with its nickname, elapsed time, text, up to three tag chips and
 * a reply count. Rows are recycled through a tagged ItemViewCache, so each bind hides the tag
 * slots first and then rewrites text, style and listeners. WendaTag, set by a list that shows the
 * questions of one tag, greys the matching chip and removes its listener. Other chips open their
 * tag's list, and tapping the row opens the question's answers. The context must be an Activity,
 * for both inflation and the intents.
 */
package com.vallavex.hangjia.adapter.wenda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallavex.hangjia.activity.wenda.WendaAnswerListActivity;
import com.vallavex.hangjia.activity.wenda.WendaQuestionTagListActivity;
import com.vallavex.hangjia.model.WendaQuestion;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class WendaQuestionListAdapter extends ArrayAdapter<WendaQuestion> {
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * The tag this list is filtered by; when it is null or empty, no chip is greyed.
	 */
	private String WendaTag = null;
	
	public WendaQuestionListAdapter(Context context,
			List<WendaQuestion> questionListData, String tag) {
		super(context, 0, questionListData);
		// Stored once here; every bind compares each chip's trimmed tag against it.
		WendaTag = tag;
	}
	
	/**
	 * 获取指定位置的item对象
	 */
	@Override
	public WendaQuestion getItem(int postion) {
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
		// ArrayAdapter answers with the position itself, so ids follow list order, not question
		// ids.
		return super.getItemId(position);
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) { 
        // Declared final so the click listeners below can start activities from it; the cast
        // requires an Activity context.
        final Activity activity = (Activity) getContext(); 
        final WendaQuestion wq = this.getItem(position);
        
        // Inflate parent layout for list.  
        View rowView = convertView; 
        ItemViewCache viewCache; 

        if (convertView == null) { 

            // Inflate the layout for a new row  
            LayoutInflater inflater = activity.getLayoutInflater(); 
            // Inflated without a parent; the ListView attaches the row when it is returned.
            rowView = inflater.inflate(R.layout.wenda_question_list_item, null); 
            viewCache = new ItemViewCache(); 
            
            viewCache.mTextViewUserNick = (TextView) rowView
					.findViewById(R.id.txt_question_usernick);
            viewCache.mTextViewContent = (TextView) rowView
					.findViewById(R.id.txt_question_content);
            viewCache.mTextViewUpdateTime = (TextView) rowView
					.findViewById(R.id.txt_question_time);
            viewCache.mTextViewReplyCount = (TextView) rowView
					.findViewById(R.id.txt_question_reply_conut);
            viewCache.mTextViewTag1 = (TextView) rowView
					.findViewById(R.id.txt_question_tag_1);
            viewCache.mTextViewTag2 = (TextView) rowView
					.findViewById(R.id.txt_question_tag_2);
            viewCache.mTextViewTag3 = (TextView) rowView
					.findViewById(R.id.txt_question_tag_3);

            rowView.setTag(viewCache); 
        } 
        else{
        	viewCache = (ItemViewCache) rowView.getTag(); 
        }
        
        TextView txtUserNick = viewCache.mTextViewUserNick; 
        txtUserNick.setText(wq.usernick); 
        
        TextView txtUpdateTime = viewCache.mTextViewUpdateTime;
		try {
			// A time string that does not match the pattern is shown raw instead of as elapsed
			// time.
			txtUpdateTime.setText(CommonTool.getTimePassed(sdf.parse(wq.question_time)));
		} catch (ParseException e) {
			txtUpdateTime.setText(wq.question_time);
		}
        
        TextView txtContent = viewCache.mTextViewContent;
        txtContent.setText(wq.question);
        
        // Only indices 0 to 2 fill the three tag views. A blank tag leaves its slot empty, and
        // later tags keep their own index.
        viewCache.mTextViewTag1.setVisibility(View.GONE);
        viewCache.mTextViewTag2.setVisibility(View.GONE);
        viewCache.mTextViewTag3.setVisibility(View.GONE);
        // The three slots were hidden just above, so a recycled row that showed three tags shows
        // only the ones this question fills; a single tag, for example, leaves slots 2 and 3 gone.
        if(wq.tags != null && !wq.tags.isEmpty()){
        	int len = wq.tags.size();
        	final TextView txtTag1 = viewCache.mTextViewTag1;
        	final TextView txtTag2 = viewCache.mTextViewTag2;
        	final TextView txtTag3 = viewCache.mTextViewTag3;
        	if(len > 0){
        		for(int i = 0; i < len; i++){
					// m is final so each chip's listener keeps its own map and sends that tag,
					// trimmed, after the loop has moved on.
					final Map<String, String> m = wq.tags.get(i);
					if(TextUtils.isEmpty(m.get("TAG"))){
						continue;
					}
        			switch (i) {
					case 0:
						txtTag1.setText(m.get("TAG"));
						txtTag1.setVisibility(View.VISIBLE);
						// Taken together, the tests grey a chip only when WendaTag is non-empty
						// and equals the trimmed tag; with WendaTag "java", a tag " java " is
						// greyed, while with a null WendaTag every chip stays clickable.
						if(!TextUtils.isEmpty(WendaTag) && (TextUtils.isEmpty(WendaTag) || TextUtils.equals(WendaTag, m.get("TAG").trim()))){
							// This branch drops the slot's listener, so the tag of the current list
							// does not open another copy of it. The other branch restores the normal
							// look, as a reused row may come greyed.
							txtTag1.setBackgroundResource(R.drawable.back_tag_unabled);
							txtTag1.setTextColor(activity.getResources().getColor(R.color.back_tag_unable_text_color));
							txtTag1.setOnClickListener(null);
						} else {
							txtTag1.setBackgroundResource(R.drawable.back_tag_normal);
							txtTag1.setTextColor(activity.getResources().getColor(R.color.blue));
							txtTag1.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
				            		intent.setClass(activity, WendaQuestionTagListActivity.class);
				            		intent.putExtra("tag", m.get("TAG").trim());
				            		activity.startActivity(intent);									
								}
							});
						}						
						break;
					case 1:
						txtTag2.setText(m.get("TAG"));
						txtTag2.setVisibility(View.VISIBLE);
						// The second chip follows the same rule as the first.
						if(!TextUtils.isEmpty(WendaTag) && (TextUtils.isEmpty(WendaTag) || TextUtils.equals(WendaTag, m.get("TAG").trim()))){
							txtTag2.setBackgroundResource(R.drawable.back_tag_unabled);
							txtTag2.setTextColor(activity.getResources().getColor(R.color.back_tag_unable_text_color));
							txtTag2.setOnClickListener(null);
						} else {
							txtTag2.setBackgroundResource(R.drawable.back_tag_normal);
							txtTag2.setTextColor(activity.getResources().getColor(R.color.blue));
							txtTag2.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
				            		intent.setClass(activity, WendaQuestionTagListActivity.class);
				            		intent.putExtra("tag", m.get("TAG").trim());
				            		activity.startActivity(intent);									
								}
							});						
						}
						break;
					case 2:
						txtTag3.setText(m.get("TAG"));
						txtTag3.setVisibility(View.VISIBLE);
						// The third chip follows the same rule as the first.
						if(!TextUtils.isEmpty(WendaTag) && (TextUtils.isEmpty(WendaTag) || TextUtils.equals(WendaTag, m.get("TAG").trim()))){
							txtTag3.setBackgroundResource(R.drawable.back_tag_unabled);
							txtTag3.setTextColor(activity.getResources().getColor(R.color.back_tag_unable_text_color));
							txtTag3.setOnClickListener(null);
						} else {
							txtTag3.setBackgroundResource(R.drawable.back_tag_normal);
							txtTag3.setTextColor(activity.getResources().getColor(R.color.blue));
							txtTag3.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
				            		intent.setClass(activity, WendaQuestionTagListActivity.class);
				            		intent.putExtra("tag", m.get("TAG").trim());
				            		activity.startActivity(intent);									
								}
							});						
						}
						break;
					default:
						break;
					}
        		}
        	}
        }
        
        TextView txtReplyCount = viewCache.mTextViewReplyCount;
        // Shows the count inside full-width brackets after the reply label; a reply_total of 5
        // gives 回复（5）.
        txtReplyCount.setText("回复（" + wq.reply_total + "）");
        
        // A fresh listener on each bind makes the row open the answer list for the question it now
        // shows, passing that question's id as question_id.
        rowView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(wq != null){
					Intent intent = new Intent();
					intent.setClass(activity, WendaAnswerListActivity.class);
					intent.putExtra("question_id", wq.id);
					activity.startActivity(intent);
				}
			}
        });

        return rowView; 
    } 
	
    /**
     * Caches the seven row views found at inflation so rebinding skips findViewById.
     */
    private static class ItemViewCache { 
        private TextView mTextViewUserNick; 
        private TextView mTextViewContent;
        private TextView mTextViewTag1;
        private TextView mTextViewTag2;
        private TextView mTextViewTag3;
        private TextView mTextViewReplyCount;
        private TextView mTextViewUpdateTime;
    } 
}
