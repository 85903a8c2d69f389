/*
 * Adds nothing to HDPullToRefreshListView but a nested OnRefreshListener that extends the
 * parent's, so an implementation of it can be passed to the inherited setter.
 */
package com.vallavex.hangjia.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh list of the index screen.
 */
public class HDIndexPullToRefreshListView extends HDPullToRefreshListView {

    /**
     * The refresh listener under this list's name; HDPullToRefreshListView.setOnRefreshListener
     * takes it.
     */
    public interface OnRefreshListener extends HDPullToRefreshListView.OnRefreshListener {
    }

    public HDIndexPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
