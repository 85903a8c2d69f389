/*
 * Abstract square tile for one BaikeItem in a Gallery, sized from DimensionCalculator's tile
 * width. bindView records the item's ids through setupTileView, subclasses supply setText, and
 * refreshTileImage loads a bitmap from a URL and fades it in. The image field is read by
 * setupTileView, refreshTileImage, animateImageIn and setImageDrawable, so it must be non-null
 * before any of them runs.
 */
package com.vallavex.hangjia.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavex.hangjia.model.BaikeItem;
import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.DimensionCalculator;

public abstract class BaikeItemView extends FrameLayout{

    // common
    protected RelativeLayout container;
    protected ImageView image;
    /**
     * Holds -1 until setupTileView stores a real id.
     */
    protected long BaikeId = -1;
    protected String ItemId = null;
    protected String image_url = null;
    /**
     * refreshTileImage sets this to false once a bitmap is applied.
     */
    protected boolean pending;
    protected View separator;
    protected TextView summary;
    protected TextView text;
    
    public BaikeItemView(Context context) {
        super(context);
        
      //set the layout parameter for gallery
        DimensionCalculator dc = DimensionCalculator.getInstance(getContext());
        // Width and height both use the tile width, so each tile is square.
        setLayoutParams(new Gallery.LayoutParams(dc.getTileWidth(), dc.getTileWidth()));
    }
    
    public void animateImageIn()
    {
        AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
        // A random start offset of 0 to 199 ms staggers the fades so tiles loaded together do not
        // appear in lockstep.
        fadeIn.setStartOffset((int)(200.0D * Math.random()));
        fadeIn.setDuration(200L);
        image.startAnimation(fadeIn);
    }
    
    public void bindView(Activity activity, BaikeItem bi, boolean isContentItem){
        // Always passes animate as false, so binding never fades the image in.
        setupTileView(activity, bi.baike_id, bi.item_id, bi.hasImage(), false);
    }
    
    public abstract void setText(Context context, BaikeItem bi, boolean isContentItem);

    public boolean isPendingImage()
    {
        return pending;
    }
    
    public long getBaikeId() {
    	return BaikeId;
    }
    
    public String getItemId() {
    	return ItemId;
    }
    
    public void setupTileView(Activity activity, int baikeId, int ItemId, boolean hasImage, boolean animate)
    {
        this.BaikeId = baikeId;
        this.ItemId = String.valueOf(ItemId);
        // The tag is set even when hasImage is false; only the fade depends on hasImage.
        image.setTag(Integer.valueOf(ItemId));
        if (!hasImage)
            return;
        if (animate)
        {
            AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
            fadeIn.setDuration(200L);
            image.startAnimation(fadeIn);
        }
    }   
    
    public void refreshTileImage(Activity activity, String urlImage)
    {
        // pending is cleared and the result applied whatever getBitmapFromUrl returns.
        Bitmap b = CommonTool.getBitmapFromUrl(urlImage, activity);
        pending = false; 
        image.setImageBitmap(b);
        animateImageIn();
    }
    
    public void setImageDrawable(Drawable d) {
    	image.setImageDrawable(d);
    }

}
