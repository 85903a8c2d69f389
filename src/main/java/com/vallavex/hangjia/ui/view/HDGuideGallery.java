/*
 * Gallery that advances its selection from a repeating Runnable posted on the view every
 * SLIDE_INTERVAL ms. startAutoSlide arms it; a touch down or detaching from the window cancels it.
 * isAutoSlideMode mirrors whether the Runnable is armed.
 */
package com.vallavex.hangjia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery of the index guide pictures that moves on to the next picture every few seconds once
 * startAutoSlide is called, starting over after the last one. A touch stops the slide show until
 * startAutoSlide is called again.
 */
public class HDGuideGallery extends Gallery {

    private static final long SLIDE_INTERVAL = 5000;

    public boolean isAutoSlideMode = false;

    private final Runnable mSlideRunnable = new Runnable() {
        @Override
        public void run() {
            int count = getCount();
            if (count > 1) {
                // Wraps to 0 after the last item, e.g. with 4 items position 3 goes to 0; a
                // gallery with 0 or 1 items keeps rescheduling without moving.
                setSelection((getSelectedItemPosition() + 1) % count);
            }
            postDelayed(this, SLIDE_INTERVAL);
        }
    };

    public HDGuideGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoSlide() {
        // Removing first keeps repeated calls from stacking several runnables.
        removeCallbacks(mSlideRunnable);
        isAutoSlideMode = true;
        postDelayed(mSlideRunnable, SLIDE_INTERVAL);
    }

    private void stopAutoSlide() {
        removeCallbacks(mSlideRunnable);
        isAutoSlideMode = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            stopAutoSlide();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoSlide();
        super.onDetachedFromWindow();
    }
}
