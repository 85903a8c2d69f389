/*
 * A main-thread Handler reposts one Runnable, and each run starts a worker thread for the check,
 * so the network request never runs on the main thread. onStartCommand clears any pending run
 * before posting a new one, so repeated starts do not stack checks, and onDestroy clears it as
 * well. START_STICKY asks the system to restart the service after it is killed.
 */
package com.vallavex.hangjia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.vallavex.hangjia.util.CommonTool;
import com.vallavex.hangjia.util.Constant;
import com.vallavex.hangjia.util.DealDataTool;

import java.util.List;

/**
 * Asks for the new-trends count of the followed baikes (by uid when logged in, else by the local
 * baike ids) at the interval stored in data/noticetime ("0" real-time, "1" a day, "7" a week,
 * "30" a month) and sends it with Constant.ACTION_BROADCASTRECEIVEE. Each start reads the interval
 * again and checks at once.
 */
public class NoticeService extends Service {

    private Handler handler = new Handler();

    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    checkNewBaikesCount();
                }
            }).start();
            // The interval is read again after every check, so a setting changed since the last
            // run applies to the next delay.
            long interval = getNoticeInterval();
            if (interval > 0) {
                handler.postDelayed(checkRunnable, interval);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(checkRunnable);
        if (getNoticeInterval() > 0) {
            handler.post(checkRunnable);
        } else {
            // Only a missing setting gives 0, since "0" maps to the real-time interval, so the
            // service stops when no interval was ever chosen.
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkRunnable);
        super.onDestroy();
    }

    private long getNoticeInterval() {
        String noticeTime = CommonTool.getGlobal("data", "noticetime", this);
        if (noticeTime == null) {
            return 0;
        }
        if ("0".equals(noticeTime)) {
            return Constant.REQUEST_NEW_ARTICLE_COUNT_TIME;
        }
        // Converts days to milliseconds: "7" gives 7 * 86,400,000 = 604,800,000. A value that is
        // not a decimal number makes parseLong throw.
        return Long.parseLong(noticeTime) * 24 * 60 * 60 * 1000;
    }

    private void checkNewBaikesCount() {
        // Left null when logged in; only a logged-out user's local baike ids are passed.
        List<Integer> lstMyFocusBaikeId = null;
        if (!CommonTool.isLogin(this)) {
            lstMyFocusBaikeId = CommonTool.getFocusBaikeIdAllListForNoLogin(this);
        }
        String json = DealDataTool.getMyFocusBaikeNewsCountJson(this, lstMyFocusBaikeId);
        // Nothing is broadcast when the reply fails checkReturnValue.
        if (CommonTool.checkReturnValue(json)) {
            Intent intent = new Intent(Constant.ACTION_BROADCASTRECEIVEE);
            intent.putExtra(Constant.BAIKE_NEWS_COUNT_KEY, DealDataTool.getMyFocusBaikeNewsCount(json));
            sendBroadcast(intent);
        }
    }

}
