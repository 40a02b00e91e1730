package com.evtatro.android_independent_video_sdk.manager;

public class VideoSdkManager {
    private static VideoSdkManager instance;

    public static synchronized VideoSdkManager getInstance() {
        if (instance == null) {
            instance = new VideoSdkManager();
        }
        return instance;
    }

    // Drops what the SDK holds for the screen; the next getInstance starts afresh.
    public synchronized void release() {
        instance = null;
    }
}
