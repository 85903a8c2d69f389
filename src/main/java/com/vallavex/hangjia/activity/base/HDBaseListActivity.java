/*
 * Abstract base for list screens, built on the platform list activity. A subclass calls one of the
 * two setup methods to inflate its layout and store a request code. Both cast the layout's list to
 * a pull-to-refresh type, and a pull sets the refresh flag and calls the subclass's reloadUI.
 * Paging fields are static, so every subclass instance shares one copy.
 */
package com.vallavex.hangjia.activity.base;

import android.app.ListActivity;
import android.os.Bundle;

import com.vallavex.hangjia.ui.view.HDIndexPullToRefreshListView;
import com.vallavex.hangjia.ui.view.HDPullToRefreshListView;

import java.util.ArrayList;

public abstract class HDBaseListActivity extends ListActivity {

    /**
     * Static fields belong to the class, so a value set by one list screen is seen by any other.
     */
    protected static int pagePerCount = 0;     // 每页显示几条
    protected static String jsonListData = null;
    protected static int pageIndexGlobal = 0;


    protected static boolean isRefresh = true;

    public int mRequestCode = 0;
    int mLayoutId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setListView(int layoutId, int requestCode) {
        setListView(layoutId, requestCode, true);
    }

    public void setListView(int layoutId, int requestCode, boolean isPullToRefresh) {

        mLayoutId = layoutId;
        mRequestCode = requestCode;

        setContentView(mLayoutId);

        // The layout's list must be an HDPullToRefreshListView when this is true, otherwise the
        // cast throws ClassCastException.
        if (isPullToRefresh)
            ((HDPullToRefreshListView) getListView()).setOnRefreshListener(new HDPullToRefreshListView.OnRefreshListener() {
                public void onRefresh() {
                    isRefresh = true;
                    reloadUI();
                }
            });
        // Passing null clears any item click listener already on the list.
        getListView().setOnItemClickListener(null);
    }

    public void setIndexListView(int layoutId, int requestCode) {

        mLayoutId = layoutId;
        mRequestCode = requestCode;

        setContentView(mLayoutId);

        ((HDIndexPullToRefreshListView) getListView()).setOnRefreshListener(new HDIndexPullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                reloadUI();
            }
        });

        getListView().setOnItemClickListener(null);
    }


    @Override
    protected void onDestroy() {
        // Clearing the static cache here resets it for every subclass, not just this instance.
        jsonListData = null;
        setListAdapter(null);
        super.onDestroy();
    }

    protected abstract ArrayList<?> getData(int page, int size);

    protected abstract void reloadUI();

    protected abstract void onPageChanging();

}
