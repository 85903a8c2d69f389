/*
 * Shows one image full screen. The caller passes its address as the "imgURL" extra, which is
 * stored as the image view's tag and read back by a background task that loads the bitmap. A
 * progress view is shown while the task runs, and on success the image takes its place; tapping
 * the image closes the screen. A missing extra or a failed load shows an error toast and closes
 * the activity.
 */
package com.vallavex.hangjia.activity.site;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

public class SiteArticleImageShowActivity extends Activity {
    View pb;
    ImageView iv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.common_image_show);

        pb = findViewById(R.id.art_show_iv_loading_pb);
        iv = (ImageView) findViewById(R.id.art_show_iv);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	finish();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String imgURL = extras.getString("imgURL");
            if (imgURL != null) {
                // The tag carries the URL into the task, which reads it from the view instead of
                // taking it as a parameter.
                iv.setTag(imgURL);
                new ArtImageDownloadTask().execute(iv);
                return;
            }
        }

        // Reached only when there are no extras or no "imgURL"; on the normal path the early
        // return above skips it.
        CommonTool.showToastTip(this, "读取图片出错,请稍后再试!");
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        //总使用时间统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        //总使用时间统计
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the screen explicitly, then the event still goes on to the default
            // handling.
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

	public class ArtImageDownloadTask extends AsyncTask<ImageView, Void, Bitmap> {
	    /**
	     * view data related
	     */
	    private ImageView view;
	
	    public ArtImageDownloadTask() {
	    }
	
	    /* (non-Javadoc)
	     * @see android.os.AsyncTask#doInBackground(Params[])
	     */
	    @Override
	    protected Bitmap doInBackground(ImageView... views) {
	        // Called first so that onProgressUpdate shows the progress view and hides the image on
	        // the UI thread before the slow load starts.
	        publishProgress();
	
	        this.view = views[0];
	
	        Bitmap mBitmap = null;
	        Activity a = (Activity) view.getContext();
	        if (view.getTag() != null) {
	            String imgURL = (String) view.getTag();
	            // A null bitmap from here counts as a failed load in onPostExecute, which then
	            // toasts and closes the screen.
	            mBitmap = CommonTool.getBitmapFromUrl(imgURL, a);
	        }
	        return mBitmap;
	    }
	
	
	    /* (non-Javadoc)
	     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	     */
	    @Override
	    protected void onPostExecute(Bitmap result) {
	    	pb.setVisibility(View.GONE);
	
	        if (result != null) {
	            view.setImageBitmap(result);
	            iv.setVisibility(View.VISIBLE);
	        } else {
	        	CommonTool.showToastTip(SiteArticleImageShowActivity.this, "读取图片出错,请稍后再试!");
	        	finish();
	        }
	        
	        // Drops the task's reference to the view once the result has been applied.
	        view = null;
	    }
	
	    /* (non-Javadoc)
	     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	     */
	    @Override
	    protected void onProgressUpdate(Void... values) {
	    	pb.setVisibility(View.VISIBLE);
	    	iv.setVisibility(View.GONE);
	    }
	}
}
