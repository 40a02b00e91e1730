/*
 * Interstitial movie ad: plays like AdfurikunMovieReward, through MovieInter_ workers, and reports
 * play failures to the interstitial listener.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

/**
 * インタースティシャル動画広告のクラス
 */
public class AdfurikunMovieInter extends AdfurikunMovie {
    /**
     * Kept so play can report failures. The same object is also registered with the mediator as
     * its movie listener.
     */
    private AdfurikunMovieInterListener interListener;

    public AdfurikunMovieInter(String appId, Activity activity) {
        super(appId, activity, "MovieInter_");
    }

    public void setAdfurikunMovieInterListener(AdfurikunMovieInterListener interListener) {
        this.interListener = interListener;
        mediator.setAdfurikunMovieListener(interListener);
    }

    /**
     * 動画広告を再生する。失敗した場合はリスナーに再生失敗を通知する。
     */
    public synchronized void play() {
        // The flag is raised when play starts and lowered on failure. A call while it is up only
        // logs, and synchronized orders concurrent calls on this ad.
        if (mediator.mPrevPlaying) {
            LogUtil.detail_e("adfurikun", "Playの連続実行は禁止！");
            return;
        }

        AdnetworkWorker awm = null;
        try {
            if (!isPrepared()) {
                throw new IllegalStateException("動画の準備ができていません。");
            }
            if (!isNetworkConnected()) {
                throw new IllegalStateException("ネットワークに接続していません。");
            }
            // Raised before the worker is fetched, so a throw from getPlayableWorker or the play
            // call still reaches the reset in the catch.
            mediator.mPrevPlaying = true;
            awm = mediator.getPlayableWorker();
            LogUtil.debug_i("adfurikun", "[" + appId + "] 再生開始: " + awm.getAdnetworkKey());
            awm.play(mediator);
        } catch (Exception e) {
            LogUtil.debug_w("adfurikun", e.getMessage());
            mediator.mPrevPlaying = false;
            if (interListener != null) {
                // When the failure comes before a worker was obtained, the listener gets a
                // placeholder MovieInterData instead.
                MovieData data = (awm != null) ? awm.getMovieData() : new MovieInterData("Unknown", "Play error.");
                interListener.onFailedPlaying(data);
            }
        }
    }
}
