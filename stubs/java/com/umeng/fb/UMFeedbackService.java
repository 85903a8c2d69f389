/*
 * Stand-in for UMFeedbackService of the Umeng feedback SDK. That SDK is served by no package
 * registry and sends the feedback to its maker's servers, which cannot be reached here, so this
 * replacement only tells the user that feedback cannot be sent.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class UMFeedbackService {
    private static final String TAG = "UMFeedbackService";

    /**
     * Returns right after the toast; unlike the Umeng SDK, which opens its feedback conversation
     * screen, this starts no activity from the given context and sends nothing.
     */
    public static void openUmengFeedbackSDK(Context context) {
        Log.i(TAG, "feedback opened from " + context.getClass().getName());
        Toast.makeText(context, "意见反馈暂不可用", Toast.LENGTH_SHORT).show();
    }
}
