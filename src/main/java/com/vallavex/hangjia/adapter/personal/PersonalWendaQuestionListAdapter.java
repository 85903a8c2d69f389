/*
 * Shows questions in rows holding the question text, elapsed time, reply count and baike name, and
 * opens the question's answer list on tap. It uses the same row layout and view ids as the answer
 * adapter. The only difference between host screens is the suffix after the time, chosen by
 * whether the host is PersonalWendaAskMeListActivity. Rows are recycled through the ItemViewCache
 * kept in each row's tag.
 */
package com.vallavex.hangjia.adapter.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallavex.hangjia.activity.personal.PersonalWendaAskMeListActivity;
import com.vallavex.hangjia.activity.wenda.WendaAnswerListActivity;
import com.vallavex.hangjia.model.PersonalWendaQuestion;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PersonalWendaQuestionListAdapter
  extends ArrayAdapter<PersonalWendaQuestion>
{
  /**
   * Parses question_time. The string needs both day and time parts; otherwise the parse fails and
   * the raw text is shown instead.
   */
  private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  
  public PersonalWendaQuestionListAdapter(Context context, List<PersonalWendaQuestion> questionListData)
  {
    super(context, 0, questionListData);
  }
  
  public int getCount()
  {
    return super.getCount();
  }
  
  public PersonalWendaQuestion getItem(int position)
  {
    return super.getItem(position);
  }
  
  public long getItemId(int position)
  {
    return super.getItemId(position);
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // The cast requires an Activity context; it is used both for inflating and for the type check
    // that picks the time suffix.
    final Activity activity = (Activity)getContext();
    final PersonalWendaQuestion pwq = getItem(position);
    View rowView = convertView;
    PersonalWendaQuestionListAdapter.ItemViewCache viewCache = null;
    if (rowView == null)
    {
      rowView = activity.getLayoutInflater().inflate(R.layout.person_wenda_list_item, null);
      viewCache = new PersonalWendaQuestionListAdapter.ItemViewCache();
      viewCache.mTextViewQuestion = ((TextView)rowView.findViewById(R.id.txt_wenda_content));
      viewCache.mTextViewQuestionTime = ((TextView)rowView.findViewById(R.id.txt_wenda_update_time));
      viewCache.mTextViewQuestionReplyCount = ((TextView)rowView.findViewById(R.id.txt_wenda_stat));
      viewCache.mTextViewBaike = ((TextView)rowView.findViewById(R.id.txt_wenda_baike));
      rowView.setTag(viewCache);
    }
    else
    {
      viewCache = (PersonalWendaQuestionListAdapter.ItemViewCache)rowView.getTag();
    }
    if (pwq != null)
    {
      // Both branches bind the same fields and fall back to the raw time text the same way. One
      // suffix is used when the host is the ask-me list activity, another for any other host.
      if ((activity instanceof PersonalWendaAskMeListActivity))
      {
        viewCache.mTextViewQuestion.setText(pwq.question);
        try
        {
          Date dateQT = this.sdf.parse(pwq.question_time);
          viewCache.mTextViewQuestionTime.setText(CommonTool.getTimePassed(dateQT) + " \u6765\u81ea");
        }
        catch (ParseException e)
        {
          viewCache.mTextViewQuestionTime.setText(pwq.question_time + " \u6765\u81ea");
        }
      }
      else
      {
        viewCache.mTextViewQuestion.setText(pwq.question);
        try
        {
          Date dateQT = this.sdf.parse(pwq.question_time);
          viewCache.mTextViewQuestionTime.setText(CommonTool.getTimePassed(dateQT) + " \u53d1\u5230");
        }
        catch (ParseException e)
        {
          viewCache.mTextViewQuestionTime.setText(pwq.question_time + " \u53d1\u5230");
        }
      }
      // The reply count goes in parentheses after a fixed label, so a reply_count of 3 ends in
      // (3).
      viewCache.mTextViewQuestionReplyCount.setText("\u56de\u590d(" + pwq.reply_count + ")");
      
      viewCache.mTextViewBaike.setText(pwq.baike_name);
    }
    // A fresh listener on each bind keeps the captured item in step with the row's current
    // content.
    rowView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        if (pwq != null)
        {
          Intent intent = new Intent();
          intent.setClass(activity, WendaAnswerListActivity.class);
          // Here the item's own id is the question id, whereas the answer adapter passes its
          // item's question_id.
          intent.putExtra("question_id", pwq.id);
          activity.startActivity(intent);
        }
      }
    });
    return rowView;
  }
  
  private static class ItemViewCache
  {
    private TextView mTextViewQuestion;
    private TextView mTextViewQuestionTime;
    private TextView mTextViewQuestionReplyCount;
    private TextView mTextViewBaike;
  }
}
