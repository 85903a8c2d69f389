/*
 * Both maps are static, so every loader shares the same memory cache and the same pending views.
 * Soft references let the system reclaim bitmaps when memory is short; a cleared reference counts
 * as a miss and triggers a reload.
 */
package com.vallavex.hangjia.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.vallavex.hangjia.util.FileTool;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads list images. loadImg answers at once with a bitmap already in memory, or returns null
 * and fetches the image in the background into the view: from the SD image cache that FileTool
 * keeps (720 hours, the cache MoreIndexActivity clears), else from the network, which also fills
 * that cache. A recycled view only gets the image of the last url asked for it. Both maps are
 * used on the UI thread only.
 */
public class ImageLoader {

    private static final int CACHE_HOURS = 720;

    private static final Map<String, SoftReference<Bitmap>> mImageCache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * Weak keys let a discarded view drop out of the map instead of being kept alive by a pending
     * url.
     */
    private static final Map<ImageView, String> mViewUrls = new WeakHashMap<ImageView, String>();

    public Bitmap loadImg(final String imageUrl, final ImageView imageView) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        SoftReference<Bitmap> ref = mImageCache.get(imageUrl);
        Bitmap bitmap = ref != null ? ref.get() : null;
        if (bitmap != null) {
            // Clears any pending url, so an older task for this view cannot overwrite the bitmap
            // returned now.
            mViewUrls.remove(imageView);
            return bitmap;
        }
        mViewUrls.put(imageView, imageUrl);
        // The thread pool lets several images load at once instead of queuing one behind another
        // on the serial executor.
        new ImageLoadTask(imageView, imageUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return null;
    }

    private static class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView view;
        private final String url;

        ImageLoadTask(ImageView view, String url) {
            this.view = view;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // filetype 1: image, cacheLocation 1: SD card, isReadCache 1: use a fresh cached file
            return (Bitmap) FileTool.getUpdatedFileCache(url, CACHE_HOURS, 1, (Activity) view.getContext(), 1, 1);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // Cached even when the view has moved on to another url, so a later request for
                // this url is served from memory.
                mImageCache.put(url, new SoftReference<Bitmap>(bitmap));
                if (TextUtils.equals(url, mViewUrls.get(view))) {
                    mViewUrls.remove(view);
                    view.setImageBitmap(bitmap);
                }
            }
        }
    }
}
