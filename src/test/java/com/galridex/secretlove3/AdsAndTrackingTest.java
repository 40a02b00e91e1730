/*
 * Robolectric tests for purchase tracking, for pausing ad loading and for the app session, all
 * driven through CommonFunction. setUp resets NativeSide and the recorded IgawAdbrix purchases,
 * then keeps the ActivityController for lifecycle steps. Ad callbacks are read from
 * NativeSide.calls after the main looper idles, and shown dialogs from ShadowDialog.
 */
package com.galridex.secretlove3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galridex.gameengine.CommonFunction;
import com.igaworks.adbrix.IgawAdbrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeSide.class)
public class AdsAndTrackingTest {

    private ActivityController<AppActivity> controller;
    private CommonFunction cf;

    @Before
    public void setUp() throws Exception {
        NativeSide.newProcess();
        IgawAdbrix.purchases.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        cf = CommonFunction.getInstance();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void purchasesAreTrackedOnlyInAKnownCurrency() {
        cf.adBrixIAPTracking("order-1", "gems_100", "100 Gems", 2.5f, "JPY");
        cf.adBrixIAPTracking("order-2", "gems_100", "100 Gems", 2.5f, "BTC");
        // Only the JPY purchase is recorded, with the currency written as JP_JPY and the line
        // ending in 1 and MobilePayment; BTC is dropped.
        assertEquals(List.of("order-1 gems_100 100 Gems 2.5 JP_JPY 1 MobilePayment"), IgawAdbrix.purchases);
    }

    @Test
    public void adsLoadingPausesAndResumes() {
        cf.initImobile("pub", "media");
        cf.createImobile("spot", true);
        // Paused before the looper runs, so the ready callback is held back until
        // resumeAdsLoading.
        cf.pauseAdsLoading();
        idle();
        assertEquals(List.of(), NativeSide.calls);
        cf.resumeAdsLoading();
        idle();
        assertEquals(List.of("onAdsInterstitialReady"), NativeSide.calls);
    }

    @Test
    public void theSessionEndsWhenTheAppStopsUnlessLockedAndNendShowsOnlyInIt() {
        cf.initNend();
        cf.createNendInterstitial("apikey", "3");
        idle();
        controller.pause().stop();
        // Without a lock, stopping the activity ends the session, and the nend interstitial is
        // then not shown.
        assertFalse(cf.getAppSession());
        cf.showNendInterstitial();
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        cf.setAppSession(true);
        cf.setAppSessionLock(true);
        cf.setAppSession(false);
        controller.restart().resume().pause().stop();
        // With the lock set, neither setAppSession(false) nor a full stop ends the session.
        assertTrue(cf.getAppSession());
        cf.showNendInterstitial();
        // Inside the session, the nend interstitial opens as a dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
