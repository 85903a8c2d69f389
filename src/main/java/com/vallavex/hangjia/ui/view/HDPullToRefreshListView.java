/*
 * Turns finger drags at the top of the list into a four-state header. onTouchEvent records a start
 * Y once the first row is visible, maps the drag to mState and to the header's top padding, and on
 * release fires the refresh listener. changeHeaderViewByState is the one place that turns mState
 * into arrow, progress, tip text and, for REFRESHING and DONE, padding. mState is shared between
 * the touch path and the screen's calls to showHeadViewProgress and onRefreshComplete, so a
 * refresh stays shown until the screen ends it.
 */
package com.vallavex.hangjia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetro.hangjia.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * HDListView with a pull-to-refresh header. Pulling the list down from its top past the header
 * height and letting go calls the OnRefreshListener; the header then shows its progress until the
 * screen calls onRefreshComplete. showHeadViewProgress shows that progress for a refresh started
 * by the screen itself.
 */
public class HDPullToRefreshListView extends HDListView {

    /**
     * Called once per release that had reached RELEASE_TO_REFRESH; while mState stays REFRESHING,
     * drags change nothing, so onRefreshComplete must be called before the next pull can work.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * The load-more listener under this list's name; HDListView.setOnLoadMoreListener takes it.
     */
    public interface OnLoadMoreListener extends HDListView.OnLoadMoreListener {
    }

    /**
     * Gets every scroll state after HDListView has handled it.
     */
    public interface OnScrollStateChangedListener {
        void OnScrollStateChanged(int scrollState);
    }

    // 下拉距离与头部移动距离的比例
    private static final int RATIO = 3;

    /**
     * Values of mState; DONE is the resting state, with the header hidden above the first row.
     */
    private static final int PULL_TO_REFRESH = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;

    private View mHeadView;
    private ImageView mArrowImageView;
    private View mProgressBar;
    private TextView mTipsTextView;
    private TextView mLastUpdatedTextView;
    /**
     * Natural header height, measured once. Its negative as top padding hides the header, and a
     * divided drag of at least this many pixels arms the refresh.
     */
    private int mHeadContentHeight;

    private int mState = DONE;
    /**
     * True while the current gesture is being tracked from a point where row 0 was visible; only
     * then do moves change the header. Cleared on up or cancel.
     */
    private boolean mIsRecored = false;
    /**
     * Raw Y where tracking began; the drag is measured from here.
     */
    private int mStartY;

    private OnRefreshListener mOnRefreshListener;
    private OnScrollStateChangedListener mOnScrollStateChangedListener;

    public HDPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mHeadView = LayoutInflater.from(context).inflate(R.layout.hdpull_to_refresh_header, null);
        mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
        mProgressBar = mHeadView.findViewById(R.id.head_progressBar);
        mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
        mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);

        // Measured unconstrained because the header is not laid out yet; without this
        // getMeasuredHeight would give 0 and the header could never be hidden.
        mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeadContentHeight = mHeadView.getMeasuredHeight();
        // Added as not selectable, so the header row takes no item clicks.
        addHeaderView(mHeadView, null, false);
        // mState starts as DONE, so this sets padding to -mHeadContentHeight and the list opens
        // with the header hidden.
        changeHeaderViewByState();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        mOnScrollStateChangedListener = listener;
    }

    /**
     * 显示头部刷新进度
     */
    public void showHeadViewProgress() {
        mState = REFRESHING;
        changeHeaderViewByState();
        // Scrolls to the header row so the progress is seen even when the list was scrolled down.
        setSelection(0);
    }

    /**
     * 刷新完成，收起头部
     */
    public void onRefreshComplete() {
        mState = DONE;
        // Formatted with the device's default locale and time zone; the header collapses only
        // after the text is set.
        mLastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        changeHeaderViewByState();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (mOnScrollStateChangedListener != null) {
            mOnScrollStateChangedListener.OnScrollStateChanged(scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no refresh listener the header never leaves DONE and the list behaves as a plain
        // HDListView.
        if (mOnRefreshListener != null) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down further down the list is not tracked; the move case can still start
                // tracking once scrolling brings row 0 into view.
                if (getFirstVisiblePosition() == 0) {
                    mIsRecored = true;
                    mStartY = (int) event.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int tempY = (int) event.getY();
                if (!mIsRecored && getFirstVisiblePosition() == 0) {
                    mIsRecored = true;
                    mStartY = tempY;
                }
                if (mIsRecored && mState != REFRESHING) {
                    // Example with a 60 px header: a 150 px drag gives offset 50, PULL_TO_REFRESH
                    // and padding -10; a 210 px drag gives 70, RELEASE_TO_REFRESH and padding +10.
                    int offset = (tempY - mStartY) / RATIO;
                    if (offset > 0) {
                        mState = offset >= mHeadContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                        changeHeaderViewByState();
                        // Set after changeHeaderViewByState because the pulling states leave
                        // padding alone; the header shows offset pixels of itself.
                        mHeadView.setPadding(0, offset - mHeadContentHeight, 0, 0);
                    } else if (mState != DONE) {
                        mState = DONE;
                        changeHeaderViewByState();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel never refreshes, even when armed; it only collapses the header.
                if (mState == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
                    mState = REFRESHING;
                    changeHeaderViewByState();
                    // Runs on the UI thread inside this touch event, after the header already
                    // shows progress.
                    mOnRefreshListener.onRefresh();
                } else if (mState != REFRESHING) {
                    mState = DONE;
                    changeHeaderViewByState();
                }
                mIsRecored = false;
                break;
            }
        }
        // The event always reaches the list's own handling, so the list keeps scrolling during a
        // pull.
        return super.onTouchEvent(event);
    }

    /**
     * Only REFRESHING and DONE set padding; in the pulling states onTouchEvent sets it right after
     * this call.
     */
    private void changeHeaderViewByState() {
        switch (mState) {
        case PULL_TO_REFRESH:
        case RELEASE_TO_REFRESH:
            mArrowImageView.setVisibility(View.VISIBLE);
            // The arrow turns up once letting go would refresh.
            mArrowImageView.setRotation(mState == RELEASE_TO_REFRESH ? 180 : 0);
            mProgressBar.setVisibility(View.GONE);
            mTipsTextView.setText(mState == RELEASE_TO_REFRESH ? "松开即可刷新" : "下拉可以刷新");
            break;
        case REFRESHING:
            // Zero padding holds the header at its natural height while loading, whatever the pull
            // distance was.
            mHeadView.setPadding(0, 0, 0, 0);
            mArrowImageView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mTipsTextView.setText("正在刷新...");
            break;
        case DONE:
            mHeadView.setPadding(0, -mHeadContentHeight, 0, 0);
            mArrowImageView.setVisibility(View.VISIBLE);
            mArrowImageView.setRotation(0);
            mProgressBar.setVisibility(View.GONE);
            mTipsTextView.setText("下拉可以刷新");
            break;
        }
    }
}
