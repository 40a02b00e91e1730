/*
 * Stand-in for Google Play Games' players service (not the real library): the current player is
 * the one built from the stand-in's signed-in account.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {

    Players() {}

    public Player getCurrentPlayer(GoogleApiClient client) {
        return new Player("standin_player", "Stand-in Player");
    }
}
