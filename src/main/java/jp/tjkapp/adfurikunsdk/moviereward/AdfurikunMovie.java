/*
 * Base of the movie ads: holds the app id and the activity, and runs the ad through its mediator,
 * which starts preparing as soon as the ad is made.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

public class AdfurikunMovie {
    protected String appId;
    protected Activity activity;
    protected MovieMediater mediator;

    /**
     * 動画リワード広告 (MovieReward_のワーカー)
     */
    public AdfurikunMovie(String appId, Activity activity) {
        this(appId, activity, "MovieReward_");
    }

    AdfurikunMovie(String appId, Activity activity, String workerPrefix) {
        this.appId = appId;
        this.activity = activity;
        this.mediator = new MovieMediater(activity, appId, workerPrefix);
    }

    /**
     * 再生できる動画があるか
     */
    public boolean isPrepared() {
        return mediator.isPrepared();
    }

    protected boolean isNetworkConnected() {
        return Util.isConnected(activity);
    }

    public void onStart() {
        mediator.start();
    }

    public void onResume() {
        mediator.resume();
    }

    public void onPause() {
        mediator.pause();
    }

    public void onStop() {
        mediator.stop();
    }

    public void onDestroy() {
        mediator.destroy();
    }
}
