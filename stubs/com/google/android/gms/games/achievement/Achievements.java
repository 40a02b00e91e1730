/*
 * Stand-in for Google Play Games' achievements service (not the real library). Achievements are
 * kept per id in memory, so each change shows in what load returns; results arrive on the main
 * looper. A blank id is refused with a failing status (STATUS_UNKNOWN_ACHIEVEMENT), and a load
 * whose client has disconnected before its result is read fails (STATUS_SIGN_IN_REQUIRED).
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Achievements {

    public static final int STATUS_UNKNOWN_ACHIEVEMENT = 3001;
    public static final int STATUS_SIGN_IN_REQUIRED = 4;
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.standin.SHOW_ACHIEVEMENTS";

    public static class UpdateAchievementResult {
        private final Status status;

        UpdateAchievementResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static class LoadAchievementsResult {
        private final GoogleApiClient client;
        private final List<Achievement> achievements;

        LoadAchievementsResult(GoogleApiClient client, List<Achievement> achievements) {
            this.client = client;
            this.achievements = achievements;
        }

        /** Fails (sign-in required) when the client was disconnected before the result is read. */
        public Status getStatus() {
            return new Status(client.isConnected() ? 0 : STATUS_SIGN_IN_REQUIRED);
        }

        public List<Achievement> getAchievements() {
            return achievements;
        }
    }

    private final Map<String, Achievement> store = new LinkedHashMap<>();

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        Achievement a = find(id);
        if (a != null) a.state = Achievement.STATE_UNLOCKED;
        return result(a);
    }

    public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int steps) {
        Achievement a = find(id);
        if (a != null) setSteps(a, a.currentSteps + steps);
        return result(a);
    }

    public PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String id) {
        Achievement a = find(id);
        if (a != null && a.state == Achievement.STATE_HIDDEN) a.state = Achievement.STATE_REVEALED;
        return result(a);
    }

    public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int steps) {
        Achievement a = find(id);
        if (a != null) setSteps(a, steps);
        return result(a);
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        return new PendingResult<>(new LoadAchievementsResult(client, new ArrayList<>(store.values())));
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }

    /** The record for the id, made on first use; null for a refused (blank) id. */
    private Achievement find(String id) {
        if (id == null || id.trim().isEmpty()) return null;
        Achievement a = store.get(id);
        if (a == null) {
            a = new Achievement(id);
            store.put(id, a);
        }
        a.lastUpdatedTimestamp = System.currentTimeMillis();
        return a;
    }

    private static void setSteps(Achievement a, int steps) {
        a.type = Achievement.TYPE_INCREMENTAL;
        a.currentSteps = Math.min(steps, Achievement.TOTAL_STEPS);
        if (a.currentSteps == Achievement.TOTAL_STEPS) a.state = Achievement.STATE_UNLOCKED;
    }

    private static PendingResult<UpdateAchievementResult> result(Achievement a) {
        return new PendingResult<>(new UpdateAchievementResult(new Status(a != null ? 0 : STATUS_UNKNOWN_ACHIEVEMENT)));
    }
}
