/*
 * Stand-in for Google Play Games' Achievement (not the real library): one record that the
 * stand-in's Achievements service keeps per id. Its name is its id; it starts hidden, and becomes
 * incremental once steps are given, unlocking at TOTAL_STEPS.
 */
package com.google.android.gms.games.achievement;

import android.net.Uri;

public class Achievement {

    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    static final int TOTAL_STEPS = 100;

    final String id;
    int type = TYPE_STANDARD;
    int state = STATE_HIDDEN;
    int currentSteps;
    long lastUpdatedTimestamp;

    Achievement(String id) {
        this.id = id;
    }

    public String getAchievementId() { return id; }
    public String getName() { return id; }
    public String getDescription() { return ""; }
    public long getXpValue() { return 0; }
    public long getLastUpdatedTimestamp() { return lastUpdatedTimestamp; }
    public int getState() { return state; }
    public int getType() { return type; }
    public Uri getUnlockedImageUri() { return null; }
    public Uri getRevealedImageUri() { return null; }
    public int getCurrentSteps() { return currentSteps; }
    public int getTotalSteps() { return TOTAL_STEPS; }
    public String getFormattedCurrentSteps() { return String.valueOf(currentSteps); }
    public String getFormattedTotalSteps() { return String.valueOf(TOTAL_STEPS); }
}
