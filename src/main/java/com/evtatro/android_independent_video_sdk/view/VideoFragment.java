/*
 * Builds a VideoView in code and plays the hosting activity's intent data URI as soon as the view
 * is created.
 */
package com.evtatro.android_independent_video_sdk.view;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * The video page: plays the video that the screen's intent names as its data.
 */
public class VideoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VideoView videoView = new VideoView(getActivity());
        // The URI comes from the activity's intent, not from fragment arguments. With no data, the
        // view is returned empty and idle.
        Uri video = getActivity().getIntent().getData();
        if (video != null) {
            videoView.setVideoURI(video);
            videoView.start();
        }
        return videoView;
    }
}
