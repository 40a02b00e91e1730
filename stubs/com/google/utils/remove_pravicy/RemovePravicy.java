/*
 * Stand-in for the outside class RemovePravicy, called at start-up: does nothing.
 */
package com.google.utils.remove_pravicy;

import android.app.Activity;

public final class RemovePravicy {

    private RemovePravicy() {}

    public static void onCreate(Activity activity) {}
}
