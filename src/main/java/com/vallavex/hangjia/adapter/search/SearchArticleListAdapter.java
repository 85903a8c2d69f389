/*
 * Lists article search results, each row with title, summary, baike name, author and the age of
 * its creation date. Tapping a row opens the article viewer. getView recycles each row through the
 * ItemViewCache in its tag and binds it in dealListItemView. It also sets a fresh click listener
 * that wraps the article id in an AppParcelable for the viewer.
 */
package com.vallavex.hangjia.adapter.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallavex.hangjia.activity.site.SiteArticleViewActivity;
import com.vallavex.hangjia.model.AppParcelable;
import com.vallavex.hangjia.model.Article;
import com.vallavex.hangjia.model.BaikeArticle;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SearchArticleListAdapter
  extends ArrayAdapter<BaikeArticle>
{
  /**
   * Shared by every bind; create_date must carry both day and time in this pattern to be shown as
   * an age.
   */
  private SimpleDateFormat sdf;
  
  public SearchArticleListAdapter(Context context, List<BaikeArticle> lstData)
  {
    super(context, 0, lstData);
    this.sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  }
  
  public int getCount()
  {
    return super.getCount();
  }
  
  public BaikeArticle getItem(int position)
  {
    return super.getItem(position);
  }
  
  public long getItemId(int position)
  {
    return super.getItemId(position);
  }
  
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    final Activity activity = (Activity)getContext();
    View rowView = convertView;
    SearchArticleListAdapter.ItemViewCache viewCache = null;
    if (rowView == null)
    {
      rowView = activity.getLayoutInflater().inflate(R.layout.search_article_result_list_item, null);
      viewCache = new SearchArticleListAdapter.ItemViewCache();
      
      viewCache.mTextViewArticleTitle = ((TextView)rowView.findViewById(R.id.txt_article_title));
      viewCache.mTextViewArticleSummary = ((TextView)rowView.findViewById(R.id.txt_article_summary));
      viewCache.mTextViewArticleCreateUser = ((TextView)rowView.findViewById(R.id.txt_article_create_user));
      viewCache.mTextViewArticleBaikeName = ((TextView)rowView.findViewById(R.id.txt_article_baike_name));
      viewCache.mTextViewArticleCreateDate = ((TextView)rowView.findViewById(R.id.txt_article_create_date));
      rowView.setTag(viewCache);
    }
    else
    {
      viewCache = (SearchArticleListAdapter.ItemViewCache)rowView.getTag();
    }
    dealListItemView(rowView, viewCache, position);
    // Replaced on every bind so the captured position matches the row's current item, and the item
    // is read again at tap time.
    rowView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Only art_id is filled in on the Article. The viewer gets it through the parcel stored
        // under ART_PARCELABLE, and the baike id travels as a separate baike_id extra.
        Article art = new Article();
        art.art_id = SearchArticleListAdapter.this.getItem(position).id;
        Intent intent = new Intent();
        intent.setClass(activity, SiteArticleViewActivity.class);
        
        Bundle bundle = new Bundle();
        AppParcelable parcelable = new AppParcelable(art);
        bundle.putParcelable("ART_PARCELABLE", parcelable);
        intent.putExtra("baike_id", SearchArticleListAdapter.this.getItem(position).baike_id);
        intent.putExtras(bundle);
        activity.startActivity(intent);
      }
    });
    return rowView;
  }
  
  private void dealListItemView(View convertView, SearchArticleListAdapter.ItemViewCache cache, int position)
  {
    BaikeArticle ba = getItem(position);
    TextView textviewArticleTitle = cache.mTextViewArticleTitle;
    TextView textviewArticleSummary = cache.mTextViewArticleSummary;
    TextView textviewArticleBaikeName = cache.mTextViewArticleBaikeName;
    TextView textviewArticleCreateUser = cache.mTextViewArticleCreateUser;
    TextView textviewArticleCreateDate = cache.mTextViewArticleCreateDate;
    textviewArticleTitle.setText(ba.title);
    textviewArticleSummary.setText(ba.summary);
    textviewArticleBaikeName.setText(ba.baike_name);
    textviewArticleCreateUser.setText(ba.create_user);
    // A parsed date is shown through CommonTool.getShortTimePassed. Text that does not fit the
    // pattern, such as a day with no time part, is shown unchanged.
    try
    {
      Date dateQT = this.sdf.parse(ba.create_date);
      textviewArticleCreateDate.setText(CommonTool.getShortTimePassed(dateQT));
    }
    catch (ParseException e)
    {
      textviewArticleCreateDate.setText(ba.create_date);
    }
  }
  
  /**
   * Holds the five text views so their lookups happen once per inflated row.
   */
  private static class ItemViewCache
  {
    private TextView mTextViewArticleTitle;
    private TextView mTextViewArticleSummary;
    private TextView mTextViewArticleCreateUser;
    private TextView mTextViewArticleBaikeName;
    private TextView mTextViewArticleCreateDate;
  }
}
