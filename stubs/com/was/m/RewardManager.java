/*
 * Stand-in for the outside class RewardManager, called at start-up: does nothing and grants
 * nothing.
 */
package com.was.m;

import android.app.Activity;

public final class RewardManager {

    private RewardManager() {}

    public static void onCreate(Activity activity) {}
}
