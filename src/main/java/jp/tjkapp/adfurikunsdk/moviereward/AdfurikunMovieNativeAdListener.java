package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * ネイティブ動画広告の取得結果を受け取るリスナー
 */
public interface AdfurikunMovieNativeAdListener {

    /**
     * 広告の取得完了時にコールバックされる。
     * @param adInfo 取得した広告
     * @param appID アプリID
     */
    void onNativeMovieAdLoadFinish(AdfurikunMovieNativeAdInfo adInfo, String appID);

    /**
     * 広告の取得失敗時にコールバックされる。
     * @param error エラー内容
     * @param appID アプリID
     */
    void onNativeMovieAdLoadError(AdfurikunMovieError error, String appID);
}
