/*
 * Binds each WendaItem to a row showing a colored type label, the question, the answer and the
 * question time. getView keeps one inflated row per position and reuses it later, with an
 * ItemViewCache as the row's tag so the TextViews are looked up once; dealListItemView then fills
 * them from the item at that position. The context given to the constructor must be an Activity,
 * because rows are inflated with its layout inflater.
 */
package com.vallavex.hangjia.adapter.personal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallavex.hangjia.model.WendaItem;
import com.welnetro.hangjia.R;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class PersonalWendaListAdapter  extends ArrayAdapter<WendaItem> {
	
	/**
	 * Rows are stored by list position in a WeakHashMap, so the garbage collector can drop
	 * entries, and getView then inflates that row again.
	 */
	private Map<Integer, View> viewMap =null;
	public PersonalWendaListAdapter(Context context, List<WendaItem> lstData) {
		super(context,0,lstData);
		viewMap = new WeakHashMap<Integer, View>();
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public WendaItem getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
	
	/**
	 * The convertView offered by the list is ignored; a row is found only by its position, so each
	 * position has its own view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewCache itemViewCache = null;

		Activity activity = (Activity)getContext();
		
		View rowView = viewMap.get(position);
		
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.person_wenda_list_item, null);
			itemViewCache = new ItemViewCache(rowView);
			rowView.setTag(itemViewCache);
			viewMap.put(position, rowView);
		}
		else
		{
			itemViewCache = (ItemViewCache)rowView.getTag();
		}
		//处理列表
		dealListItemView(rowView, itemViewCache, position);
		return rowView;
	}
	
	/**
	 * Holds a row's root view and finds each TextView the first time it is asked for, keeping it
	 * so later binds skip findViewById.
	 */
	private static class ItemViewCache {
		private View baseView;
		private TextView mTextViewWendaType = null;
		private TextView mTextViewWendaQuestion = null;
		private TextView mTextViewWendaAnswer = null;
		private TextView mTextViewWendaTime = null;

		public ItemViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getTextViewWendaType() {
			if (mTextViewWendaType == null) {
				mTextViewWendaType = (TextView) baseView.findViewById(R.id.txt_wenda_type);
			}
			return mTextViewWendaType;
		}
		
		public TextView getTextViewWendaQuestion() {
			if (mTextViewWendaQuestion == null) {
				mTextViewWendaQuestion = (TextView) baseView.findViewById(R.id.txt_wenda_question);
			}
			return mTextViewWendaQuestion;
		}
		
		public TextView getTextViewWendaAnswer() {
			if (mTextViewWendaAnswer == null) {
				mTextViewWendaAnswer = (TextView) baseView.findViewById(R.id.txt_wenda_answer);
			}
			return mTextViewWendaAnswer;
		}
		
		public TextView getTextViewWendaTime() {
			if (mTextViewWendaTime == null) {
				mTextViewWendaTime = (TextView) baseView.findViewById(R.id.txt_wenda_update_time);
			}
			return mTextViewWendaTime;
		}

	}
	
	private void dealListItemView(View convertView, ItemViewCache cache, int position){
		WendaItem wi = getItem(position);
		TextView textviewWendaType = cache.getTextViewWendaType();
		TextView textviewWendaQuestion = cache.getTextViewWendaQuestion();
		TextView textviewWendaAnswer = cache.getTextViewWendaAnswer();
		TextView textviewWendaTime = cache.getTextViewWendaTime();
		
		String strWendaType =null;
		// Types 1, 2 and 3 each set a label and a background; any other value leaves the label
		// null and keeps whatever background that row already had.
		switch (wi.type) {
			case 1 :
				strWendaType = "问我的";
				textviewWendaType.setBackgroundResource(R.drawable.bg_txt_ask_me);
				break;
			case 2:
				strWendaType = "答我的";
				textviewWendaType.setBackgroundResource(R.drawable.bg_txt_answer_me);
				break;
			case 3:
				strWendaType =  "回复的";
				textviewWendaType.setBackgroundResource(R.drawable.bg_txt_reply_me);
				break;
		}
		
		textviewWendaType.setText(strWendaType);
		textviewWendaQuestion.setText(wi.question);

		// With a nickname, the answer shows as nick, a full-width colon, then the answer: nick "a"
		// and answer "b" give "a：b". A null or empty nick shows the answer alone.
		if(TextUtils.isEmpty(wi.answer_usernick))
		{
			textviewWendaAnswer.setText(wi.answer);
		}else
		{
			textviewWendaAnswer.setText(wi.answer_usernick +"："+ wi.answer);
		}
		
		textviewWendaTime.setText(wi.question_time);
		
	}

}
