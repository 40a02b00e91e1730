/*
 * Rewarded-video ad that plays through the mediator's playable worker and reports play failures to
 * the reward listener.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

/**
 * 動画リワード広告のクラス
 */
public class AdfurikunMovieReward extends AdfurikunMovie {

    /**
     * Kept here as well as given to the mediator so that play can report its own failures
     * directly.
     */
    private AdfurikunMovieRewardListener rewardListener;

    /**
     * コンストラクタ
     * @param appId Adfurikunのアプリ発行ID
     * @param activity アクティビティ
     */
    public AdfurikunMovieReward(String appId, Activity activity) {
        super(appId, activity);
    }

    /**
     * アドフリくんの動画広告用のリスナーを設定
     * @param rewardListener 動画リワード用のリスナー
     */
    public void setAdfurikunMovieRewardListener(AdfurikunMovieRewardListener rewardListener) {
        this.rewardListener = rewardListener;
        mediator.setAdfurikunMovieListener(rewardListener);
    }

    /**
     * 動画広告を再生する。
     * <p>再生に失敗した場合は再生中フラグを戻し、リスナーに再生失敗を通知する。</p>
     */
    public synchronized void play() {
        // mediator.mPrevPlaying blocks a second play while one is running; the repeated call only
        // logs and returns, without notifying the listener.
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

            // The flag is set before a worker is requested, so a failure there or in awm.play is
            // caught below and clears it again.
            mediator.mPrevPlaying = true;
            awm = mediator.getPlayableWorker();
            LogUtil.debug_i("adfurikun", "[" + appId + "] 再生開始: " + awm.getAdnetworkKey());
            awm.play(mediator);
        } catch (Exception e) {
            LogUtil.debug_w("adfurikun", e.getMessage());
            mediator.mPrevPlaying = false;
            if (rewardListener != null) {
                MovieData data;
                if (awm != null) {
                    data = awm.getMovieData();
                } else {
                    // When no worker was obtained, for example because the ad is not prepared or
                    // there is no network, a placeholder record is reported instead.
                    data = new MovieRewardData("Unknown", "Play error.");
                }
                rewardListener.onFailedPlaying(data);
            }
        }
    }
}
