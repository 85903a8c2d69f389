/*
 * Stand-in for MobclickAgent of the Umeng analytics SDK. That SDK is served by no package
 * registry and sends what it records to its maker's servers, so this replacement only writes the
 * page visits and events the app reports to the log.
 */
package com.mobclick.android;

import java.util.Map;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /**
     * Keeps no state, unlike the SDK, which times each visit from onResume to onPause.
     */
    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.d(TAG, "event " + eventId + " " + map);
    }
}
