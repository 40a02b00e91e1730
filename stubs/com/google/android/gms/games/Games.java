/*
 * Stand-in for Google Play Games' entry point (not the real library): the API and scope, the
 * players and achievements services, sign-out and the popup view.
 */
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;

public final class Games {

    public static final Api<Api.ApiOptions.NotRequiredOptions> API = new Api<>();
    public static final Scope SCOPE_GAMES = new Scope("games");

    public static final Players Players = new Players();
    public static final Achievements Achievements = new Achievements();

    private Games() {}

    /** Nothing is kept for the player beyond the client's connection, which the caller ends. */
    public static void signOut(GoogleApiClient client) {}

    /** The stand-in shows no popups. */
    public static void setViewForPopups(GoogleApiClient client, View view) {}
}
