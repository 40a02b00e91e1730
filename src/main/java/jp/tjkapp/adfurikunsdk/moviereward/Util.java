/*
 * Connection state of the device.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Returns 1 for Wi-Fi, 0 for any other connected network type and -1 when nothing is connected.
 */
class Util {
    /**
     * 接続状態を返す
     * @return 1: Wi-Fi, 0: モバイル回線, -1: 未接続
     */
    public static int getConnectionState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so the method
        // returns -1 instead of failing.
        NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
        // A network that is present but not connected also gives -1.
        if (info == null || !info.isConnected()) return -1;
        return (info.getType() == ConnectivityManager.TYPE_WIFI) ? 1 : 0;
    }

    public static boolean isConnected(Context context) {
        // True for both 1 and 0, so any connected network type counts; only -1 gives false.
        return getConnectionState(context) >= 0;
    }
}
