/*
 * Hosts a two-page pager with a video fragment at index 0 and a browser fragment at index 1, and
 * builds its view tree in code rather than from a layout resource. onCreate builds the layout
 * first, because initPages hands the adapter to the pager that createLayout creates. The show
 * methods switch pages by index. The back key is held on the video page and given to the browser's
 * history on the other page. Finishing the activity releases the shared video manager.
 */
package com.evtatro.android_independent_video_sdk.view;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evtatro.android_independent_video_sdk.custom_view.PagerView;
import com.evtatro.android_independent_video_sdk.log.DebugLog;
import com.evtatro.android_independent_video_sdk.log.ErrorLog;
import com.evtatro.android_independent_video_sdk.manager.VideoSdkManager;

import java.util.ArrayList;
import java.util.List;

public class DvxVideoActivity extends FragmentActivity {
    private PagerView viewPager;
    private VideoFragment videoFragment;
    private BrowserFragment browserFragment;
    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createLayout());
        initPages();
    }

    //显示视频界面
    public void showVideoView() {
        // Checks the pager's child view count, not the adapter's page count, before moving to page
        // 0; with no child views it only logs an error.
        if (viewPager.getChildCount() > 0) {
            viewPager.setCurrentItem(0);
        } else {
            ErrorLog.error("showVideoView:error");
        }
    }

    //显示浏览器界面
    public void showBrowserView() {
        // Needs at least two child views in the pager before it moves to page 1, the browser page;
        // otherwise it only logs an error.
        if (viewPager.getChildCount() > 1) {
            viewPager.setCurrentItem(1);
        } else {
            ErrorLog.error("showBrowserView:error");
        }
    }

    private void initPages() {
        videoFragment = new VideoFragment();
        browserFragment = new BrowserFragment();
        // The list order fixes the page indices: the video fragment is page 0 and the browser is
        // page 1. The show methods and onKeyDown rely on this order.
        fragments = new ArrayList<>();
        fragments.add(videoFragment);
        fragments.add(browserFragment);
        PageAdapter adapter = new PageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns a full-size frame holding a full-size pager. The pager is kept in a field for
     * initPages and the page methods.
     */
    private View createLayout() {
        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.parseColor("#00000000"));
        layout.setId(Integer.parseInt("111011"));
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        viewPager = new PagerView(this);
        viewPager.setId(Integer.parseInt("111012"));
        layout.addView(viewPager, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        return layout;
    }

    @Override
    public void finish() {
        // The shared video manager is released on every call to finish, before the superclass
        // finishes the activity.
        VideoSdkManager.getInstance().release();
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        DebugLog.debug("onKeyDown" + videoFragment.isVisible() + ":"+browserFragment.isVisible());

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the video page the back key is consumed and does nothing, so back never leaves
            // the activity from that page.
            if (viewPager.getCurrentItem() == 0) {
                return true;
            } else {
                // On any other page the browser steps back if it can; only when it has no page
                // to go back to is the key passed to the superclass.
                if (browserFragment.goBack()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Serves pages straight from the activity's fragments list, so the page count is that list's
     * size, which is two once initPages has run.
     */
    private class PageAdapter extends FragmentPagerAdapter {


        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
        }
    }
}
