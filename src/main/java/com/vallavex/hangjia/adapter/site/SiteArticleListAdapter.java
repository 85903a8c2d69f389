/*
 * Binds a list of Article objects to recycled rows that show a title, a summary and an optional
 * thumbnail, and makes each row open SiteArticleViewActivity. getView reuses the ItemViewCache
 * kept in the row's tag. It then fills the text with dealListItemView, sets the image with
 * dealListItemViewImage and finally replaces the row's click listener. A click puts the article,
 * the shared mArtIdListData list, the row position and app_baike_id into the intent. The adapter's
 * context must be an HDBaseListActivity, because getView casts to it.
 */
package com.vallavex.hangjia.adapter.site;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.hangjia.activity.base.HDBaseListActivity;
import com.vallavex.hangjia.activity.site.SiteArticleViewActivity;
import com.vallavex.hangjia.model.AppParcelable;
import com.vallavex.hangjia.model.Article;
import com.vallavex.hangjia.model.ArticleId;
import com.vallavex.hangjia.task.ImageLoader;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.util.ArrayList;
import java.util.List;

public class SiteArticleListAdapter extends ArrayAdapter<Article>
{

    /**
     * Set by the constructor and sent to the article view as the "baike_id" intent extra on every
     * click.
     */
    int app_baike_id = 0;
    int cacheArtHours = 1;
    
    /**
     * The constructor creates this list empty, and every click sends it, wrapped in AppParcelable,
     * as "ART_ID_LIST".
     */
    public List<ArticleId> mArtIdListData = null;
    /**
     * 非分页的文章id list
     * @param context
     * @param artListData
     */
    public SiteArticleListAdapter (Context context,final List<Article> artListData, int _app_baike_id) {
        // Resource id 0 is passed because getView inflates its own layout and never relies on
        // ArrayAdapter's default row creation.
        super(context, 0, artListData);		
        mArtIdListData = new ArrayList<ArticleId> (); 
        app_baike_id = _app_baike_id;
    }
    
    @Override
    public int getCount ()
    {
        return super.getCount();
    }

    @Override
    public Article getItem (final int position)
    {
        return super.getItem(position);
    }

    @Override
    public long getItemId (final int position)
    {
        return super.getItemId(position);
    }

    @Override
    public View getView (final int position, View convertView, ViewGroup parent)
    {
        // The cast throws ClassCastException unless the adapter was built with an
        // HDBaseListActivity. Both its inflater and its mRequestCode are used below.
        final HDBaseListActivity activity = (HDBaseListActivity) getContext();
        ItemViewCache viewCache;
        
        // A new row inflates the layout and caches its three child views in the tag, so recycled
        // rows skip findViewById.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.baike_site_article_list_item, null);		
            
            viewCache = new ItemViewCache ();
            viewCache.mTextViewArtTitle = (TextView) convertView.findViewById(R.id.art_list_title);
            viewCache.mTextViewArtSummary = (TextView) convertView.findViewById(R.id.art_list_summary);
            viewCache.mImageView = (ImageView) convertView.findViewById(R.id.art_list_img);
            convertView.setTag (viewCache);
            
        } else {   
            
            viewCache = (ItemViewCache) convertView.getTag ();
        }
        
        dealListItemView (convertView, viewCache, position);
        dealListItemViewImage (convertView, viewCache, position);
        
		// A fresh listener is set on each bind so that a recycled row opens the article now at
		// this position, not the one it showed before.
		convertView.setOnClickListener (new View.OnClickListener ()
		{
            public void onClick (View v) 
			{
                Article art = getItem (position);
                // The item is read again at click time, and nothing happens for a null item or for
                // one whose art_id is -1.
                if (art != null && getItem (position).getArt_id() != -1) {
                    // Navigation starts only when the network check returns true, and the same
                    // request code is then passed to startActivityForResult.
                    if (CommonTool.checkNetWorkStatus(activity, activity.mRequestCode)) {
						Intent intent = new Intent();					
						intent.setClass(activity, SiteArticleViewActivity.class);
						Bundle bundle = new Bundle ();
						AppParcelable artParcelable = new AppParcelable(art);
		                bundle.putParcelable("ART_PARCELABLE", artParcelable);
		                
		                AppParcelable artIdListParcelable = new AppParcelable(mArtIdListData);
		                bundle.putParcelable("ART_ID_LIST", artIdListParcelable);
		                // ART_POSITION carries the tapped row index alongside the id list, for
		                // example 3 for the fourth row.
		                bundle.putInt("ART_POSITION", position);
		                
		                bundle.putBoolean("DISABLE_NAV_BUTTON", false);
		                // baike_id goes straight onto the intent, outside the bundle, and
		                // putExtras then merges the bundle's keys into the same extras.
		                intent.putExtra("baike_id", app_baike_id);
		                intent.putExtras(bundle);
                            activity.startActivityForResult (intent, activity.mRequestCode);
					}
                }
			}
		});
        
        return convertView;
    }
    
    /**
     * 显示文章的标题, 摘要
     * @param convertView
     * @param cache
     * @param position
     */
    private void dealListItemView (View convertView, ItemViewCache cache, int position)
    {
        final Article art = getItem (position);
        
        // 标题
        TextView textViewArtTitle = cache.mTextViewArtTitle;
        textViewArtTitle.setText (art.art_title); 
        
        // 摘要
        TextView textViewArtSummary	= cache.mTextViewArtSummary;
        textViewArtSummary.setText (art.art_summary);
    }
    
    /**
     * 显示文章摘要左侧的图片
     * @param convertView
     * @param cache
     * @param position
     */
    private void dealListItemViewImage (View convertView, ItemViewCache cache, int position)
    {
        final Article art = getItem (position);
        if (art != null) {
            final String img_url = art.art_image_url;
            final ImageView imageView = cache.mImageView;
            // A null or empty URL hides the image view, so the row shows text only.
            if (TextUtils.isEmpty(img_url)) {
                imageView.setVisibility(View.GONE);
            } else {
                ImageLoader imageLoader = new ImageLoader ();
                Bitmap bitmap;
                // When loadImg returns null the default drawable is shown; otherwise the returned
                // bitmap is used.
                bitmap = imageLoader.loadImg(img_url, imageView);
                if (bitmap == null) {
                    imageView.setImageResource(R.drawable.defaultimg);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
                // Visibility is reset on every bind because a recycled row may have been hidden
                // for an earlier item that had no URL.
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    
    /**
     * Holder stored as the row's tag, keeping the views found once at inflation.
     */
    private static class ItemViewCache
    {
        private TextView mTextViewArtTitle;
        private TextView mTextViewArtSummary;
        private ImageView mImageView;
    }
}
