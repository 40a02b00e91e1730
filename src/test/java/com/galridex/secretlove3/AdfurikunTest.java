/*
 * Robolectric tests for Adfurikun interstitial, rewarded video and native video ads, driven
 * through the CommonFunction singleton. The callbacks the game would receive are recorded in
 * NativeSide.calls. setUp starts AdServer, resets NativeSide, builds AppActivity and calls
 * initAdfurikun; tearDown stops the server and turns GlossomAds.refuseRewards back off. Loading
 * depends on AdServer answering in real time, so waitFor keeps advancing the main looper and
 * sleeping until a condition holds. idleFor moves looper time ahead to let shows finish and
 * cool-downs run out.
 */
package com.galridex.secretlove3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galridex.gameengine.CommonFunction;
import com.glossomads.GlossomAds;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdView;

import standin.AdServer;
import standin.AdfurikunDelivery;

/** Jobs 16 to 18: Adfurikun interstitial, rewarded video and native video through CommonFunction. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeSide.class)
public class AdfurikunTest {

    private CommonFunction cf;

    @Before
    public void setUp() throws Exception {
        AdServer.start();
        // Starts NativeSide afresh, so calls begins empty for this test.
        NativeSide.newProcess();
        Robolectric.buildActivity(AppActivity.class).setup();
        cf = CommonFunction.getInstance();
        cf.initAdfurikun();
    }

    @After
    public void tearDown() {
        GlossomAds.refuseRewards = false;
        AdServer.stop();
    }

    private static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper on while the stand-in server answers. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The ten-second limit is wall-clock time; each pass advances the looper by 100 ms of
        // virtual time, then sleeps 10 ms of real time so the server can answer.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** An app id for which the stand-in server weights Glossom (6998), which refuses rewards on demand, first. */
    private static String glossomFirstAppId() {
        // Tries app0, app1 and so on until the first code weighs more than the second; the loop
        // has no bound and ends only when such an id exists.
        for (int i = 0; ; i++) {
            String id = "app" + i;
            if (AdfurikunDelivery.weighting(id, "6998") > AdfurikunDelivery.weighting(id, "6008")) return id;
        }
    }

    @Test
    public void interstitialRewardsOnCloseAndRefusesAShowInTheCoolDown() throws Exception {
        cf.createAdfurikunInterstitial("app1", true);
        waitFor(() -> NativeSide.calls.contains("onAdsInterstitialReady"));
        assertTrue(cf.isAdfurikunInterstitialReady("app1"));
        // Readiness is tracked per app id, so an id that was never created is not ready.
        assertFalse(cf.isAdfurikunInterstitialReady("app2"));

        cf.showAdfurikunInterstitial("app1", true);
        idleFor(1);
        // Only the first four calls are compared, because the ad is prepared again after it closes
        // and that can add more calls.
        assertEquals(List.of("onAdsInterstitialReady", "onAdsInterstitialStarted", "onAdsInterstitialReward",
                "onAdsInterstitialClosed"), NativeSide.calls.subList(0, 4));
        waitFor(() -> cf.isAdfurikunInterstitialReady("app1"));

        // Prepared again, but refused until ten seconds after the close; a refusal does not end it.
        NativeSide.calls.clear();
        cf.showAdfurikunInterstitial("app1", true);
        cf.showAdfurikunInterstitial("app1", true);
        // Ten seconds of looper time end the cool-down.
        idleFor(10);
        // With false, the show runs without a reward callback.
        cf.showAdfurikunInterstitial("app1", false);
        idleFor(1);
        assertEquals(List.of("onAdsInterstitialFailed", "onAdsInterstitialFailed", "onAdsInterstitialStarted",
                "onAdsInterstitialClosed"), NativeSide.calls);
    }

    @Test
    public void videoRewardsOnlyAFinishedPlay() throws Exception {
        // This id puts the network that honours refuseRewards first, so the refusal below applies
        // to the ad actually shown.
        String appId = glossomFirstAppId();
        cf.createAdfurikunVideo(appId);
        waitFor(() -> NativeSide.calls.contains("onAdsVideoReady"));
        assertTrue(cf.isAdfurikunVideoReady());

        cf.showAdfurikunVideo();
        idleFor(1);
        assertEquals(List.of("onAdsVideoReady", "onAdsVideoStarted", "onAdsVideoReward", "onAdsVideoClosed"),
                NativeSide.calls.subList(0, 4));

        waitFor(() -> cf.isAdfurikunVideoReady());
        NativeSide.calls.clear();
        GlossomAds.refuseRewards = true;
        cf.showAdfurikunVideo();
        idleFor(1);
        // With rewards refused, the play reports onAdsVideoFailed between started and closed
        // instead of a reward.
        assertEquals(List.of("onAdsVideoStarted", "onAdsVideoFailed", "onAdsVideoClosed"), NativeSide.calls.subList(0, 3));
    }

    @Test
    public void nativeVideoIsShownAndHiddenInTheAdLayer() throws Exception {
        // Before one is made, show only logs.
        cf.showAdfurikunNativeVideo();
        cf.createAdfurikunNativeVideo("native-app", 320, 568, 320, 180, 640, 1136, 1080, 1920);
        // The ad layer is the second child of the GL surface view's parent; the ad container is
        // the layer's first child, and the ad view is the container's first child.
        ViewGroup layer = (ViewGroup) ((ViewGroup) Cocos2dxGLSurfaceView.getInstance().getParent()).getChildAt(1);
        ViewGroup ad = (ViewGroup) layer.getChildAt(0);
        View view = ad.getChildAt(0);
        assertEquals(1080, view.getLayoutParams().width);
        assertEquals(0f, ad.getX(), 0.01f);
        // Creating the native video does not show it: the container starts INVISIBLE at x 0.
        assertEquals(View.INVISIBLE, ad.getVisibility());

        cf.showAdfurikunNativeVideo();
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());
        cf.hideAdfurikunNativeVideo();
        assertEquals(View.INVISIBLE, ad.getVisibility());
        // Show and hide set the visibility of both the container and the ad view.
        assertEquals(View.INVISIBLE, view.getVisibility());

        // The view's own size change reaches its player.
        ((AdfurikunMovieNativeAdView) view).changeAdSize(540, 304);
        // The player is the view's first child and takes the new width of 540.
        assertEquals(540, ((ViewGroup) view).getChildAt(0).getLayoutParams().width);
    }
}
