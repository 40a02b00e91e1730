/*
 * Checks the interstitial, video, board and spot ads that CommonFunction drives, through the
 * callbacks NativeSide records and the dialogs Robolectric sees shown. Each test builds the
 * activity and then calls initNend. idleFor advances the main looper's clock so that delayed loads
 * and closes run. Most shows pass true, and their expected sequences include a reward callback;
 * the one show with false expects none.
 */
package com.galridex.secretlove3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galridex.gameengine.CommonFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** Jobs 12 to 15: nend interstitial, interstitial video, full board and i-mobile through CommonFunction. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeSide.class)
public class NendImobileTest {

    private CommonFunction cf;

    @Before
    public void setUp() throws Exception {
        NativeSide.newProcess();
        Robolectric.buildActivity(AppActivity.class).setup();
        cf = CommonFunction.getInstance();
        cf.initNend();
    }

    /**
     * Runs the main-looper tasks that fall due within the given seconds; idleFor(0) runs only
     * those already due.
     */
    private static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void interstitialShowsOnlyOnceLoadedWithANumericSpot() {
        // Neither an empty key nor a non-numeric spot yields a loaded ad, so the show below finds
        // nothing to display.
        cf.createNendInterstitial("", "3");
        idleFor(0);
        cf.createNendInterstitial("apikey", "spot");
        idleFor(0);
        cf.showNendInterstitial();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        cf.createNendInterstitial("apikey", "3");
        idleFor(0);
        cf.showNendInterstitial();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void interstitialVideoAndItsFallbackBoardPlayOnlyInTheSession() {
        cf.createNendInterstitialVideo("videokey", "10", "boardkey", "11", true);
        // An empty video key still leaves spot 12 ready, as the assertion below expects.
        cf.createNendInterstitialVideo("", "12", "boardkey", "13", true);
        idleFor(0);
        assertTrue(cf.isNendInterstitialVideoReady("10"));
        assertTrue(cf.isNendInterstitialVideoReady("12"));
        // Spot 11 was passed as the board spot, and it does not count as a ready video.
        assertFalse(cf.isNendInterstitialVideoReady("11"));

        // Outside the session a show does nothing, and inside it an unknown spot does nothing; the
        // only calls so far are the two load callbacks.
        cf.setAppSession(false);
        cf.showNendInterstitialVideo("10", true);
        idleFor(1);
        cf.setAppSession(true);
        cf.showNendInterstitialVideo("x", true);
        idleFor(1);
        assertEquals(List.of("onAdsInterstitialReady", "onAdsInterstitialReady"), NativeSide.calls);

        NativeSide.calls.clear();
        // Each show runs started, reward and closed, followed by a ready from the reload after the
        // close.
        cf.showNendInterstitialVideo("10", true);
        idleFor(1);
        cf.showNendInterstitialVideo("12", true);
        idleFor(1);
        assertEquals(List.of("onAdsInterstitialStarted", "onAdsInterstitialReward", "onAdsInterstitialClosed",
                "onAdsInterstitialReady", "onAdsInterstitialStarted", "onAdsInterstitialReward", "onAdsInterstitialClosed",
                "onAdsInterstitialReady"), NativeSide.calls);
        // Each close loads the next video, so the spot plays again.
        NativeSide.calls.clear();
        cf.showNendInterstitialVideo("10", true);
        idleFor(1);
        assertEquals(List.of("onAdsInterstitialStarted", "onAdsInterstitialReward", "onAdsInterstitialClosed",
                "onAdsInterstitialReady"), NativeSide.calls);
    }

    @Test
    public void fullBoardShowsOnceLoadedAndReloadsForTheNextShow() {
        cf.createNendFullBoard("boardkey", "20", true);
        idleFor(0);
        assertTrue(cf.isNendFullBoardReady("20"));
        assertFalse(cf.isNendFullBoardReady("21"));
        cf.showNendFullBoard("20", true);
        idleFor(1);
        assertEquals(List.of("onAdsInterstitialReady", "onAdsInterstitialStarted", "onAdsInterstitialReward",
                "onAdsInterstitialClosed", "onAdsInterstitialReady"), NativeSide.calls);

        // Loaded again, but within the cool-down it fails; after it, it shows.
        NativeSide.calls.clear();
        // Shown again at once, the board fails under the cool-down. The later show succeeds only
        // if the cool-down ends within the ten seconds idled next.
        cf.showNendFullBoard("20", true);
        idleFor(10);
        cf.showNendFullBoard("20", false);
        idleFor(1);
        assertEquals(List.of("onAdsInterstitialFailed", "onAdsInterstitialStarted", "onAdsInterstitialClosed",
                "onAdsInterstitialReady"), NativeSide.calls);
    }

    @Test
    public void imobileSpotIsReadyAfterStartAndShowsOnce() {
        cf.initImobile("pub", "media");
        cf.createImobile("spot", true);
        idleFor(0);
        assertTrue(cf.isImobileReady("spot"));
        cf.showImobile("spot", true);
        // An empty spot is never reported ready.
        assertFalse(cf.isImobileReady(""));
        idleFor(1);
        assertEquals(List.of("onAdsInterstitialReady", "onAdsInterstitialStarted", "onAdsInterstitialReward",
                "onAdsInterstitialClosed"), NativeSide.calls);

        NativeSide.calls.clear();
        cf.showImobile("spot", true);
        // The failure is recorded without any idling, so it comes during the call itself. The
        // earlier sequence had no ready after the close, so nothing was loaded for this show.
        assertEquals(List.of("onAdsInterstitialFailed"), NativeSide.calls);
    }
}
