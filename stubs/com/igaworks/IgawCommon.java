/*
 * Stand-in for IGAWorks' common entry point: session tracking is only noted.
 */
package com.igaworks;

import android.app.Application;

public final class IgawCommon {

    /** The application whose sessions are tracked, once autoSessionTracking ran. */
    public static Application trackedApplication;

    private IgawCommon() {}

    public static void autoSessionTracking(Application application) {
        trackedApplication = application;
    }
}
