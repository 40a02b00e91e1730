package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * AdfurikunMovieNativeAdViewからコールバックされるリスナー
 */
public interface AdfurikunMovieNativeAdViewListener {

    /**
     * ロードの完了時にコールバックされる。ロードの完了とは、広告の表示に必要なデータと動画素材を取得し終えた時とする。
     * @param appID AdfurikunMovieNativeAdView.init()で指定したアプリID
     */
    void onNativeMovieAdViewLoadFinish(String appID);

    /**
     * ロードの失敗時にコールバックされる。広告のデータ、もしくは動画素材取得に失敗した時に発生する。
     * @param error エラー内容
     * @param appID AdfurikunMovieNativeAdView.init()で指定したアプリID
     */
    void onNativeMovieAdViewLoadError(AdfurikunMovieError error, String appID);
}
