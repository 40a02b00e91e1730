/*
 * Fetches ad info for an app ID ahead of display, using the activity's user agent and the SDK's
 * cache-expiration settings.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

/**
 * プリキャッシュを行う
 */
public class AdfurikunMovieNativeAdViewUtil {

    /**
     * ネイティブ在庫を事前に用意する
     * @param activity 広告を表示するActivity
     * @param appID Adfurikunで発行されたアプリID
     */
    public static void preload(Activity activity, String appID) {
        // SDK設定のキャッシュ期限に従って広告情報を取得する
        GetInfo getInfo = new GetInfo(activity, appID, FileUtil.getUserAgent(activity));
        getInfo.getAdInfo(GetInfo.CacheExpirationSettings.SDK_SETTINGS);
    }
}
