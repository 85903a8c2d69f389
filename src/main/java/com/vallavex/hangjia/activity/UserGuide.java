package com.vallavex.hangjia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.vallavex.hangjia.util.Constant;
import com.welnetro.hangjia.R;
import com.mobclick.android.MobclickAgent;

/**
 * The guide pages, turned by a sideways fling, with a dot for each page. The start button on
 * the last page and the close image end it: opened by the launcher (fromWhere=LoadImage) it goes
 * on to the main tabs, opened from More it just closes.
 */
public class UserGuide extends Activity {

    private ViewFlipper mScrollLayout;
    private LinearLayout mPageControl;
    private GestureDetector mGestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_guide);

        mScrollLayout = (ViewFlipper) findViewById(R.id.ScrollLayoutTest);
        mPageControl = (LinearLayout) findViewById(R.id.pageControl);
        for (int i = 0; i < mScrollLayout.getChildCount(); i++) {
            mPageControl.addView(new ImageView(this));
        }
        changePointView();

        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int page = mScrollLayout.getDisplayedChild();
                if (velocityX < 0 && page < mScrollLayout.getChildCount() - 1) {
                    mScrollLayout.setDisplayedChild(page + 1);
                } else if (velocityX > 0 && page > 0) {
                    mScrollLayout.setDisplayedChild(page - 1);
                }
                changePointView();
                return true;
            }
        });
        mScrollLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });

        View.OnClickListener endListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endGuide();
            }
        };
        findViewById(R.id.startBtn).setOnClickListener(endListener);
        findViewById(R.id.imgUserGuideClose).setOnClickListener(endListener);
    }

    private void changePointView() {
        int cur = mScrollLayout.getDisplayedChild();
        for (int i = 0; i < mPageControl.getChildCount(); i++) {
            mPageControl.getChildAt(i).setBackgroundResource(i == cur ? R.drawable.feature_point_cur : R.drawable.feature_point);
        }
    }

    private void endGuide() {
        if (TextUtils.equals(Constant.FROM_WHERE_TO_GUIDE_VALUE, getIntent().getStringExtra(Constant.FROM_WHERE_TO_GUIDE_KEY))) {
            Intent intent = new Intent();
            intent.setClass(this, IndexTabActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
