/*
 * Shows the user's answers, each row with the answer text, how long ago it was posted, its comment
 * count and the baike name. Tapping a row opens the answer list of the answered question. getView
 * recycles rows through the ItemViewCache kept in their tag and binds every field on each call.
 */
package com.vallavex.hangjia.adapter.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallavex.hangjia.activity.wenda.WendaAnswerListActivity;
import com.vallavex.hangjia.model.PersonalWendaAnswer;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PersonalWendaAnswerListAdapter
  extends ArrayAdapter<PersonalWendaAnswer>
{
  /**
   * One parser serves every row; answer_time must hold both a day and a time in this pattern to be
   * shown as elapsed time.
   */
  private SimpleDateFormat sdf;
  
  public PersonalWendaAnswerListAdapter(Context context, List<PersonalWendaAnswer> answerListData)
  {
    super(context, 0, answerListData);
    this.sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  }
  
  public int getCount()
  {
    return super.getCount();
  }
  
  public PersonalWendaAnswer getItem(int position)
  {
    return super.getItem(position);
  }
  
  public long getItemId(int position)
  {
    return super.getItemId(position);
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    final Activity activity = (Activity)getContext();
    final PersonalWendaAnswer pwa = getItem(position);
    View rowView = convertView;
    PersonalWendaAnswerListAdapter.ItemViewCache viewCache = null;
    if (rowView == null)
    {
      rowView = activity.getLayoutInflater().inflate(R.layout.person_wenda_list_item, null);
      viewCache = new PersonalWendaAnswerListAdapter.ItemViewCache();
      viewCache.mTextViewAnswer = ((TextView)rowView.findViewById(R.id.txt_wenda_content));
      viewCache.mTextViewAnswerTime = ((TextView)rowView.findViewById(R.id.txt_wenda_update_time));
      viewCache.mTextViewAnswerCommentCount = ((TextView)rowView.findViewById(R.id.txt_wenda_stat));
      viewCache.mTextViewBaike = ((TextView)rowView.findViewById(R.id.txt_wenda_baike));
      rowView.setTag(viewCache);
    }
    else
    {
      viewCache = (PersonalWendaAnswerListAdapter.ItemViewCache)rowView.getTag();
    }
    // A null item leaves the row's text as it was last bound; only the click handler checks the
    // item again.
    if (pwa != null)
    {
      viewCache.mTextViewAnswer.setText(pwa.answer_content);
      // A value that parses is shown as elapsed time through CommonTool.getTimePassed. A value
      // that does not, such as a day with no time part, is shown raw. Both get the same suffix.
      try
      {
        Date dateQT = this.sdf.parse(pwa.answer_time);
        viewCache.mTextViewAnswerTime.setText(CommonTool.getTimePassed(dateQT) + " \u53d1\u5230");
      }
      catch (ParseException e)
      {
        viewCache.mTextViewAnswerTime.setText(pwa.answer_time + " \u53d1\u5230");
      }
      // The count goes in parentheses after a fixed label, so a comment_count of 3 ends in (3).
      viewCache.mTextViewAnswerCommentCount.setText("\u8bc4\u8bba(" + pwa.comment_count + ")");
      viewCache.mTextViewBaike.setText(pwa.baike_name);
    }
    rowView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        if (pwa != null)
        {
          Intent intent = new Intent();
          intent.setClass(activity, WendaAnswerListActivity.class);
          // The extra carries the question's id, taken from the answer's question_id, rather than
          // any id of the answer itself.
          intent.putExtra("question_id", pwa.question_id);
          activity.startActivity(intent);
        }
      }
    });
    return rowView;
  }
  
  private static class ItemViewCache
  {
    private TextView mTextViewAnswer;
    private TextView mTextViewAnswerTime;
    private TextView mTextViewAnswerCommentCount;
    private TextView mTextViewBaike;
  }
}
