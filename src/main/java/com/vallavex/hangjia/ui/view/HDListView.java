/*
 * Drives the load-more footer from three inputs: whether a listener is set, stateFooter and
 * mIsLoadingMore. loadMore is the single entry for both the button and the scroll-to-end check; it
 * starts a load only when all three allow it, then sets the loading flag. updateFooter turns the
 * flags into the progress, tip and button visibility, and the flag stays set until
 * onLoadMoreComplete, so further scrolls and taps start no second load.
 */
package com.vallavex.hangjia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.welnetro.hangjia.R;

/**
 * ListView with a load-more footer. The screen sets stateFooter after each load and then calls
 * onLoadMoreComplete: 5 shows the "more" button and lets the next page load when the list is
 * scrolled to its end, 6 means there is nothing more and leaves the footer empty. The footer stays
 * empty until the first load completes, and while no OnLoadMoreListener is set.
 */
public class HDListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * 底部状态：5 载入完成，可以加载更多；6 没有更多数据
     */
    public int stateFooter = 6;

    private boolean mIsLoadingMore = false;

    private OnLoadMoreListener mOnLoadMoreListener;

    private View mFooterProgress;
    private View mFooterTip;
    private View mFooterMoreButton;

    public HDListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View footerView = LayoutInflater.from(context).inflate(R.layout.listview_common_footer, null);
        mFooterProgress = footerView.findViewById(R.id.progress_bar_loading);
        mFooterTip = footerView.findViewById(R.id.txt_loading_tip);
        mFooterMoreButton = footerView.findViewById(R.id.btn_more);
        mFooterMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        // Not selectable, so a tap on the footer never reaches the item click listener.
        addFooterView(footerView, null, false);
        updateFooter();

        // The list listens to its own scroll state for the end-of-list check; a later
        // setOnScrollListener call would replace this listener.
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
        updateFooter();
    }

    /**
     * 数据加载完成，按 stateFooter 显示底部
     */
    public void onLoadMoreComplete() {
        mIsLoadingMore = false;
        updateFooter();
    }

    private void loadMore() {
        if (mOnLoadMoreListener != null && stateFooter == 5 && !mIsLoadingMore) {
            mIsLoadingMore = true;
            updateFooter();
            mOnLoadMoreListener.onLoadMore();
        }
    }

    private void updateFooter() {
        // With a listener set, stateFooter 5 and no load running, only the button shows; while
        // loading, the progress and tip show and the button hides; with 6 or no listener and no
        // load running, all three are hidden.
        boolean canLoad = mOnLoadMoreListener != null && stateFooter == 5;
        mFooterProgress.setVisibility(mIsLoadingMore ? View.VISIBLE : View.GONE);
        mFooterTip.setVisibility(mIsLoadingMore ? View.VISIBLE : View.GONE);
        mFooterMoreButton.setVisibility(!mIsLoadingMore && canLoad ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The footer is the last row, so reaching it means the end of the list was scrolled to.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
