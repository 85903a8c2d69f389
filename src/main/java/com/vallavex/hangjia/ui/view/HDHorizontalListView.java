/*
 * Lays every adapter item out left to right, shifted by one scroll offset that drags, flings and
 * layout keep between 0 and mMaxOffsetX. A data change only sets a flag; the next measure or
 * layout rebuilds the children from the adapter, and positionChildren places them. Touches go to
 * the children and to a GestureDetector, whose callbacks move the offset, start a Scroller fling
 * that computeScroll follows, or turn a tap into performItemClick.
 */
package com.vallavex.hangjia.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.welnetro.hangjia.R;

/**
 * A row of adapter items side by side that scrolls sideways by dragging and flinging; a tap on an
 * item goes to the OnItemClickListener. The rows hold a few items, so every item gets its view.
 * leftMarginRatio (a fraction of the width) is the space left before the first item.
 */
public class HDHorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Read once from the leftMarginRatio attribute, default 0; positionChildren multiplies it by
     * the view width, so 0.1 on a 720-pixel row leaves 72 pixels.
     */
    private float mLeftMarginRatio;
    // How far the row is scrolled to the left, from 0 to mMaxOffsetX.
    private int mOffsetX = 0;
    private int mMaxOffsetX = 0;
    /**
     * Set by setAdapter and the data observer and cleared by fillChildren, so the children are
     * rebuilt once per change, however many measure and layout passes follow.
     */
    private boolean mDataChanged = false;
    private Scroller mScroller;
    private GestureDetector mGesture;

    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set also returns the row to its start; a plain change keeps the
            // offset, which positionChildren clamps to the new width.
            mOffsetX = 0;
            mDataChanged = true;
            requestLayout();
        }
    };

    public HDHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HDHorizontalListView);
        mLeftMarginRatio = a.getFloat(R.styleable.HDHorizontalListView_leftMarginRatio, 0f);
        a.recycle();
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, mOnGesture);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mOffsetX = 0;
        mScroller.forceFinished(true);
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // The row has no selection.
        return null;
    }

    @Override
    public void setSelection(int position) {
        // The row has no selection.
    }

    /**
     * Builds the item views again after a new adapter or a data change, reusing the old view of
     * each position.
     */
    private void fillChildren() {
        if (!mDataChanged) {
            return;
        }
        mDataChanged = false;
        // The old children are kept so getView can reuse the view that held the same position;
        // when there are more items than before, the extra positions get null and the adapter must
        // create a view.
        int oldCount = getChildCount();
        View[] oldViews = new View[oldCount];
        for (int i = 0; i < oldCount; i++) {
            oldViews[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = mAdapter.getView(i, i < oldCount ? oldViews[i] : null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        fillChildren();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childHeightSpec;
        if (heightMode == MeasureSpec.EXACTLY) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // A fixed pixel width is measured exactly, while wrap or match width is measured at
            // most the row's width; MATCH_PARENT is negative, so it takes the AT_MOST branch.
            int childWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            child.measure(childWidthSpec, childHeightSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            int wanted = maxChildHeight + getPaddingTop() + getPaddingBottom();
            // Without an exact height the row takes its tallest child plus padding, capped by an
            // AT_MOST limit, e.g. children of 80 and 120 with 10 padding top and bottom give 140.
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fillChildren();
        positionChildren();
    }

    private void positionChildren() {
        int leftMargin = (int) (getWidth() * mLeftMarginRatio);
        int totalWidth = leftMargin;
        for (int i = 0; i < getChildCount(); i++) {
            totalWidth += getChildAt(i).getMeasuredWidth();
        }
        // The farthest scroll is the content width beyond the inner width: a margin of 72 plus
        // three items of 300 makes 972, which in a 720 row with no padding gives 252. Content that
        // fits gives 0, so it cannot scroll.
        mMaxOffsetX = Math.max(0, totalWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
        mOffsetX = Math.max(0, Math.min(mOffsetX, mMaxOffsetX));

        int x = getPaddingLeft() + leftMargin - mOffsetX;
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mOffsetX = mScroller.getCurrX();
            positionChildren();
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first; the gesture detector sees every event too, even one a
        // child consumed, so a drag that starts on a clickable item still scrolls.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }

    private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // A touch down stops a fling where it is; returning true lets the detector receive the
            // rest of the gesture.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                // Keeps the list this row sits in from taking a sideways drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // distanceX is the previous x minus the current x, so dragging left gives a positive
            // value and reveals items further right; positionChildren clamps the sum.
            mOffsetX += (int) distanceX;
            positionChildren();
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The velocity is negated because the offset grows as the content moves left; the
            // fling is bounded to 0..mMaxOffsetX on x and fixed at 0 on y.
            mScroller.fling(mOffsetX, 0, (int) -velocityX, 0, 0, mMaxOffsetX, 0, 0);
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Rect rect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.getHitRect(rect);
                // Hit rects are in this view's coordinates, the same as the event's, so the first
                // child under the tap gets the click with its adapter position and id.
                if (rect.contains((int) e.getX(), (int) e.getY())) {
                    performItemClick(child, i, mAdapter.getItemId(i));
                    return true;
                }
            }
            return false;
        }
    };
}
