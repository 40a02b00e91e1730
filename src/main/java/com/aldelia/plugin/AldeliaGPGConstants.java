/*
 * Request codes route launched activities to the matching onActivityResult branch, and the GPS_*
 * codes are the status values carried by connection events.
 */
package com.aldelia.plugin;

public class AldeliaGPGConstants {
    static final public int RC_REQUEST_ACHIEVEMENT = 19300;
    static final public int RC_REQUEST_LEADERBOARD = 19200;
    static final public int RC_SIGN_IN = 19000;
    static final public int RC_RESOLVE = 19001;

    static public final int GPS_CONNECTED = 1000;
    static public final int GPS_DISCONNECTED = 1001;
    static public final int GPS_CONNECTION_ERROR = 1002;
}
