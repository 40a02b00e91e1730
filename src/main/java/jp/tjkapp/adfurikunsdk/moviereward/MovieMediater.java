/*
 * Mediation of one movie ad (reward or interstitial). It takes the app id's delivery info through
 * GetInfo, makes a worker for each delivered network whose class ships (workerPrefix + key, e.g.
 * MovieReward_6008), preloads them, tells the listener once one is prepared, and hands out the
 * prepared worker that the info's weighting puts first. Runs on the main thread.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.CopyOnWriteArrayList;

class MovieMediater {
    /**
     * While nothing can be notified yet, the prepared check repeats every second.
     */
    private static final long PREPARE_CHECK_MS = 1000;
    /**
     * A failed delivery-info fetch is retried 30 seconds later.
     */
    private static final long GET_INFO_RETRY_MS = 30000;

    // 再生中 (Playの連続実行を防ぐ)
    boolean mPrevPlaying = false;

    private Activity activity;
    private String appId;
    private String workerPrefix;
    private LogUtil logger;
    private GetInfo getInfo;
    /**
     * Replaced on the main thread by setupWorkers and read without a lock by findPlayableWorker
     * and sendBeacon; volatile makes each new reference visible to every reader.
     */
    private volatile AdInfo adInfo;
    /**
     * Iteration works on a snapshot, so adding workers during setupWorkers or clearing them in
     * destroy never breaks a loop in progress.
     */
    private final CopyOnWriteArrayList<AdnetworkWorker> workers = new CopyOnWriteArrayList<AdnetworkWorker>();
    private AdfurikunMovieListener listener;
    /**
     * Makes onPrepareSuccess fire once per play cycle; notifyPlayEnd clears it.
     */
    private boolean prepareNotified = false;
    private boolean destroyed = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    MovieMediater(Activity activity, String appId, String workerPrefix) {
        this.activity = activity;
        this.appId = appId;
        this.workerPrefix = workerPrefix;
        this.logger = LogUtil.getInstance(activity);
        this.getInfo = new GetInfo(activity, appId, FileUtil.getUserAgent(activity));
        this.getInfo.setGetInfoListener(getInfoListener);
        // Applies the one-hour SDK lifetime. A cached answer sets up workers at once; a fetch, if
        // one starts, reports through getInfoListener.
        AdInfo cached = getInfo.getAdInfo(GetInfo.CacheExpirationSettings.SDK_SETTINGS);
        if (cached != null) setupWorkers(cached);
    }

    void setAdfurikunMovieListener(AdfurikunMovieListener listener) {
        this.listener = listener;
        // Posts a check, so a listener set after a worker is already prepared still hears
        // onPrepareSuccess.
        checkPrepared();
    }

    boolean isPrepared() {
        return findPlayableWorker() != null;
    }

    /**
     * 重み付けの順で最初の再生可能なワーカー
     */
    AdnetworkWorker getPlayableWorker() {
        // Callers should check isPrepared first; with no prepared worker this throws.
        AdnetworkWorker worker = findPlayableWorker();
        if (worker == null) throw new IllegalStateException("再生できるアドネットワークがありません。");
        return worker;
    }

    private AdnetworkWorker findPlayableWorker() {
        AdInfo info = adInfo;
        if (info == null) return null;
        // Walks the entries in the info's order, which setupWorkers sorted by weighting. The first
        // prepared worker in that order wins, not the first one created.
        for (AdInfoDetail detail : info.adInfoDetailArray) {
            AdnetworkWorker worker = findWorker(detail.adnetworkKey);
            if (worker != null && worker.isPrepared()) return worker;
        }
        return null;
    }

    private AdnetworkWorker findWorker(String adnetworkKey) {
        for (AdnetworkWorker worker : workers) {
            if (worker.getAdnetworkKey().equals(adnetworkKey)) return worker;
        }
        return null;
    }

    private void setupWorkers(AdInfo info) {
        if (destroyed) return;
        info.sortOnWeighting();
        boolean testMode = AdfurikunBuildConfig.isDebugMode(activity);
        for (AdInfoDetail detail : info.adInfoDetailArray) {
            AdnetworkWorker worker = findWorker(detail.adnetworkKey);
            // A network that already has a worker keeps it and only gets the new options, so a
            // refreshed info never duplicates workers. A worker whose network left the info stays
            // in the list, but it is no longer chosen, since findPlayableWorker walks only the
            // current entries.
            if (worker != null) {
                worker.update(detail.options);
                continue;
            }
            worker = createWorker(detail.adnetworkKey);
            // Skips networks with no class, disabled ones and, in debug mode, any without
            // test-mode support.
            if (worker == null || !worker.isEnable() || (testMode && !worker.isProvideTestMode())) continue;
            try {
                worker.init(activity, detail.options, testMode, this);
                workers.add(worker);
                logger.debug("adfurikun", "[" + appId + "] アドネットワーク作成: " + detail.adnetworkKey);
                worker.preload();
            } catch (Exception e) {
                logger.debug_e("adfurikun", detail.adnetworkKey + ": " + e.getMessage());
            }
        }
        adInfo = info;
        checkPrepared();
    }

    // クラスの無いアドネットワークはnull
    private AdnetworkWorker createWorker(String adnetworkKey) {
        try {
            // For example, prefix MovieReward_ and key 6008 load MovieReward_6008 from this
            // package through its no-argument constructor. A missing class or constructor, or a
            // class that is not an AdnetworkWorker, ends in the catch and gives null.
            Class<?> c = Class.forName(MovieMediater.class.getPackage().getName() + "." + workerPrefix + adnetworkKey);
            return (AdnetworkWorker) c.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            logger.detail("adfurikun", workerPrefix + adnetworkKey + " はありません");
            return null;
        }
    }

    private void checkPrepared() {
        // Removing first keeps a single pending check, however often this is called.
        handler.removeCallbacks(prepareCheck);
        handler.post(prepareCheck);
    }

    private final Runnable prepareCheck = new Runnable() {
        @Override
        public void run() {
            // Stops polling after destroy or once notified; while no listener is set, it keeps
            // polling every second.
            if (destroyed || prepareNotified) return;
            if (listener != null && isPrepared()) {
                prepareNotified = true;
                listener.onPrepareSuccess();
            } else {
                handler.postDelayed(this, PREPARE_CHECK_MS);
            }
        }
    };

    private final Runnable retryGetInfo = new Runnable() {
        @Override
        public void run() {
            getInfo.forceUpdate();
        }
    };

    private final GetInfo.GetInfoListener getInfoListener = new GetInfo.GetInfoListener() {
        @Override
        public void updateSuccess(final AdInfo info) {
            // GetInfo calls this on its fetch thread, so the post moves setupWorkers onto the main
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setupWorkers(info);
                }
            });
        }

        @Override
        public void updateFail(int errorCode, String errorMessage, Exception e) {
            logger.debug_w("adfurikun", "[" + appId + "] 配信情報の取得に失敗: " + errorCode + " " + errorMessage);
            // Each failure schedules one more fetch 30 s later, repeating until one succeeds or
            // the mediator is destroyed. forceUpdate drops the retry if a fetch is already
            // running.
            if (!destroyed) handler.postDelayed(retryGetInfo, GET_INFO_RETRY_MS);
        }
    };

    void sendBeacon(final String type, final String adnetworkKey) {
        AdInfo info = adInfo;
        if (info == null || info.beaconUrl == null) return;
        final String beaconUrl = info.beaconUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A beacon_url that already has a query gets &type=imp&adnetwork_key=6008
                    // appended; one without a query gets ?type=imp&adnetwork_key=6008.
                    String url = beaconUrl + (beaconUrl.contains("?") ? "&" : "?") + "type=" + type
                            + "&adnetwork_key=" + URLEncoder.encode(adnetworkKey, "UTF-8");
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Reading the response code makes the request happen. The body is ignored, and
                    // a failure is only detail-logged.
                    conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception e) {
                    LogUtil.detail_e("adfurikun", type + ": " + e.getMessage());
                }
            }
        }).start();
    }

    void notifyStart(MovieData data) {
        if (listener != null) listener.onStartPlaying(data);
    }

    void notifyFinish(MovieData data) {
        if (listener != null) listener.onFinishedPlaying(data);
    }

    void notifyClose(MovieData data) {
        if (listener != null) listener.onAdClose(data);
    }

    void notifyFailed(MovieData data) {
        if (listener != null) listener.onFailedPlaying(data);
    }

    /**
     * 再生終了: 次の再生を許し、次の準備完了を知らせる
     */
    void notifyPlayEnd(AdnetworkWorker worker, MovieData data) {
        mPrevPlaying = false;
        prepareNotified = false;
        checkPrepared();
    }

    // 配信情報が古ければ取り直す
    void start() {
        // Uses the server's cache_expiration. This may only start a fetch; its result reaches
        // setupWorkers through the listener.
        getInfo.getAdInfo(GetInfo.CacheExpirationSettings.SERVER_SETTINGS);
        checkPrepared();
    }

    void stop() {
        // Only halts the prepared poll; start or setAdfurikunMovieListener restarts it.
        handler.removeCallbacks(prepareCheck);
    }

    void resume() {
        for (AdnetworkWorker worker : workers) worker.resume(activity);
    }

    void pause() {
        for (AdnetworkWorker worker : workers) worker.pause();
    }

    void destroy() {
        // Set first, so a fetch result posted later neither sets up workers nor schedules a retry.
        destroyed = true;
        handler.removeCallbacks(prepareCheck);
        handler.removeCallbacks(retryGetInfo);
        getInfo.destroy();
        for (AdnetworkWorker worker : workers) worker.destroy();
        workers.clear();
        listener = null;
    }
}
