/*
 * Robolectric tests for AdMob banners, interstitials and rewarded video, driven through
 * CommonFunction, with callbacks recorded in NativeSide.calls. setUp resets NativeSide, keeps the
 * ActivityController so tests can pause, stop and restart the activity, and calls initAdmob. Loads
 * complete once the main looper idles, so idleFor(0) finishes them, and longer idleFor calls run
 * show and cool-down timers. The session checks show that stopping the activity while an ad is up
 * leaves getAppSession true, while a stop after the ad closes ends it.
 */
package com.galridex.secretlove3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galridex.gameengine.CommonFunction;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** Jobs 7 to 9: AdMob banners, interstitials and rewarded video through CommonFunction. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeSide.class)
public class AdmobTest {

    private ActivityController<AppActivity> controller;
    private CommonFunction cf;

    @Before
    public void setUp() throws Exception {
        NativeSide.newProcess();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        cf = CommonFunction.getInstance();
        cf.initAdmob("app-1");
    }

    private static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void bannerIsPlacedAndScaledAndShownAndHiddenByIndex() {
        // Reference layout 640 x 1136 on a 1080 x 1920 screen: the width rules (1920 / 1080 >= 1.5).
        cf.createAdmobBanner(3, "unit-1", 320, 50, 320, 50, 640, 1136, 1080, 1920, false);
        // Runs the load so the banner view and its slot exist.
        idleFor(0);
        ViewGroup layer = (ViewGroup) ((ViewGroup) Cocos2dxGLSurfaceView.getInstance().getParent()).getChildAt(1);
        ViewGroup slot = (ViewGroup) layer.getChildAt(0);
        View ad = slot.getChildAt(0);
        assertEquals(1080, ad.getLayoutParams().width);
        // The scale 1080 / 320 = 3.375 turns the 320 x 50 unit into 1080 x 168.75, and the height
        // is kept as 168 in the layout params.
        assertEquals(168, ad.getLayoutParams().height);
        assertEquals(3.375f, ad.getScaleX(), 0.001f);
        assertEquals(0f, slot.getX(), 0.01f);
        // y = 1920 - 168 / 2 - 50 / 1136 * 1920 ≈ 1751.5, which is the screen height less half the
        // banner height less the 50 design offset scaled by 1920 / 1136.
        assertEquals(1920 - 84 - 50f / 1136 * 1920, slot.getY(), 0.01f);
        // Loaded but not asked for: it stays hidden.
        assertEquals(View.INVISIBLE, slot.getVisibility());

        cf.showAdmobBanner(2);
        // Show and hide act only on the banner created under that index, and index 2 has none.
        assertEquals(View.INVISIBLE, slot.getVisibility());
        cf.showAdmobBanner(3);
        assertEquals(View.VISIBLE, slot.getVisibility());
        cf.hideAdmobBanner(3);
        assertEquals(View.INVISIBLE, slot.getVisibility());
    }

    @Test
    public void interstitialShowsOnceAndAgainAfterTheCoolDown() {
        cf.createAdmobInterstitial("unit-2", true);
        idleFor(0);
        assertTrue(cf.isAdmobInterstitialReady("unit-2"));
        assertFalse(cf.isAdmobInterstitialReady("unit-9"));

        cf.showAdmobInterstitial("unit-2", true);
        idleFor(0);
        // Stopping while the interstitial is up does not end the session.
        controller.pause().stop();
        assertTrue(cf.getAppSession());
        idleFor(1);
        // After closing, the interstitial loads again, which adds the second
        // onAdsInterstitialReady.
        assertEquals(List.of("onAdsInterstitialReady", "onAdsInterstitialStarted", "onAdsInterstitialReward",
                "onAdsInterstitialClosed", "onAdsInterstitialReady"), NativeSide.calls);

        // Within the cool-down a plain show does nothing.
        NativeSide.calls.clear();
        cf.showAdmobInterstitial("unit-2", false);
        idleFor(1);
        assertEquals(List.of(), NativeSide.calls);
        // Nine more seconds, about ten since the close, end the cool-down.
        idleFor(9);
        cf.showAdmobInterstitial("unit-2", false);
        idleFor(1);
        assertEquals(List.of("onAdsInterstitialStarted", "onAdsInterstitialClosed"), NativeSide.calls);
    }

    @Test
    public void interstitialShownBeforeItLoadsFailsOnlyWhenARewardIsAsked() {
        cf.createAdmobInterstitial("unit-2", false);
        // The looper has not idled, so the interstitial is not loaded yet, and a show without a
        // reward is dropped silently.
        cf.showAdmobInterstitial("unit-2", false);
        assertEquals(List.of(), NativeSide.calls);
        cf.showAdmobInterstitial("unit-2", true);
        // A show that asks for a reward reports onAdsInterstitialFailed instead.
        assertEquals(List.of("onAdsInterstitialFailed"), NativeSide.calls);
    }

    @Test
    public void rewardedVideoRewardsAndLocksTheSessionWhileUp() {
        cf.createAdmobVideo("unit-3");
        cf.showAdmobVideo();
        // Shown before the looper idles, the video is not loaded and fails at once.
        assertEquals(List.of("onAdsVideoFailed"), NativeSide.calls);
        idleFor(0);
        assertTrue(cf.isAdmobVideoReady());

        NativeSide.calls.clear();
        cf.showAdmobVideo();
        idleFor(0);
        controller.pause().stop();
        assertTrue(cf.getAppSession());
        idleFor(1);
        assertEquals(List.of("onAdsVideoStarted", "onAdsVideoReward", "onAdsVideoClosed", "onAdsVideoReady"),
                NativeSide.calls);
        controller.restart().resume().pause().stop();
        // Once the video has closed, a new stop ends the session again.
        assertFalse(cf.getAppSession());
    }

    @Test
    public void engineThreadReleasesALoadedRewardedVideo() throws Exception {
        cf.createAdmobVideo("unit-3");
        idleFor(0);
        // onDestroy runs on a separate thread, and the looper is idled after that thread ends
        // before readiness is checked.
        Thread engine = new Thread(cf::onDestroy);
        engine.start();
        engine.join();
        idleFor(0);
        assertFalse(cf.isAdmobVideoReady());
    }
}
