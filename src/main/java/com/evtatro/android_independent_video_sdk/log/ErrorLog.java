/*
 * Writes error messages to the Android log under the VideoSdk tag.
 */
package com.evtatro.android_independent_video_sdk.log;

import android.util.Log;

public class ErrorLog {
    private static final String TAG = "VideoSdk";

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
