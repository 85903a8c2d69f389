/*
 * Binds a question-and-answers list in which each ListItemModel row is either the question
 * (item_type 0) or an answer (item_type 1), with a WendaQuestion or WendaAnswer in item_obj.
 * getView asks newView for a fresh row of the item's type only when the ListView has none to
 * recycle. newView inflates the matching layout and stores a holder of its child views as the
 * row's tag, which getView reads back to fill in text. The view type count and getItemViewType
 * keep the two layouts in separate recycling pools, so a recycled row carries the holder its item
 * needs. Tapping a tag opens that tag's list, and tapping an answer opens its comments.
 */
package com.vallavex.hangjia.adapter.wenda;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.hangjia.activity.wenda.WendaAnswerListActivity;
import com.vallavex.hangjia.activity.wenda.WendaCommentListActivity;
import com.vallavex.hangjia.activity.wenda.WendaQuestionTagListActivity;
import com.vallavex.hangjia.model.ListItemModel;
import com.vallavex.hangjia.model.WendaAnswer;
import com.vallavex.hangjia.model.WendaQuestion;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class WendaAnswerListAdapter extends ArrayAdapter<ListItemModel> {
    /**
     * One formatter per adapter reads times of the form year-month-day hour:minute:second in the
     * device's default time zone; SimpleDateFormat keeps parse state, and here it is only used
     * from getView.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public WendaAnswerListAdapter(Context context,
                                  List<ListItemModel> answerListData) {
        // Resource id 0 is passed because getView inflates every row itself and never uses
        // ArrayAdapter's own row creation.
        super(context, 0, answerListData);
    }
    
    /**
     * 获取指定位置的item对象
     */
    @Override
    public ListItemModel getItem(int postion) {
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
     * ListView keeps one recycling pool per type, so this count must cover every item_type in the
     * data; with 2, item_type may only be 0 or 1.
     */
    public int getViewTypeCount(){
    	return 2;
    }
    
    /**
     * 返回指定位置item的类型(0:问题, 1:回答)
     */
    public int getItemViewType(int position){
    	// The type comes straight from the model, so getView and newView switch on the same value
    	// this returns; a value outside 0 to 1 breaks the ListView's recycling contract.
    	return this.getItem(position).item_type;
    }
    
    /**
     * 获取item对应的id
     */
    @Override
    public long getItemId(int position) {
    	// ArrayAdapter answers with the position itself, so ids follow list order, not answer or
    	// question ids.
    	return super.getItemId(position);
    }
    
    /**
     * Inflates against parent without attaching, so the row gets layout params suited to the list
     * while the ListView adds it itself; the holder tagged on the row is what getView casts for
     * this type.
     */
    public View newView(ViewGroup parent, int position, int type){
    	View convertView = null;
    	switch(type){
    	case 0:
    		convertView = ((LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( 
                            R.layout.wenda_question_list_item_for_answerlist, parent, false); 
    		ItemViewCacheQuestion ivcq = new ItemViewCacheQuestion(); 
    		
            ivcq.mTextViewUserNick = (TextView) convertView
					.findViewById(R.id.txt_question_usernick);
            ivcq.mTextViewContent = (TextView) convertView
					.findViewById(R.id.txt_question_content);
            ivcq.mTextViewUpdateTime = (TextView) convertView
					.findViewById(R.id.txt_question_time);
            ivcq.mTextViewTag1 = (TextView) convertView
					.findViewById(R.id.txt_question_tag_1);
            ivcq.mTextViewTag2 = (TextView) convertView
					.findViewById(R.id.txt_question_tag_2);
            ivcq.mTextViewTag3 = (TextView) convertView
					.findViewById(R.id.txt_question_tag_3);            

            convertView.setTag(ivcq); 
            break;
    	case 1:
    		convertView = ((LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( 
                            R.layout.wenda_answer_list_item, parent, false); 
    		ItemViewCacheAnswer ivca = new ItemViewCacheAnswer(); 
    		
            ivca.mTextViewUserNick = (TextView) convertView
					.findViewById(R.id.txt_answer_usernick);
            ivca.mTextViewUpdateTime = (TextView) convertView
					.findViewById(R.id.txt_answer_time);
            ivca.mTextViewContent = (TextView) convertView
					.findViewById(R.id.txt_answer_content);
            ivca.mTextViewVoteCount = (TextView) convertView
					.findViewById(R.id.txt_answer_vote_stat);
            ivca.mTextViewCommentCount = (TextView) convertView
					.findViewById(R.id.txt_answer_comment_stat);
            ivca.mImageViewBestAnswer = (ImageView) convertView
					.findViewById(R.id.image_best_answer);
            convertView.setTag(ivca); 
            break;
    	}
    	// For any type other than 0 or 1 no case runs and null is returned.
    	return convertView;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) { 
    	final ListItemModel lim = this.getItem(position);
    	View rowView = convertView;

        // A recycled convertView is reused as is; its holder still points at the same child views,
        // and only the views set below change.
        if (convertView == null) { 
            rowView = newView(parent, position, lim.item_type);
        } 
        switch(lim.item_type){
        case 0:
        	final WendaQuestion wq = (WendaQuestion) lim.item_obj;
        	
        	// The cast holds because the ListView only hands back a row that was made for the same
        	// view type.
        	ItemViewCacheQuestion ivcq = (ItemViewCacheQuestion) rowView.getTag(); 
        	
            TextView txtUserNick = ivcq.mTextViewUserNick; 
            txtUserNick.setText(wq.usernick); 
            
            TextView txtUpdateTime = ivcq.mTextViewUpdateTime;
            Date dateQT;
			try {
				// A time in the formatter's pattern becomes elapsed-time text through
				// CommonTool.getTimePassed; if it does not fit, the catch shows the raw string
				// instead.
				dateQT = sdf.parse(wq.question_time);
				txtUpdateTime.setText(CommonTool.getTimePassed(dateQT));
			} catch (ParseException e) {
				txtUpdateTime.setText(wq.question_time);
			}
            
            TextView txtContent = ivcq.mTextViewContent;
            txtContent.setText(wq.question);
            
            if(wq.tags != null && !wq.tags.isEmpty()){
            	int len = wq.tags.size();
            	if(len > 0){
            		// A tag's list index picks its slot: index 0 fills slot 1, 1 fills slot 2, 2
            		// fills slot 3, and any later index reaches the default case. A blank TAG is
            		// skipped without shifting the rest, so a blank first tag followed by two tags
            		// fills only slots 2 and 3.
            		for(int i = 0; i < len; i++){
						final Map<String, String> m = wq.tags.get(i);            			
						if(TextUtils.isEmpty(m.get("TAG"))){
							continue;
						}
            			switch (i) {
						case 0:
							ivcq.mTextViewTag1.setText(m.get("TAG"));
							ivcq.mTextViewTag1.setVisibility(View.VISIBLE);
							// The listener captures this row's map m, so a tap sends that tag with
							// surrounding spaces trimmed; the context must be a
							// WendaAnswerListActivity for both casts to succeed.
							ivcq.mTextViewTag1.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
				            		intent.setClass((WendaAnswerListActivity)getContext(), WendaQuestionTagListActivity.class);
				            		intent.putExtra("tag", m.get("TAG").trim());
				            		((WendaAnswerListActivity)getContext()).startActivity(intent);									
								}
							});
							break;
						case 1:
							ivcq.mTextViewTag2.setText(m.get("TAG"));
							ivcq.mTextViewTag2.setVisibility(View.VISIBLE);
							ivcq.mTextViewTag2.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
				            		intent.setClass((WendaAnswerListActivity)getContext(), WendaQuestionTagListActivity.class);
				            		intent.putExtra("tag", m.get("TAG").trim());
				            		((WendaAnswerListActivity)getContext()).startActivity(intent);									
								}
							});
							break;
						case 2:
							ivcq.mTextViewTag3.setText(m.get("TAG"));
							ivcq.mTextViewTag3.setVisibility(View.VISIBLE);
							ivcq.mTextViewTag3.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
				            		intent.setClass((WendaAnswerListActivity)getContext(), WendaQuestionTagListActivity.class);
				            		intent.putExtra("tag", m.get("TAG").trim());
				            		((WendaAnswerListActivity)getContext()).startActivity(intent);									
								}
							});
							break;
						default:
							break;
						}
            		}
            	}
            }

            // Clearing the row listener makes a tap on the question row itself start nothing; only
            // its tag views react.
            rowView.setOnClickListener(null);
        	break;
        case 1:
        	final WendaAnswer wa = (WendaAnswer) lim.item_obj;
        	
        	// Answer rows come only from the answer pool, so the tag here is the
        	// ItemViewCacheAnswer set in newView.
        	ItemViewCacheAnswer ivca = (ItemViewCacheAnswer) rowView.getTag(); 
        	
            TextView txtAUserNick = ivca.mTextViewUserNick; 
            txtAUserNick.setText(wa.answer_nick); 
            
            TextView txtAUpdateTime = ivca.mTextViewUpdateTime;
            Date dateAT;
			try {
				dateAT = sdf.parse(wa.answer_time);
				txtAUpdateTime.setText(CommonTool.getTimePassed(dateAT));
			} catch (ParseException e) {
				txtAUpdateTime.setText(wa.answer_time);
			}            
            
            TextView txtAContent = ivca.mTextViewContent;
            txtAContent.setText(wa.answer);
            
            // String.valueOf turns the totals into text; for an int field, passing the number
            // straight to setText would be read as a string resource id.
            ivca.mTextViewVoteCount.setText(String.valueOf(wa.vote_total));
            ivca.mTextViewCommentCount.setText(String.valueOf(wa.comment_total));
            
            // Only accept_state 1 shows the best-answer mark. Both branches set visibility because
            // a recycled answer row may still show it, and INVISIBLE keeps its space so the row's
            // layout does not shift.
            if(wa.accept_state == 1){
            	ivca.mImageViewBestAnswer.setVisibility(View.VISIBLE);
            } else {
            	ivca.mImageViewBestAnswer.setVisibility(View.INVISIBLE);
            }
            
            // A new listener is bound on every call, so a recycled row opens the comments of the
            // answer it now shows, passing that answer's answer_id.
            rowView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(wa != null){
						Intent itent = new Intent();
						itent.setClass((WendaAnswerListActivity)getContext(), WendaCommentListActivity.class);
						itent.putExtra("answer_id", wa.answer_id);
						((WendaAnswerListActivity)getContext()).startActivity(itent);
					}
				}
            });
        	break;
        }
        return rowView; 
    } 
    
    /**
     * Holds the question row's views, found once in newView, so rebinding avoids findViewById.
     */
    private static class ItemViewCacheQuestion { 
        private TextView mTextViewUserNick; 
        private TextView mTextViewContent;
        private TextView mTextViewTag1;
        private TextView mTextViewTag2;
        private TextView mTextViewTag3;
        private TextView mTextViewUpdateTime;
    } 
    
    /**
     * Plays the same role for answer rows, including the best-answer image.
     */
    private static class ItemViewCacheAnswer { 
        private TextView mTextViewUserNick; 
        private TextView mTextViewUpdateTime;
        private TextView mTextViewContent;
        private TextView mTextViewVoteCount;
        private TextView mTextViewCommentCount;
        private ImageView mImageViewBestAnswer;
    } 

}
