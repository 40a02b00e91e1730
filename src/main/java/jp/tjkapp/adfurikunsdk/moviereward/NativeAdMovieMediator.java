/*
 * Chooses and drives a native-ad mediator that matches the device's current connection, keeping
 * one cached instance per connection state so that switching back reuses it. load() and changeAd()
 * first call changeMediator(), which swaps in the matching mediator, stops the old one and
 * reattaches the stored listener. Every mediator shares this object's handler, worker lists and
 * WorkerListener. Delivery info comes from GetInfo: results arrive through getInfoListener,
 * failures are retried with growing delays, and a self-rescheduling updater on a background
 * handler thread pushes info into the active mediator every 10 seconds.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

class NativeAdMovieMediator {
    private Activity activity;
    private String appId;
    private String userAgent;
    private LogUtil logUtil;
    private NativeAdMediatorCommon mediator;
    private AdfurikunMovieNativeAdListener listener;
    private AdfurikunMovieNativeAdViewListener viewListener;
    private AdfurikunMovieNativeAdLayout movieLayout;
    /**
     * Decides which listener changeMediator() reattaches and whether load()/changeAd() hand
     * movieLayout to the mediator; it must be set before the first load, because each cached
     * mediator receives the mode only once, when it is created.
     */
    private MediatorMode mode = MediatorMode.NATIVE_AD;
    /**
     * Number of consecutive GetInfo failures; it drives the retry delay and is reset on any
     * success or once it passes 10.
     */
    private int retryCount = 0;
    /**
     * Makes changeMediator() start the info-update loop only on the first swap; later connection
     * changes reuse the loop already running on the handler.
     */
    private boolean firstLoad = true;

    private GetInfo getInfo;
    private Handler handler;
    /**
     * These three collections are passed by reference to every mediator in init(), so all cached
     * mediators see and modify the same worker state.
     */
    private ArrayList<NativeAdApiWorker> workers;
    private LinkedList<NativeAdApiWorker> playableWorkers;
    /**
     * Keyed by the value returned by Util.getConnectionState, where 1 selects the Wifi mediator
     * and anything else the mobile one.
     */
    private HashMap<Integer,NativeAdMediatorCommon> mediatorCache;

    private WorkerListener workerListener;
    enum MediatorMode {
        NATIVE_AD,
        NATIVE_AD_VIEW
    }

    public NativeAdMovieMediator(Activity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
        this.userAgent = FileUtil.getUserAgent(activity);

        this.getInfo = new GetInfo(this.activity, this.appId, this.userAgent);
        this.getInfo.setGetInfoListener(getInfoListener);

        this.logUtil = LogUtil.getInstance(this.activity);

        // GetInfo retries and the periodic updaters all run on this thread's looper rather than on
        // the UI thread.
        HandlerThread thread = new HandlerThread("adfurikun_native_ad_movie");
        thread.start();
        this.handler = new Handler(thread.getLooper());
        this.workers = new ArrayList<NativeAdApiWorker>();
        this.playableWorkers = new LinkedList<NativeAdApiWorker>();
        this.mediatorCache = new HashMap<Integer, NativeAdMediatorCommon>();
        this.workerListener = new WorkerListener();
    }

    /**
     * changeMediator() runs first so that mediator is non-null and matches the current connection
     * before the layout is attached and loading starts.
     */
    public void load() {
        changeMediator();
        if(this.mode == MediatorMode.NATIVE_AD_VIEW) {
            mediator.setLayout(movieLayout);
        }
        mediator.load();
    }

    public void changeAd() {
        changeMediator();
        if(this.mode == MediatorMode.NATIVE_AD_VIEW) {
            mediator.setLayout(movieLayout);
        }
        mediator.changeAd();
    }

    void startMediator() {
        this.mediator.startPollingAdInfo();
    }

    /**
     * Synchronized so that two callers cannot both see a stale mediator and stop or replace it
     * twice; returns true only when a different instance became active.
     */
    public synchronized boolean changeMediator() {
        boolean isChanged = false;

        int cState = Util.getConnectionState(this.activity);
        NativeAdMediatorCommon tempMediator = this.mediatorCache.get(cState);
        if(tempMediator == null) {
            switch(cState) {
                case 1:
                    tempMediator = new NativeAdMediatorWifi();
                    logUtil.detail( "adfurikun", "Wifiに接続");
                    break;
                default:
                    tempMediator = new NativeAdMediatorMobile();
                    logUtil.detail( "adfurikun", "キャリアに接続");
                    break;
            }

            // A new mediator gets the shared handler, worker lists and listener, plus this object
            // as a back-reference, then is cached so the same instance is reused whenever the
            // connection returns to this state.
            tempMediator.init(this.activity, this.appId, this.userAgent,
                    this.handler, this.workers, this.playableWorkers ,this.workerListener, this);
            tempMediator.setMode(this.mode);
            this.mediatorCache.put(cState, tempMediator);
        }

        // Identity comparison: this is true on the very first call (mediator is null) and whenever
        // the connection state maps to a different cached instance.
        if(mediator != tempMediator) {

            // mediatorが存在しない or 接続情報が変化した
            String msg = (cState == 0) ? "キャリアに切り替えた" : "Wifiに切り替えた";
            logUtil.detail("adfurikun", msg);
            if(mediator != null) {
                logUtil.detail("adfurikun", "以前のメディエータを停止");
                mediator.stop();
            }
            logUtil.detail("adfurikun", "メディエータを交換");
            mediator = tempMediator;

            // 初回のみ配信情報の更新を開始する
            if(firstLoad) {
                scheduleInfoUpdate(GetInfo.CacheExpirationSettings.SDK_SETTINGS);
                firstLoad = false;
            }

            // The listener is reapplied because a mediator that has just been swapped in may never
            // have received it.
            if(this.mode == MediatorMode.NATIVE_AD) {
                setAdfurikunMovieNativeAdListener(listener);
            } else {
                setAdfurikunMovieNativeAdViewListener(viewListener);
            }
            isChanged = true;
        }

        return isChanged;
    }


    /**
     * Only posts the updater; the updater re-posts itself, so a single call starts a repeating
     * cycle.
     */
    protected void scheduleInfoUpdate(final GetInfo.CacheExpirationSettings expirationSettings) {
        if (handler != null) {
            if (expirationSettings == GetInfo.CacheExpirationSettings.SERVER_SETTINGS) {
                handler.post(serverSettingsUpdater);
            } else {
                handler.post(sdkSettingsUpdater);
            }
        }
    }

    public void setAdfurikunMovieNativeAdListener(AdfurikunMovieNativeAdListener l) {
        this.listener = l;
        if(this.mediator != null) {
            this.mediator.setAdfurikunMovieNativeAdListener(this.listener);
        }
    }

    public void setAdfurikunMovieNativeAdViewListener( AdfurikunMovieNativeAdViewListener l) {
        this.viewListener = l;
        if(this.mediator != null) {
            this.mediator.setAdfurikunMovieNativeAdViewListener(this.viewListener);
        }
    }

    public void setMovieLayout(AdfurikunMovieNativeAdLayout l) {
        this.movieLayout = l;
    }

    public void setMode(MediatorMode mode) {
        this.mode = mode;
    }

    /**
     * Stops GetInfo and the mediator first, then releases the workers and removes the queued
     * runnables so nothing touches the fields after they are nulled; any exception is swallowed.
     */
    public void destroy() {
        try {

            if(this.getInfo != null) {
                this.getInfo.destroy();
            }

            if(mediator != null) {
                mediator.destroy();
            }

            for(int i=0; i< workers.size();i++) {
                NativeAdApiWorker temp = workers.get(i);
                if(temp != null) {
                    temp.release();
                }
            }
            handler.removeCallbacks(retryGetInfoTask);
            handler.removeCallbacks(sdkSettingsUpdater);
            handler.removeCallbacks(serverSettingsUpdater);
            handler.getLooper().quit();
            playableWorkers.clear();
            workers.clear();
            mediatorCache.clear();
            getInfo = null;
            handler = null;
            mediator = null;
            workerListener = null;
            listener = null;
            viewListener = null;
        }catch (Exception e) {

        }
    }


    /**
     * Runs when GetInfo finishes; a success clears the failure flag only when both adInfo and
     * mediator are non-null.
     */
    private GetInfo.GetInfoListener getInfoListener = new GetInfo.GetInfoListener() {
        @Override
        public void updateSuccess(AdInfo adInfo) {
            retryCount = 0;
            if (adInfo != null && mediator != null) {
                mediator.setAdInfo(adInfo);
                mIsGetInfoFailed = false;
                mediator.notifyGetInfoUpdate();
            }
        }

        @Override
        public void updateFail(int errorCode, String errorMessage, Exception e) {
            // Failures 1 to 11 each schedule a retry. The twelfth failure finds retryCount at 11,
            // resets it and clears mIsGetInfoFailed without posting another retry.
            if (retryCount > 10) {
                retryCount = 0;
                mIsGetInfoFailed = false;
            } else {
                logUtil.detail_i("adfurikun", "配信情報がありません。" + errorMessage);
                logUtil.detail("adfurikun", "GetInfoの再取得を開始");

                retryCount++;
                // リトライ回数に応じてwaitを伸ばす
                handler.postDelayed(retryGetInfoTask, 40000L * retryCount);
                mIsGetInfoFailed = true;
            }
        }
    };

    private Runnable retryGetInfoTask = new Runnable() {
        public void run() {
            if(NativeAdMovieMediator.this.getInfo != null) {
                NativeAdMovieMediator.this.getInfo.forceUpdate();
            }
        }
    };

    /**
     * While true, both updaters skip pushing cached info into the mediator but keep rescheduling
     * themselves.
     */
    public boolean mIsGetInfoFailed = false;

    /**
     * Routes worker callbacks to whichever mediator is active at that moment, so a result from a
     * worker started by an earlier mediator is counted against the current one.
     */
    private class WorkerListener implements NativeAdApiWorker.NativeAdApiWorkerListener {
        @Override
        public void onLoadSuccess(AdfurikunMovieNativeAdInfo adInfo) {
            // Only a result that carries a playable is added to the mediator's list and to its
            // map, where it is keyed by ad network key; the loading counter drops in either case.
            if(adInfo.getPlayable() != null) {
                mediator.addPlayableList(adInfo.getPlayable());
                mediator.addPlayableAdInfoMap(adInfo.getPlayable().getAdnetworkKey(), adInfo);
            }
            mediator.decrementLoadingWorkerNum();
        }

        @Override
        public void onLoadFail(AdfurikunMovieError adfurikunMovieError) {
            if(NativeAdMovieMediator.this.mediator != null) {
                NativeAdMovieMediator.this.mediator.decrementLoadingWorkerNum();
                NativeAdMovieMediator.this.mediator.incrementRequestFailCount();
            }
        }

        @Override
        public void onPreLoadSuccess() {
            if(NativeAdMovieMediator.this.mediator != null) {
                NativeAdMovieMediator.this.mediator.decrementPreLoadingWorkerNum();
            }
        }

        @Override
        public void onPreLoadFail() {
            if(NativeAdMovieMediator.this.mediator != null) {
                NativeAdMovieMediator.this.mediator.decrementPreLoadingWorkerNum();
            }
        }
    }

    protected Runnable serverSettingsUpdater = new Runnable() {
        @Override
        public void run() {
            // Calls mediator and getInfo without null checks, so this must not run after destroy()
            // has nulled them; destroy() removes the queued updaters for that reason.
            if (!mIsGetInfoFailed) {
                mediator.setAdInfo(
                        getInfo.getAdInfo(
                                GetInfo.CacheExpirationSettings.SERVER_SETTINGS));
            }
            // 10秒後に次回の更新を登録する
            handler.postDelayed(new Runnable() {
                // Posted 10 s later on the same handler; every later cycle uses SERVER_SETTINGS.
                public void run() {
                    scheduleInfoUpdate(GetInfo.CacheExpirationSettings.SERVER_SETTINGS);
                }
            }, 10000);
        }
    };

    protected Runnable sdkSettingsUpdater = new Runnable() {
        @Override
        public void run() {
            // Same as serverSettingsUpdater except that this pass reads the SDK_SETTINGS cache; it
            // is posted only once, by the first changeMediator() swap.
            if (!mIsGetInfoFailed) {
                mediator.setAdInfo(
                        getInfo.getAdInfo(
                                GetInfo.CacheExpirationSettings.SDK_SETTINGS));
            }
            // 10秒後に次回の更新を登録する
            handler.postDelayed(new Runnable() {
                public void run() {
                    scheduleInfoUpdate(GetInfo.CacheExpirationSettings.SERVER_SETTINGS);
                }
            }, 10000);
        }
    };
}
