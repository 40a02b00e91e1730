/*
 * Writes debug messages to the Android log under the VideoSdk tag.
 */
package com.evtatro.android_independent_video_sdk.log;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "VideoSdk";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
