/*
 * Tests AdfurikunMovieNativeAdView and the mediators behind it against AdServer. ShadowMediaPlayer
 * reports every source as 1000 ms long, and each player created is collected in players. The
 * listener turns load results into strings in events, while NativeAds.EVENTS holds the beacons the
 * server received. waitFor moves the main looper's fake clock forward in 100 ms steps, with short
 * real sleeps so server threads can answer. loadAndShow keeps the app's order: init, attach, hide,
 * load, then show and hand over a surface.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.AdServer;
import standin.NativeAds;

@RunWith(RobolectricTestRunner.class)
public class AdfurikunMovieNativeAdViewTest {
    private Activity activity;
    private AdfurikunMovieNativeAdView view;
    /**
     * Filled by the create listener set in setUp. The last entry is taken as the current player,
     * which is what playing() checks.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    private final AdfurikunMovieNativeAdViewListener listener = new AdfurikunMovieNativeAdViewListener() {
        @Override
        public void onNativeMovieAdViewLoadFinish(String appID) {
            events.add("finish " + appID);
        }

        @Override
        public void onNativeMovieAdViewLoadError(AdfurikunMovieError error, String appID) {
            events.add(error.errorType + " " + appID);
        }
    };

    @Before
    public void setUp() throws Exception {
        AdServer.start();
        // MediaInfo(1000, 0) gives every data source a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // view stays null in tests that never build one. The Cocos2dx test removes its own views
        // and clears the field, so remove is not called twice.
        if (view != null) {
            view.remove();
        }
        AdServer.stop();
    }

    /** Runs the main looper and the fake clock on while the server and workers answer. */
    private void waitFor(long maxFakeMs, BooleanSupplier done) throws InterruptedException {
        // Ends at the first step where done holds, or once maxFakeMs of fake time has passed. For
        // example, 30000 ms allows at most 300 steps, which is about 3 s of real sleep.
        for (long t = 0; t < maxFakeMs && !done.getAsBoolean(); t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /**
     * The player is the native view's first child, and its SurfaceView is the player's first
     * child. The image test reads the player's child 1 instead.
     */
    private AdfurikunMoviePlayerView player() {
        return (AdfurikunMoviePlayerView) view.getChildAt(0);
    }

    private SurfaceView surfaceView() {
        return (SurfaceView) player().getChildAt(0);
    }

    /** The app's flow: new view, init, hidden while it loads, then shown; the window gives the surface. */
    private void loadAndShow(String appId) throws Exception {
        view = new AdfurikunMovieNativeAdView(activity, 320, 180);
        view.init(activity, appId, AdfurikunMovieNativeAdView.LayoutPattern.LAYOUT_PATTERN_1, listener);
        activity.setContentView(view);
        view.setVisibility(View.INVISIBLE);
        view.load();
        // Load must first report finish for this app id. While the view is hidden, no beacon may
        // reach the server even after two more fake seconds.
        waitFor(30000, () -> !events.isEmpty());
        assertEquals("finish " + appId, events.get(0));
        waitFor(2000, () -> false);
        assertTrue(NativeAds.EVENTS.isEmpty());

        view.setVisibility(View.VISIBLE);
        view.showVideo();
        // A surface backed by a SurfaceTexture, passed through a fake holder, plays the part of
        // the window creating the surface.
        final Surface surface = new Surface(new SurfaceTexture(0));
        player().surfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        });
        // The layout's screen check starts the ad held back for its first display.
        waitFor(2000, () -> false);
    }

    /**
     * False until a player exists, and otherwise reflects only the newest player.
     */
    private boolean playing() {
        return !players.isEmpty() && players.get(players.size() - 1).isReallyPlaying();
    }

    @Test
    public void loadPlaysTheServedMovieAndSendsItsBeacons() throws Exception {
        loadAndShow("native-app");

        // Exactly one player must exist. Its source file holds the text the server served for this
        // app id's native movie.
        assertEquals(1, players.size());
        Uri movie = players.get(0).getSourceUri();
        assertEquals("movie native-app_native.mp4", new String(Files.readAllBytes(new File(movie.getPath()).toPath()), "UTF-8"));
        assertTrue(playing());
        waitFor(30000, () -> NativeAds.EVENTS.size() >= 2);
        assertTrue(NativeAds.EVENTS.contains("impression native-app native"));
        assertTrue(NativeAds.EVENTS.contains("start native-app native"));
    }

    @Test
    public void imageAdIsShownFromTheDownloadedImage() throws Exception {
        loadAndShow("native-image-app");

        // For an image ad the surface stays invisible, and the player's second child carries the
        // downloaded bitmap.
        assertEquals(View.INVISIBLE, surfaceView().getVisibility());
        ImageView image = (ImageView) player().getChildAt(1);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        waitFor(30000, () -> !NativeAds.EVENTS.isEmpty());
        assertEquals("impression native-image-app native", NativeAds.EVENTS.get(0));
    }

    @Test
    public void videoControlsChangeWhatThePlayerDoes() throws Exception {
        loadAndShow("native-app");
        assertTrue(playing());

        // The app's hide and show: the view goes invisible and back, and the video plays again.
        view.setVisibility(View.INVISIBLE);
        view.hideVideo();
        assertFalse(playing());
        // Hiding sets the surface to GONE, which differs from the INVISIBLE state seen for image
        // ads.
        assertEquals(View.GONE, surfaceView().getVisibility());
        waitFor(2000, () -> false);
        view.setVisibility(View.VISIBLE);
        view.showVideo();
        assertEquals(View.VISIBLE, surfaceView().getVisibility());
        // Playback resumes only after the looper runs, so this waits up to two fake seconds for
        // it.
        waitFor(2000, this::playing);
        assertTrue(playing());

        view.pauseVideo();
        assertFalse(playing());
        view.playVideo();
        assertTrue(playing());
        view.pauseVideo();
        assertFalse(playing());
        // A pause must hold through two fake seconds, so nothing in the view restarts playback on
        // its own.
        waitFor(2000, () -> false);
        assertFalse(playing());

        // The window takes the surface back, which releases the player; a change retry then goes on without it.
        player().surfaceDestroyed(null);
        player().changeAdRetry();
        assertFalse(playing());
    }

    @Test
    public void noNetworkGivesNoNetworkError() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, load must report NO_NETWORK after a single idle of the main
        // looper.
        shadowOf(cm).setActiveNetworkInfo(null);
        view = new AdfurikunMovieNativeAdView(activity, 320, 180);
        view.init(activity, "native-app", AdfurikunMovieNativeAdView.LayoutPattern.LAYOUT_PATTERN_1, listener);
        view.load();
        ShadowLooper.idleMainLooper();

        assertEquals("NO_NETWORK native-app", events.get(0));
    }

    @Test
    public void refusedAppIdGivesErrorOnceTheRetriesEnd() throws Exception {
        view = new AdfurikunMovieNativeAdView(activity, 320, 180);
        // The server refuses the empty app id. Nothing may be reported during 19 fake seconds, and
        // the error must then arrive within 3 more, with the empty id after the space.
        view.init(activity, "", AdfurikunMovieNativeAdView.LayoutPattern.LAYOUT_PATTERN_1, listener);
        view.load();
        // Ten retries two seconds apart.
        waitFor(19000, () -> false);
        assertTrue(events.isEmpty());
        waitFor(3000, () -> !events.isEmpty());
        assertEquals("API_REQUEST_FAILURE ", events.get(0));
    }

    @Test
    public void changeAdWhileTheSelectRetryWaitsKeepsOneChain() {
        NativeAdMediatorCommon mediator = new NativeAdMediatorWifi();
        mediator.init(activity, "native-app", "", new Handler(Looper.getMainLooper()), new ArrayList<>(), new LinkedList<>(), null, null);
        mediator.setMode(NativeAdMovieMediator.MediatorMode.NATIVE_AD_VIEW);
        mediator.setAdfurikunMovieNativeAdViewListener(listener);
        // One network whose worker never gets an ad, so the select chain keeps retrying.
        AdInfo info = new AdInfo();
        // Banner kind 15 and the key native match the delivery info for native-app, as the preload
        // test checks.
        info.bannerKind = 15;
        AdInfoDetail detail = new AdInfoDetail();
        detail.adnetworkKey = "native";
        detail.options = new Bundle();
        info.adInfoDetailArray.add(detail);
        mediator.setAdInfo(info);
        mediator.load();
        // One fake second lets the select chain start retrying, and changeAd arrives while a retry
        // is pending. After 200 more fake seconds, exactly one NO_AD must have been reported,
        // which shows only one chain ran.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        mediator.changeAd();
        ShadowLooper.idleMainLooper(200, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList("NO_AD native-app"), events);
        mediator.destroy();
    }

    @Test
    public void destroyEndsTheMediatorThread() throws Exception {
        // Threads that existed beforehand are excluded, so only a new thread with the mediator's
        // name is joined. If no such thread appears, the loop asserts nothing.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        new NativeAdMovieMediator(activity, "native-app").destroy();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().equals("adfurikun_native_ad_movie")) {
                t.join(5000);
                assertFalse(t.isAlive());
            }
        }
    }

    @Test
    public void initForCocos2dxGivesTheSameLayoutForAnyPattern() throws Exception {
        // Pattern ids 1 and 2 must both give one 320-wide player child holding a SurfaceView. Each
        // view is removed before the next one is built.
        for (int patternId : new int[] {1, 2}) {
            view = new AdfurikunMovieNativeAdView(activity, 320, 180);
            view.initForCocos2dx(activity, "native-app", patternId, listener);
            assertEquals(1, view.getChildCount());
            assertEquals(320, player().getLayoutParams().width);
            assertTrue(player().getChildAt(0) instanceof SurfaceView);
            view.remove();
        }
        view = null;
    }

    @Test
    public void preloadFetchesTheDeliveryInfo() throws Exception {
        AdfurikunMovieNativeAdViewUtil.preload(activity, "native-app");
        // Waits until the adfurikun_getinfo preferences hold any entry, which is taken as the
        // delivery info being stored.
        waitFor(30000, () -> !activity.getSharedPreferences("adfurikun_getinfo", Context.MODE_PRIVATE).getAll().isEmpty());

        // Now kept: a new GetInfo answers from it.
        AdInfo info = new GetInfo(activity, "native-app", "").getAdInfo(GetInfo.CacheExpirationSettings.SDK_SETTINGS);
        // A fresh GetInfo must answer from the stored info, using the SDK cache setting.
        assertEquals(15, info.bannerKind);
        assertEquals("native", info.adInfoDetailArray.get(0).adnetworkKey);
    }
}
