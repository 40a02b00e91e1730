package com.evtatro.android_independent_video_sdk.custom_view;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The pager of the video screen's pages.
 */
public class PagerView extends ViewPager {

    public PagerView(Context context) {
        super(context);
    }
}
