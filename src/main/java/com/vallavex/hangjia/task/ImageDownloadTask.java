package com.vallavex.hangjia.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.vallavex.hangjia.util.CommonTool;

/**
 * Downloads the image whose url is the view's tag and shows it in that view.
 */
public class ImageDownloadTask extends AsyncTask<ImageView, Void, Bitmap> {
    /**
     * view data related
     */
    private ImageView view;

    public ImageDownloadTask() {
    }

    @Override
    protected Bitmap doInBackground(ImageView... views) {
        this.view = views[0];

        Bitmap mBitmap = null;
        Activity a = (Activity) view.getContext();
        if (view.getTag() != null) {
            String imgURL = (String) view.getTag();
            mBitmap = CommonTool.getBitmapFromUrl(imgURL, a);
        }
        return mBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (result != null) {
            view.setImageBitmap(result);
        }
    }
}
