/*
 * Callbacks of a movie ad, shared by the reward and interstitial listeners.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunMovieListener {
    /** 再生できる動画の準備ができた */
    void onPrepareSuccess();

    void onStartPlaying(MovieData data);

    void onFinishedPlaying(MovieData data);

    void onFailedPlaying(MovieData data);

    void onAdClose(MovieData data);
}
