/*
 * Robolectric tests for the video activity's two-page ViewPager: a VideoView page that plays the
 * intent's data URI and a WebView page. setUp builds and lays out the activity with a file URI,
 * idles the main looper and finds the pager by its view id. page() then picks a page by view type.
 * The tests switch pages with showVideoView and showBrowserView, send back presses as down/up
 * pairs, and check whether the activity is finishing.
 */
package com.evtatro.android_independent_video_sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.evtatro.android_independent_video_sdk.manager.VideoSdkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DvxVideoActivityTest {
    private DvxVideoActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DvxVideoActivity.class)
                .setData(Uri.parse("file:///sdcard/ad.mp4"));
        activity = Robolectric.buildActivity(DvxVideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        pager = activity.findViewById(111012);
    }

    /**
     * Searches the pager's children by type rather than index, so the tests do not depend on child
     * order; a missing type fails the test.
     */
    private <T extends View> T page(Class<T> type) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) {
                return type.cast(pager.getChildAt(i));
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private void pressBack() {
        // Both halves of a key press are dispatched, as a real press would deliver them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void opensOnVideoPageWithBothPagesAndSwitchesBetweenThem() {
        assertEquals(0, pager.getCurrentItem());
        // Once laid out, both pages are children of the pager and the video page is current.
        assertEquals(2, pager.getChildCount());
        assertEquals("file:///sdcard/ad.mp4", shadowOf(page(VideoView.class)).getVideoURIString());
        // Only checks that a WebView page exists; page() throws if it does not.
        page(WebView.class);

        activity.showBrowserView();
        assertEquals(1, pager.getCurrentItem());
        activity.showVideoView();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void showBrowserViewBeforeThePagesAreLaidOutLogsItsOwnError() {
        // Only created, never started or resumed, so the pages are not in place yet.
        DvxVideoActivity fresh = Robolectric.buildActivity(DvxVideoActivity.class).create().get();
        fresh.showBrowserView();
        ViewPager freshPager = fresh.findViewById(111012);
        assertEquals(0, freshPager.getCurrentItem());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("VideoSdk");
        // The pager stays on page 0, and showBrowserView logs its error under the VideoSdk tag.
        assertEquals("showBrowserView:error", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void backOnVideoPageIsConsumed() {
        // Back on the video page neither finishes the activity nor changes the page.
        pressBack();
        assertFalse(activity.isFinishing());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void backOnBrowserPageStepsBackThenLeaves() {
        activity.showBrowserView();
        WebView web = page(WebView.class);
        // Two history entries give the WebView one step to go back.
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/landing");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/landing/more");

        pressBack();
        // The first back calls goBack once and keeps the activity open.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        pressBack();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // The WebView is now on its first entry, so this back finishes the activity without
        // another goBack.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishReleasesVideoSdkManager() {
        VideoSdkManager held = VideoSdkManager.getInstance();
        activity.finish();
        // finish replaces the VideoSdkManager singleton, so getInstance returns a different object
        // afterwards.
        assertNotSame(held, VideoSdkManager.getInstance());
    }
}
