/*
 * Builds the adapter off the main thread in doInBackground and hands it to the listener in
 * onPostExecute, back on the main thread. If the listener is null, the adapter is built and then
 * dropped.
 */
package com.vallavex.hangjia.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.vallavex.hangjia.adapter.IndexBaikeNewsRowAdapter;
import com.vallavex.hangjia.model.BaikeItem;
import com.vallavex.hangjia.model.MyBaikeNewsItem;

import java.util.List;

/**
 * 异步创建首页百科动态行的适配器
 */
public class CreateAdapterForIndexBaikeItemTask extends AsyncTask<Void, Void, IndexBaikeNewsRowAdapter> {
    private final Activity index;
    private final List<BaikeItem> lst;
    private final int unreadAnswerTotal;

    /**
     * Called on the main thread with the finished adapter.
     */
    public interface AdapterCreatedListener {
        void onComplete(IndexBaikeNewsRowAdapter ibnra);
    }

    private final AdapterCreatedListener listener;

    public CreateAdapterForIndexBaikeItemTask(final List<BaikeItem> lstPara, final Activity indexPara,
            final AdapterCreatedListener listenerPara, final MyBaikeNewsItem mybaike, final int unreadAnswerTotalPara) {
        lst = lstPara;
        index = indexPara;
        listener = listenerPara;
        unreadAnswerTotal = unreadAnswerTotalPara;
    }

    @Override
    protected void onPostExecute(final IndexBaikeNewsRowAdapter ibnra) {
        if (listener != null) {
            listener.onComplete(ibnra);
        }
    }

    @Override
    protected IndexBaikeNewsRowAdapter doInBackground(Void... params) {
        // The adapter constructor runs on a background thread, so it must not touch views.
        return new IndexBaikeNewsRowAdapter(index, lst, unreadAnswerTotal);
    }

}
