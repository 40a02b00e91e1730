/*
 * Stand-in for the Glossom ad SDK (com.glossomads), not the real SDK: only the members the project
 * calls. Zones load on the main looper (those given to configure, and any other zone when first
 * asked about; an empty zone never loads) and load again after each show. A show reports start,
 * the reward (rewarded video), finish and close.
 */
package com.glossomads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.glossomads.Listener.GlossomAdsAdListener;
import com.glossomads.Listener.GlossomAdsAdRewardListener;
import com.glossomads.Model.GlossomAdsAdReward;

import java.util.HashSet;
import java.util.Set;

public class GlossomAds {
    /** Set by a test to have rewarded videos end unwatched, with the reward refused. */
    public static boolean refuseRewards = false;

    private static final Set<String> loading = new HashSet<String>();
    private static final Set<String> loaded = new HashSet<String>();
    private static GlossomAdsAdRewardListener rewardListener;

    public static void configure(Activity activity, String clientVersion, String appId, String[] zoneIds) {
        for (String zoneId : zoneIds) load(zoneId);
    }

    public static void addTestDevice(String deviceId) {}

    public static void setClientOption(String key, String value) {}

    public static void setSugarAdRewardListener(GlossomAdsAdRewardListener listener) {
        rewardListener = listener;
    }

    public static synchronized boolean isReady(String zoneId) {
        if (loaded.contains(zoneId)) return true;
        load(zoneId);
        return false;
    }

    public static void showVideo(String zoneId, GlossomAdsAdListener listener) {
        show(zoneId, listener, false);
    }

    public static void showRewardVideo(String zoneId, GlossomAdsAdListener listener) {
        show(zoneId, listener, true);
    }

    private static synchronized void load(final String zoneId) {
        if (zoneId == null || zoneId.isEmpty() || loaded.contains(zoneId) || !loading.add(zoneId)) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (GlossomAds.class) {
                    loading.remove(zoneId);
                    loaded.add(zoneId);
                }
            }
        });
    }

    private static synchronized void show(final String zoneId, final GlossomAdsAdListener listener, final boolean reward) {
        if (!loaded.remove(zoneId)) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean watched = !(reward && refuseRewards);
                listener.onGlossomAdsVideoStart(zoneId);
                if (reward && rewardListener != null) rewardListener.onGlossomAdsAdReward(new GlossomAdsAdReward(watched));
                listener.onGlossomAdsVideoFinish(zoneId, watched);
                listener.onGlossomAdsVideoClose(zoneId);
                load(zoneId);
            }
        });
    }
}
