/*
 * Forwards warnings to android.util.Log.w with the given tag and message.
 */
package com.vallavex.hangjia.tools;

import android.util.Log;

/**
 * Log output of the tools package.
 */
public class AppLog {
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
