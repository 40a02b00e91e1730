/*
 * Coordinates a set of ad network workers for native video ads, with every step run as a task
 * posted on one Handler. An AdInfo arrives through setAdInfo. load or changeAd then posts
 * loadAdInfoTask, which adopts that info and starts three chains: setupWorkerTask creates one
 * worker per network detail, fillWorkersTask asks the workers for ads in round-robin order, and
 * selectPlayableAdTask hands the best ready ad to the listener or layout. startPollingAdInfo takes
 * a parallel path that only preloads. Each chain's TaskStatus flag stops a second copy from being
 * posted while one runs, and destroy sets DESTROY, which every task checks.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

abstract class NativeAdMediatorCommon {
    private Activity activity;
    private LogUtil logger;
    private Handler handler;
    private String appId;
    private String userAgent;

    private NativeAdMovieMediator.MediatorMode mode;
    /**
     * Keyed by ad network key and filled through addPlayableAdInfoMap; selectPlayableAdTask reads
     * the entry whose key matches the chosen worker and removes it once handed out.
     */
    private ConcurrentHashMap<String, AdfurikunMovieNativeAdInfo> playableAdInfoMap = new ConcurrentHashMap<>();
    /**
     * Pending info from setAdInfo; it is adopted only when infoUpdated or needsAdRefresh is set,
     * and is then reset to null.
     */
    private AdInfo nextAdInfo;
    /**
     * Info in use; the order of its adInfoDetailArray after sortOnWeighting decides both the order
     * of worker setup and which ready worker selectPlayableAdTask prefers.
     */
    private AdInfo adInfo;
    /**
     * Workers holding a ready ad, added through addPlayableList; a worker leaves the list when its
     * ad is handed out.
     */
    private LinkedList<NativeAdApiWorker> playableWorkers;
    /**
     * Created workers, visited round-robin by workerIndex modulo workerCount in the fill and
     * preload tasks.
     */
    protected ArrayList<NativeAdApiWorker> workers;

    // 表示ビュー
    private AdfurikunMovieNativeAdLayout layout = null;

    // リスナークラス
    private AdfurikunMovieNativeAdListener movieAdListener;
    private AdfurikunMovieNativeAdViewListener movieAdViewListener;
    private NativeAdApiWorker.NativeAdApiWorkerListener workerListener;

    // タスク実行状態
    private TaskStatus setupTaskStatus = TaskStatus.IDLE;
    /**
     * START while the matching chain is running; the update methods post a task only when its flag
     * is IDLE, so at most one chain of each kind is active.
     */
    private TaskStatus loadTaskStatus = TaskStatus.IDLE;
    private TaskStatus finishTaskStatus = TaskStatus.IDLE;
    private TaskStatus requestTaskStatus = TaskStatus.IDLE;
    /**
     * Set by notifyGetInfoUpdate; it makes the next load adopt nextAdInfo, and it makes
     * setupWorkerTask clear workers so they are rebuilt.
     */
    private boolean infoUpdated = false;

    // 読み込み中ワーカー数
    private int loadingWorkerNum = 0;
    /**
     * Changed through the increment and decrement methods and compared with getMaxLoadingNum
     * before the fill or preload chain starts another request.
     */
    private int preLoadingWorkerNum = 0;

    // 取得中アドネットワーク indexバージョン
    private int workerIndex = 0;

    /**
     * loadAdInfoTask reruns every retryIntervalMs while no info exists, so it gives up with
     * API_REQUEST_FAILURE after 10 retries, about 20 s; pollAdInfoTask waits the same way on
     * waitCount but stops silently.
     */
    private int retryCount = 0;
    private final int maxWaitCount = 10;
    private final long waitIntervalMs = 2000;
    private int waitCount = 0;
    private final int maxRetries = 10;
    private final long retryIntervalMs = 2000;
    /**
     * Number of details in adInfo, not of created workers; it is the round-robin modulus and a cap
     * on playable ads and request failures.
     */
    protected int workerCount = 0;
    private int requestFailCount = 0;
    private boolean invalidAppId = false;

    public void setAdInfo(AdInfo ai) {
        nextAdInfo = ai;
    }

    /**
     * Must run before load, changeAd or startPollingAdInfo, because they use activity and handler;
     * the lists are shared with the caller, not copied.
     */
    public void init(Activity activity, String appId, String userAgent, Handler handler, ArrayList<NativeAdApiWorker> workers, LinkedList<NativeAdApiWorker> playableWorkers, NativeAdApiWorker.NativeAdApiWorkerListener workerListener, NativeAdMovieMediator mediator) {
        this.activity = activity;
        this.appId = appId;
        this.userAgent = userAgent;
        this.handler = handler;
        this.workers = workers;
        this.playableWorkers = playableWorkers;
        this.workerListener = workerListener;
        this.movieMediator = mediator;
        logger = LogUtil.getInstance(this.activity);
    }

    public void setAdfurikunMovieNativeAdListener(AdfurikunMovieNativeAdListener listener) {
        this.movieAdListener = listener;
    }

    public void setAdfurikunMovieNativeAdViewListener(AdfurikunMovieNativeAdViewListener listener) {
        this.movieAdViewListener = listener;
    }

    public void setMode(NativeAdMovieMediator.MediatorMode mode) {
        this.mode = mode;
    }

    /**
     * Does nothing after destroy; offline reports NO_NETWORK at once, and otherwise posts
     * loadAdInfoTask unless one already holds START.
     */
    public void load() {
        if(status != MediatorStatus.DESTROY) {
            if(!Util.isConnected(activity)) {
                doErrorCallback(AdfurikunMovieError.MovieErrorType.NO_NETWORK);
            } else if(requestTaskStatus == TaskStatus.IDLE) {
                handler.post(loadAdInfoTask);
            }
        }
    }

    private boolean changingAd = false;
    /**
     * Like load, but it first sets changingAd, so updateAdInfo resets all chain flags and drops
     * queued setup, fill and select tasks before restarting them; in view mode an error also
     * reaches layout.onChangeAdError.
     */
    public void changeAd() {
        changingAd = true;
        if(status != MediatorStatus.DESTROY) {
            if (!Util.isConnected(activity)) {
                doErrorCallback(AdfurikunMovieError.MovieErrorType.NO_NETWORK);
            } else if (requestTaskStatus == TaskStatus.IDLE) {
                handler.post(loadAdInfoTask);
            }
        }
    }

    /**
     * Starts the preload-only path; unlike load, it reports nothing when offline.
     */
    void startPollingAdInfo() {
        if(status != MediatorStatus.DESTROY && Util.isConnected(activity)) {
            handler.post(pollAdInfoTask);
        }
    }

    protected Runnable pollAdInfoTask = new Runnable() {
        @Override
        public void run() {
            // Steps aside while loadAdInfoTask holds START, since that task adopts the info
            // itself.
            if (requestTaskStatus != TaskStatus.START) {
                // needsAdRefresh starts true, so the first pass adopts nextAdInfo even without
                // notifyGetInfoUpdate; after that, only a notified update replaces the current
                // info.
                if (nextAdInfo != null && (infoUpdated || needsAdRefresh)) {
                    applyAdInfo(nextAdInfo, true);
                    nextAdInfo = null;
                    needsAdRefresh = false;
                } else if (adInfo != null) {
                    applyAdInfo(adInfo, false);
                } else {
                    // With no info at all, it polls again every waitIntervalMs up to maxWaitCount
                    // times, then resets the counter and stops without reporting an error.
                    if (waitCount >= maxWaitCount) {
                        waitCount = 0;
                    } else {
                        waitCount++;
                        handler.postDelayed(pollAdInfoTask, waitIntervalMs);
                    }
                }
            }
        }
    };

    protected Runnable loadAdInfoTask = new Runnable() {
        @Override
        public void run() {
            // START here makes load and changeAd skip posting a duplicate and makes pollAdInfoTask
            // step aside until the flag returns to IDLE.
            requestTaskStatus = TaskStatus.START;
            if (nextAdInfo != null && (infoUpdated || needsAdRefresh)) {
                updateAdInfo(nextAdInfo, true);
                nextAdInfo = null;
                needsAdRefresh = false;
                requestTaskStatus = TaskStatus.IDLE;
            } else if (adInfo != null) {
                updateAdInfo(adInfo, false);
                requestTaskStatus = TaskStatus.IDLE;
            } else {
                // The flag stays START through the retries. With retryCount 0, each run raises it
                // by one and reposts, and the run that sees 10 reports the failure, so there are
                // 10 delayed retries.
                if (retryCount >= maxRetries) {
                    doErrorCallback(AdfurikunMovieError.MovieErrorType.API_REQUEST_FAILURE);
                    retryCount = 0;
                    requestTaskStatus = TaskStatus.IDLE;
                } else {
                    retryCount++;
                    handler.postDelayed(loadAdInfoTask, retryIntervalMs);
                }
            }
        }
    };

    /**
     * Preload path: with isNewInfo true it adopts and sorts the info and starts setup if idle, and
     * in either case it starts preloading unless a fill chain is running.
     */
    private void applyAdInfo(AdInfo ai, boolean isNewInfo) {
        if (ai != null) {
            synchronized (this) {
                if (status != MediatorStatus.DESTROY) {
                    if (isNewInfo) {
                        adInfo = ai;
                        adInfo.sortOnWeighting();
                        if (setupTaskStatus == TaskStatus.IDLE) {
                            postSetupWorker();
                        }
                    }
                    if (loadTaskStatus == TaskStatus.IDLE) {
                        postPreloadWorkers();
                    }
                }
            }
        }
    }

    /**
     * Load path: it adopts info the same way as applyAdInfo and then starts the fill and select
     * chains if idle. A pending changeAd first forces all three flags to IDLE and removes queued
     * tasks, so every chain restarts under the new info.
     */
    private void updateAdInfo(AdInfo ai, boolean isNewInfo) {
        if (ai != null) {
            synchronized (this) {
                if (changingAd) {
                    changingAd = false;
                    loadTaskStatus = TaskStatus.IDLE;
                    finishTaskStatus = TaskStatus.IDLE;
                    setupTaskStatus = TaskStatus.IDLE;
                    handler.removeCallbacks(setupWorkerTask);
                    handler.removeCallbacks(fillWorkersTask);
                    handler.removeCallbacks(selectPlayableAdTask);
                }
                if(status != MediatorStatus.DESTROY) {
                    if (isNewInfo) {
                        adInfo = ai;
                        adInfo.sortOnWeighting();
                        if (setupTaskStatus == TaskStatus.IDLE) {
                            postSetupWorker();
                        }
                    }
                    if (loadTaskStatus == TaskStatus.IDLE) {
                        postFillWorkers();
                    }
                    if (finishTaskStatus == TaskStatus.IDLE) {
                        postSelectPlayableAd();
                    }
                }
            }
        }
    }

    /**
     * Each run creates a worker for the first detail that has no worker with the same key, then
     * reposts itself. For example, with details A, B, C and workers [A], one run creates B and the
     * next creates C.
     */
    protected Runnable setupWorkerTask = new Runnable() {
        @Override
        public void run() {
            setupTaskStatus = TaskStatus.START;
            if(status != MediatorStatus.DESTROY) {
                // Taken from the detail list, so it can exceed workers.size() while setup is still
                // under way.
                workerCount = adInfo.adInfoDetailArray.size();
                if (adInfo.bannerKind == 15) {
                    invalidAppId = false;
                    if (infoUpdated) {
                        workers.clear();
                        infoUpdated = false;
                    }
                    AdInfoDetail aid;
                    boolean setupNotFinished = false;
                    // ワーカー未作成のアドネットワークを探す
                    Iterator<AdInfoDetail> iterator = adInfo.adInfoDetailArray.iterator();
                    // setupNotFinished true means the current detail already has a worker, so the
                    // search goes on; an exception while comparing counts as a match and skips
                    // that detail.
                    do {
                        // When the iterator runs out, aid is null and setup ends below, whether
                        // setupNotFinished holds true from the previous match or false for an
                        // empty list.
                        if (!iterator.hasNext()) {
                            aid = null;
                            break;
                        }
                        aid = iterator.next();
                        try {
                            setupNotFinished = false;
                            for (int i = 0; i < workers.size(); i++) {
                                NativeAdApiWorker worker = workers.get(i);
                                if (worker != null && aid.adnetworkKey.equals(worker.getAdnetworkKey())) {
                                    setupNotFinished = true;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            logger.detail_e("adfurikun", "mSetupWorkerTask");
                            logger.detail_e("adfurikun", e.getMessage());
                            setupNotFinished = true;
                        }
                        if (status == MediatorStatus.DESTROY) {
                            return;
                        }
                    } while (setupNotFinished);
                    // セットアップ終了
                    if (setupNotFinished || aid == null) {
                        setupTaskStatus = TaskStatus.IDLE;
                        return;
                    }
                    // Worker のセットアップ
                    if (aid != null) {
                        NativeAdApiWorker worker = NativeAdApiWorker.createWorker(aid.adnetworkKey);
                        long delay = getSetupDelayMs();
                        // A worker that is missing or not enabled has its detail removed from
                        // adInfo; this shrinks workerCount so fill and select stop counting it,
                        // and the next setup runs without delay.
                        if (worker != null && worker.isEnable()) {
                            try {
                                worker.init(activity, appId, aid, userAgent, handler);
                                workers.add(worker);
                                logger.debug("adfurikun", "アドネットワーク作成: " + worker.getAdnetworkKey());
                                worker.setAdfurikunMovieNativeAdListener(movieAdListener);
                                worker.setAdfurikunMovieNativeAdViewListener(movieAdViewListener);
                                worker.setAdfurikunMovieNativeAdWorkerListener(workerListener);
                            } catch (Exception e) {
                                logger.detail_e("adfurikun", "mSetupWorkerTask");
                                logger.detail_e("adfurikun", e.getMessage());
                            }
                        } else {
                            if (worker != null) {
                                logger.debug("adfurikun", "アドネットワーク作成不能: " + worker.getAdnetworkKey());
                            }
                            adInfo.adInfoDetailArray.remove(aid);
                            workerCount = adInfo.adInfoDetailArray.size();
                            delay = 0;
                        }
                        logger.detail("adfurikun", "次のアドネットワーク作成をリクエスト");
                        // The chain continues one worker per delay; with getSetupDelayMs 2000 and
                        // three networks, the third worker is made about 4 s after the first.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                postSetupWorker();
                            }
                        }, delay);
                    }
                } else {
                    // 対象外の広告種別
                    invalidAppId = true;
                }
            }
        }
    };

    // 取得中状態管理
    protected Runnable fillWorkersTask = new Runnable() {
        @Override
        public void run() {
            loadTaskStatus = TaskStatus.START;
            if (status == MediatorStatus.DESTROY) {
                return;
            }
            // DLを開始したワーカーの管理
            synchronized (this) {
                // The check is <=, so with getMaxLoadingNum 2 a request still starts while two are
                // loading.
                if (loadingWorkerNum <= getMaxLoadingNum() && workerCount > 0 && workers.size() > 0) {
                    // The modulus keeps the index below the detail count. If fewer workers exist
                    // than details, get throws and the exception is swallowed; nextWorker is then
                    // skipped, so the same index is tried on the next run.
                    int idx = workerIndex % workerCount;
                    try {
                        NativeAdApiWorker worker = workers.get(idx);
                        // Workers already holding an ad or already loading are passed over but
                        // still count as visited, since nextWorker runs either way.
                        if (playableWorkers.contains(worker)) {
                            // 既に取得済みのため何もしない
                        } else if (worker.isLoading()) {
                            // 既に取得中のため何もしない
                        } else {
                            worker.requestApi();
                            incrementLoadingWorkerNum();
                        }

                        nextWorker();
                    } catch (IndexOutOfBoundsException e) {
                        // Do nothing.
                    }
                }
            }

            // 取得したワーカーの管理
            if (playableWorkers.size() < getMaxPlayableNum() && playableWorkers.size() < workerCount) {
                if (workerIndex >= workerCount) {
                    // 最大FillWorkerに到達したので終了
                    loadTaskStatus = TaskStatus.IDLE;
                    workerIndex = 0;
                } else {
                    // 動画取得数未満なので、さらにワーカー取得を試みる
                    handler.postDelayed(fillWorkersTask, getFillIntervalMs());
                }
            } else {
                // 動画が取得できたので終了
                loadTaskStatus = TaskStatus.IDLE;
            }
        }
    };

    // 優先アドネットワーク状態管理
    protected Runnable preloadWorkersTask = new Runnable() {
        @Override
        public void run() {
            // Returns at once while a fill chain is running, because both chains advance the
            // shared workerIndex.
            if (status == MediatorStatus.DESTROY || loadTaskStatus == TaskStatus.START) {
                return;
            }
            synchronized (this) {
                if (preLoadingWorkerNum <= getMaxLoadingNum() && workerCount > 0 && workers.size() > 0) {
                    int idx = workerIndex % workerCount;
                    try {
                        NativeAdApiWorker worker = workers.get(idx);
                        worker.preload();
                        incrementPreLoadingWorkerNum();
                        nextWorker();
                    } catch (IndexOutOfBoundsException e) {
                        // Do nothing.
                    }
                }
            }

            // Unlike the fill chain, this one stops only when the index has passed every detail.
            if (workerIndex >= workerCount) {
                // 最大FillWorkerに到達したので終了
                workerIndex = 0;
            } else {
                // 動画取得数未満なので、さらにワーカー取得を試みる
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        postPreloadWorkers();
                    }
                }, getFillIntervalMs());
            }
        }
    };

    /**
     * Scans the details in weighted order and takes the first one whose key matches a ready
     * worker, so the highest-weighted ready network wins whatever loaded first.
     */
    protected Runnable selectPlayableAdTask = new Runnable() {
        @Override
        public void run() {
            finishTaskStatus = TaskStatus.START;
            NativeAdApiWorker worker = null;
            // invalidAppId comes from setupWorkerTask for an unsupported bannerKind; clearing
            // setupTaskStatus here releases the START that setupWorkerTask left set on that path.
            if (invalidAppId) {
                doErrorCallback(AdfurikunMovieError.MovieErrorType.INVALID_APP_ID);
                finishTaskStatus = TaskStatus.IDLE;
                setupTaskStatus = TaskStatus.IDLE;

                requestFailCount = 0;
                requestRetryCount = 0;
                return;
            }
            if (status == MediatorStatus.DESTROY) {
                return;
            }

            // The inner loop leaves worker non-null only on a key match, because it is reset to
            // null after each non-matching entry.
            for (AdInfoDetail detail : adInfo.adInfoDetailArray) {
                try {
                    for (int i = 0; i < playableWorkers.size(); i++) {
                        worker = playableWorkers.get(i);
                        if (worker != null && detail.adnetworkKey.equals(worker.getAdnetworkKey())) {
                            break;
                        }
                        worker = null;
                    }
                } catch (Exception e) {
                    worker = null;
                }
                if (worker != null) {
                    // ループ終了
                    break;
                } else if (status == MediatorStatus.DESTROY) {
                    return;
                }
            }
            if (worker != null) {
                currentAdnetworkKey = worker.getAdnetworkKey();
                // Null if no info was stored under this key.
                final AdfurikunMovieNativeAdInfo nativeAdInfo = playableAdInfoMap.get(currentAdnetworkKey);
                // NATIVE_AD mode passes the info to the listener on the UI thread, and view mode
                // passes it to the layout; in view mode with no layout, control falls through to
                // the retry logic below.
                if (mode == NativeAdMovieMediator.MediatorMode.NATIVE_AD) {
                    // リスナーコール
                    if (movieAdListener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                movieAdListener.onNativeMovieAdLoadFinish(nativeAdInfo, appId);
                            }
                        });
                    }
                    finishTaskStatus = TaskStatus.IDLE;
                    // ワーカーとリスト、ビューの管理
                    playableWorkers.remove(worker);
                    playableAdInfoMap.remove(currentAdnetworkKey);
                    requestFailCount = 0;
                    requestRetryCount = 0;
                    return;
                } else if (layout != null) {
                    layout.setNativeAdInfo(playableAdInfoMap.get(currentAdnetworkKey));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layout.setAutoReloadInterval(adInfo.rotationInterval);
                            layout.updateNativeAd();
                        }
                    });
                    // リスナーコール
                    if (movieAdViewListener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                movieAdViewListener.onNativeMovieAdViewLoadFinish(appId);
                            }
                        });
                    }
                    // ワーカーとリスト、ビューの管理
                    playableWorkers.remove(worker);
                    playableAdInfoMap.remove(currentAdnetworkKey);
                    requestFailCount = 0;
                    finishTaskStatus = TaskStatus.IDLE;
                    requestRetryCount = 0;
                    return;
                }
            } else if (requestFailCount >= workerCount || requestFailCount >= getMaxRequestFailCount() || requestRetryCount > 30) {
                // 取得困難なのでエラーを返す
                doErrorCallback(AdfurikunMovieError.MovieErrorType.NO_AD);
                requestFailCount = 0;
                requestRetryCount = 0;
                finishTaskStatus = TaskStatus.IDLE;
                return;
            }
            // 再生できる動画を表示できないならリトライする
            if (!Util.isConnected(activity)) {
                doErrorCallback(AdfurikunMovieError.MovieErrorType.NO_NETWORK);
                requestFailCount = 0;
                requestRetryCount = 0;
                finishTaskStatus = TaskStatus.IDLE;
                return;
            }
            // Every ending path of this task resets this counter and requestFailCount to 0.
            requestRetryCount++;

            handler.postDelayed(selectPlayableAdTask, getRetryIntervalMs());
        }
    };

    private boolean needsAdRefresh = true;
    /**
     * Becomes DESTROY only in destroy and never returns to IDLE here, so a destroyed instance
     * ignores later loads.
     */
    private MediatorStatus status = MediatorStatus.IDLE;
    private NativeAdMovieMediator movieMediator;

    public void stop() {}

    /**
     * Makes the next load or poll adopt nextAdInfo and makes the next setup run rebuild all
     * workers.
     */
    public void notifyGetInfoUpdate() {
        infoUpdated = true;
    }

    /**
     * Counterpart of incrementLoadingWorkerNum in fillWorkersTask; if decrements stop arriving,
     * the fill guard stops starting requests once the count passes getMaxLoadingNum.
     */
    public synchronized void decrementLoadingWorkerNum() {
        loadingWorkerNum--;
    }

    public synchronized void incrementLoadingWorkerNum() {
        loadingWorkerNum++;
    }

    public synchronized void incrementPreLoadingWorkerNum() {
        preLoadingWorkerNum++;
    }

    public synchronized void decrementPreLoadingWorkerNum() {
        preLoadingWorkerNum--;
    }

    public synchronized void nextWorker() {
        workerIndex++;
    }

    private String currentAdnetworkKey = null;

    /**
     * Replaces any earlier info under the same key.
     */
    public void addPlayableAdInfoMap(String adnetworkKey, AdfurikunMovieNativeAdInfo nativeAdInfo) {
        playableAdInfoMap.put(adnetworkKey, nativeAdInfo);
    }

    /**
     * Posts the shared Runnable; the fill and select chains also repost the task itself when
     * delayed, so removeCallbacks removes those too, but not the setup and preload chains'
     * anonymous delayed wrappers, which post the task again when they fire.
     */
    protected void postSetupWorker() {
        handler.post(setupWorkerTask);
    }

    protected void postFillWorkers() {
        handler.post(fillWorkersTask);
    }

    protected void postPreloadWorkers() {
        handler.post(preloadWorkersTask);
    }

    protected void postSelectPlayableAd() {
        handler.post(selectPlayableAdTask);
    }

    /**
     * Appends without checking for duplicates; selectPlayableAdTask removes one occurrence per
     * hand-out.
     */
    public synchronized void addPlayableList(NativeAdApiWorker worker) {
        playableWorkers.add(worker);
    }

    private int requestRetryCount = 0;

    public void incrementRequestFailCount() {
        requestFailCount++;
    }

    /**
     * DESTROY is set first, so a task already running stops at its next status check. Delayed
     * setup and preload wrappers still fire later, but the tasks they post return on DESTROY;
     * exceptions here are swallowed.
     */
    public void destroy() {
        try {
            status = MediatorStatus.DESTROY;
            playableAdInfoMap.clear();
            adInfo = null;
            nextAdInfo = null;
            handler.removeCallbacks(loadAdInfoTask);
            handler.removeCallbacks(fillWorkersTask);
            handler.removeCallbacks(preloadWorkersTask);
            handler.removeCallbacks(selectPlayableAdTask);
            handler.removeCallbacks(setupWorkerTask);
            movieAdListener = null;
            movieAdViewListener = null;
        } catch (Exception e) { }
    }

    public void setLayout(AdfurikunMovieNativeAdLayout layout) {
        this.layout = layout;
    }

    /**
     * Reports on the UI thread to the listener for the current mode; with no mode set, or after
     * destroy has cleared the listeners, nothing is reported.
     */
    public void doErrorCallback(final AdfurikunMovieError.MovieErrorType errorType) {
        if(mode == NativeAdMovieMediator.MediatorMode.NATIVE_AD) {
            if(movieAdListener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        movieAdListener.onNativeMovieAdLoadError(new AdfurikunMovieError(errorType), appId);
                    }
                });
            }
        } else if(mode == NativeAdMovieMediator.MediatorMode.NATIVE_AD_VIEW) {
            if(movieAdViewListener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        movieAdViewListener.onNativeMovieAdViewLoadError(new AdfurikunMovieError(errorType), appId);
                    }
                });
                if(changingAd) {
                    layout.onChangeAdError();
                }
            }
        }
    }

    /**
     * Subclasses supply these; the intervals are in milliseconds and feed the delayed reposts of
     * the select, fill and setup chains.
     */
    abstract long getRetryIntervalMs();

    abstract long getFillIntervalMs();

    abstract long getSetupDelayMs();

    abstract int getMaxLoadingNum();

    abstract int getMaxPlayableNum();

    abstract int getMaxRequestFailCount();

    private enum MediatorStatus {
        IDLE,
        DESTROY,
    }

    private enum TaskStatus {
        IDLE,
        START;
    }

}
