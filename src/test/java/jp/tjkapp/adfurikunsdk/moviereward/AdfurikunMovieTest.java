/*
 * Plays rewarded and interstitial movie ads through AdfurikunMovieReward and AdfurikunMovieInter
 * against AdServer. Every listener callback is recorded in events as the event, the ad kind, the
 * network key and the network name. appIdWeighting searches app ids until AdfurikunDelivery weighs
 * the wanted key higher, which fixes which network plays first. waitFor idles the main looper one
 * fake second at a time under a 10 s real deadline, and waitForBeacons uses it to wait for the
 * beacons the server records.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.glossomads.GlossomAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AdServer;
import standin.AdfurikunDelivery;

/** Jobs 16 and 17 at the SDK's level: AdfurikunMovieReward and AdfurikunMovieInter with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AdfurikunMovieTest {
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    /**
     * One recorder serves both listener types. add tells the two apart by the MovieData subclass
     * and writes ? when the data is neither.
     */
    private class Recorder implements AdfurikunMovieRewardListener, AdfurikunMovieInterListener {
        @Override public void onPrepareSuccess() { events.add("prepared"); }
        @Override public void onStartPlaying(MovieData d) { add("start", d); }
        @Override public void onFinishedPlaying(MovieData d) { add("finish", d); }
        @Override public void onFailedPlaying(MovieData d) { add("failed", d); }
        @Override public void onAdClose(MovieData d) { add("close", d); }

        private void add(String what, MovieData d) {
            String kind = (d instanceof MovieRewardData) ? "reward" : (d instanceof MovieInterData) ? "inter" : "?";
            events.add(what + " " + kind + " " + d.adnetworkKey + " " + d.adnetworkName);
        }
    }

    @Before
    public void setUp() throws Exception {
        AdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clears the flag that one test sets, so later tests get rewards again.
        GlossomAds.refuseRewards = false;
        AdServer.stop();
    }

    /** An app id for which the stand-in server weights Five (6008) above Glossom (6998), or the reverse. */
    private static String appIdWeighting(String first, String second) {
        // Counts up from app0 with no bound, so it returns only once some id weighs first above
        // second. For example, app0 is returned at once if its weight for first is the larger.
        for (int i = 0; ; i++) {
            String id = "app" + i;
            if (AdfurikunDelivery.weighting(id, first) > AdfurikunDelivery.weighting(id, second)) return id;
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time, not fake time. Each pass moves one fake second and
        // sleeps 20 ms, so a failure comes after about 10 real seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
    }

    private AdfurikunMovieReward prepareReward(String appId) throws InterruptedException {
        AdfurikunMovieReward reward = new AdfurikunMovieReward(appId, activity);
        reward.setAdfurikunMovieRewardListener(new Recorder());
        // Calls onStart and onResume as the activity lifecycle would, then waits for the prepared
        // callback.
        reward.onStart();
        reward.onResume();
        waitFor(() -> events.contains("prepared"));
        // The Glossom stand-in loads a zone it was not configured with when first asked about it.
        shadowOf(Looper.getMainLooper()).idle();
        return reward;
    }

    private void waitForBeacons(String... expected) throws InterruptedException {
        waitFor(() -> AdfurikunDelivery.beacons().containsAll(Arrays.asList(expected)));
    }

    @Test
    public void rewardPlaysTheFirstWeightedNetworkAndRefusesASecondPlay() throws Exception {
        String appId = appIdWeighting("6008", "6998");
        AdfurikunMovieReward reward = prepareReward(appId);
        assertTrue(reward.isPrepared());

        reward.play();
        // The second play comes before the looper has run the first one. Only one start, finish
        // and close must appear, followed by a new prepare.
        reward.play();
        shadowOf(Looper.getMainLooper()).idle();

        // After the close, the next ad is prepared and a new play runs.
        assertEquals(Arrays.asList("prepared", "start reward 6008 Five", "finish reward 6008 Five",
                "close reward 6008 Five", "prepared"), events);
        waitForBeacons(appId + " imp 6008", appId + " finish 6008");
        // A play after the close is accepted, so the close event must now appear twice.
        reward.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Collections.frequency(events, "close reward 6008 Five"));
        reward.onDestroy();
    }

    @Test
    public void interstitialPlaysTheNetworkThatHasAnInterstitialWorker() throws Exception {
        // Both networks are delivered, but only Glossom has a MovieInter_ worker.
        String appId = appIdWeighting("6008", "6998");
        AdfurikunMovieInter inter = new AdfurikunMovieInter(appId, activity);
        inter.setAdfurikunMovieInterListener(new Recorder());
        waitFor(() -> events.contains("prepared"));

        inter.play();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("prepared", "start inter 6998 Adcorsa", "finish inter 6998 Adcorsa",
                "close inter 6998 Adcorsa"), events);
        waitForBeacons(appId + " imp 6998", appId + " finish 6998");
        inter.onDestroy();

        // The delivery info is kept, so a new ad for the app id prepares without the server.
        AdServer.stop();
        events.clear();
        new AdfurikunMovieInter(appId, activity).setAdfurikunMovieInterListener(new Recorder());
        waitFor(() -> events.contains("prepared"));
    }

    @Test
    public void playWithoutAPreparedAdOrWithoutNetworkFails() throws Exception {
        // The server refuses an empty app id, so nothing is ever prepared.
        AdfurikunMovieReward refused = new AdfurikunMovieReward("", activity);
        refused.setAdfurikunMovieRewardListener(new Recorder());
        AdfurikunMovieInter inter = new AdfurikunMovieInter("", activity);
        inter.setAdfurikunMovieInterListener(new Recorder());
        // Neither ad was ever prepared, so each play must report one failure at once, without
        // running the looper.
        refused.play();
        inter.play();
        assertEquals(Arrays.asList("failed reward Unknown Play error.", "failed inter Unknown Play error."), events);

        events.clear();
        AdfurikunMovieReward reward = prepareReward("offline");
        // The ad is prepared, but the network is turned off, so the play must fail without a
        // start.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        reward.play();
        assertEquals(Arrays.asList("prepared", "failed reward Unknown Play error."), events);
    }

    @Test
    public void refusedGlossomRewardReportsAFailedPlay() throws Exception {
        String appId = appIdWeighting("6998", "6008");
        AdfurikunMovieReward reward = prepareReward(appId);
        // Set after preparing, so loading is unaffected. The play starts and is refused, and the
        // failure is still followed by a close and a fresh prepare.
        GlossomAds.refuseRewards = true;

        reward.play();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("prepared", "start reward 6998 Adcorsa", "failed reward 6998 Adcorsa",
                "close reward 6998 Adcorsa", "prepared"), events);
    }
}
