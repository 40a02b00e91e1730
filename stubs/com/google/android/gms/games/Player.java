/*
 * Stand-in for Google Play Games' Player (not the real library).
 */
package com.google.android.gms.games;

import android.net.Uri;

public class Player {

    private final String playerId;
    private final String displayName;
    private final long retrievedTimestamp = System.currentTimeMillis();

    Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() { return playerId; }
    public String getDisplayName() { return displayName; }
    public String getName() { return displayName; }
    /**
     * Always empty here; the library gives the player's gamer title.
     */
    public String getTitle() { return ""; }
    public Uri getIconImageUri() { return Uri.parse("content://standin.games/players/" + playerId + "/icon"); }
    public Uri getHiResImageUri() { return Uri.parse("content://standin.games/players/" + playerId + "/hires"); }
    /** -1: never played with the current player. */
    public long getLastPlayedWithTimestamp() { return -1; }
    public long getRetrievedTimestamp() { return retrievedTimestamp; }
}
