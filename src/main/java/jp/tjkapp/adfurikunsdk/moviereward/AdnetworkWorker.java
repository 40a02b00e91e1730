/*
 * One ad network of a movie ad. A subclass wraps the network's SDK; the mediator makes it from the
 * delivery info, hands it the network's options and preloads it, and the subclass reports its
 * play through the notify methods.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Bundle;

abstract class AdnetworkWorker {
    protected LogUtil logger;
    protected Activity activity;
    // 配信情報のアドネットワーク別オプション
    protected Bundle options;
    protected boolean testMode;
    /**
     * Set only by init; every send and notify helper below dereferences it, so each needs init to
     * have run first.
     */
    private MovieMediater movieMediater;

    /**
     * Must run before any other call. It fills the fields that subclasses read and replaces a null
     * options with an empty Bundle, so subclasses can read keys without a null check. initWorker
     * runs last, so the subclass sees every field set.
     */
    void init(Activity activity, Bundle options, boolean testMode, MovieMediater movieMediater) {
        this.logger = LogUtil.getInstance(activity);
        this.activity = activity;
        this.options = (options != null) ? options : new Bundle();
        this.testMode = testMode;
        this.movieMediater = movieMediater;
        initWorker();
    }

    protected abstract void initWorker();

    /**
     * The mediator matches workers to delivery entries with equals on this key, and beacons carry
     * it, so it must be non-null and equal the delivered adnetwork_key.
     */
    public abstract String getAdnetworkKey();

    public abstract MovieData getMovieData();

    /**
     * The mediator polls this about once a second until some worker answers true.
     */
    public abstract boolean isPrepared();

    public abstract void play(MovieMediater mediater);

    /**
     * A worker answering false here is dropped before init; in test mode, one whose
     * isProvideTestMode is false is dropped too.
     */
    public abstract boolean isEnable();

    public abstract boolean isProvideTestMode();

    public void preload() {}

    // 配信情報の更新
    public void update(Bundle options) {}

    public void pause() {}

    public void resume(Activity activity) {}

    public void destroy() {}

    /**
     * アドネットワークのSDKが組み込まれているか
     */
    protected boolean isAdnetworkAvailable(String adnetworkKey, String className) {
        // Loads the class by name; a missing SDK class raises ClassNotFoundException, which is
        // logged as a warning and gives false.
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            LogUtil.debug_w("adfurikun", adnetworkKey + ": " + className + " がありません");
            return false;
        }
    }

    /**
     * Beacon helpers send nothing while the mediator has no delivery info or the info has no
     * beacon_url.
     */
    protected void sendImpression() {
        movieMediater.sendBeacon("imp", getAdnetworkKey());
    }

    protected void sendFinish() {
        movieMediater.sendBeacon("finish", getAdnetworkKey());
    }

    protected void notifyStart(MovieData data) {
        movieMediater.notifyStart(data);
    }

    protected void notifyFinish(MovieData data) {
        movieMediater.notifyFinish(data);
    }

    protected void notifyClose(MovieData data) {
        movieMediater.notifyClose(data);
    }

    protected void notifyFailed(MovieData data) {
        movieMediater.notifyFailed(data);
    }

    /**
     * Lets the mediator accept the next play and restart its prepared check, so call it once a
     * play is over.
     */
    protected void notifyPlayEnd(AdnetworkWorker worker, MovieData data) {
        movieMediater.notifyPlayEnd(worker, data);
    }
}
