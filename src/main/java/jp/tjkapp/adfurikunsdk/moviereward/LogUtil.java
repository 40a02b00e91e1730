/*
 * Log output of the SDK: debug logs always, detail logs only when the manifest turns on
 * adfurikun_detail_log (AdfurikunBuildConfig.isDetailLog). Called both statically and through the
 * instance from getInstance.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.util.Log;

class LogUtil {
    private static LogUtil instance;
    private static boolean detailLog = false;

    private LogUtil() {}

    public static synchronized LogUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LogUtil();
            detailLog = AdfurikunBuildConfig.isDetailLog(context);
        }
        return instance;
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug_i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug_w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void debug_e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void detail(String tag, String msg) {
        if (detailLog) Log.d(tag, String.valueOf(msg));
    }

    public static void detail_i(String tag, String msg) {
        if (detailLog) Log.i(tag, String.valueOf(msg));
    }

    public static void detail_e(String tag, String msg) {
        if (detailLog) Log.e(tag, String.valueOf(msg));
    }
}
