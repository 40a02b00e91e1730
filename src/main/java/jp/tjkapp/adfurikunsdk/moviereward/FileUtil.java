/*
 * Device facts that the SDK sends with its requests.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.webkit.WebSettings;

class FileUtil {
    /**
     * 端末のユーザーエージェントを返す
     */
    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return System.getProperty("http.agent", "");
        }
    }
}
