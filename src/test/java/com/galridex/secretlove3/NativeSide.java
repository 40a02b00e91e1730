/*
 * Robolectric shadow for CommonFunction that replaces its static callbacks to the game with
 * methods that each append one line to calls. A test can then assert which callbacks fired, with
 * what arguments and in what order. calls is static and shared by every test, so each setUp calls
 * newProcess before building the activity. newProcess also sets to null each static field of the
 * listed classes whose type is that class itself, so the next AppActivity builds new instances.
 */
package com.galridex.secretlove3;

import com.galridex.gameengine.CommonFunction;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** Plays the game's native side: records each native callback of CommonFunction as one line. */
@Implements(CommonFunction.class)
public class NativeSide {

    public static final List<String> calls = new ArrayList<>();
    /**
     * When true, each recorded call is also printed to standard output as it happens.
     */
    public static boolean echo = false;

    private static void record(String call) {
        calls.add(call);
        if (echo) System.out.println("callback " + call);
    }

    /**
     * Key and value are joined with single spaces, so a value of "1" is recorded as
     * "onCommonCallback GameShare 1".
     */
    @Implementation protected static void onCommonCallback(String key, String value) { record("onCommonCallback " + key + " " + value); }
    @Implementation protected static void onClickYes() { record("onClickYes"); }
    @Implementation protected static void onClickNo() { record("onClickNo"); }
    @Implementation protected static void onAdsVideoStarted() { record("onAdsVideoStarted"); }
    @Implementation protected static void onAdsVideoReady() { record("onAdsVideoReady"); }
    @Implementation protected static void onAdsVideoFailed() { record("onAdsVideoFailed"); }
    @Implementation protected static void onAdsVideoReward() { record("onAdsVideoReward"); }
    @Implementation protected static void onAdsVideoClosed() { record("onAdsVideoClosed"); }
    @Implementation protected static void onAdsInterstitialStarted() { record("onAdsInterstitialStarted"); }
    @Implementation protected static void onAdsInterstitialReady() { record("onAdsInterstitialReady"); }
    @Implementation protected static void onAdsInterstitialFailed() { record("onAdsInterstitialFailed"); }
    @Implementation protected static void onAdsInterstitialReward() { record("onAdsInterstitialReward"); }
    @Implementation protected static void onAdsInterstitialClosed() { record("onAdsInterstitialClosed"); }

    /**
     * Starts the native side afresh, as a new process would: clears the recorded calls and drops
     * the app's singletons so that the next AppActivity sets them up again.
     */
    public static void newProcess() throws Exception {
        calls.clear();
        for (String name : new String[] {"gameengine.CommonFunction", "gameengine.AdsManager",
                "gameengine.AdGenerationManager", "gameengine.ImobileManager", "gameengine.InterstitialAdManager",
                "gameengine.AdfurikunManager", "gameengine.BannerAdManager", "secretlove3.ShareManager"}) {
            // Class.forName throws if a listed class is absent, and that fails the calling setUp.
            Class<?> c = Class.forName("com.galridex." + name);
            for (Field f : c.getDeclaredFields()) {
                // Only fields declared with the class's own type are reset; a static field of any
                // other type keeps its value across tests.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    // setAccessible allows private fields to be written, and set(null, null) works
                    // here because only static fields pass the check above.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
