/*
 * Runs Adfurikun movie ads for the game: interstitials kept by app id, one rewarded video, and one
 * native video view laid over a FrameLayout. init must run first; until then the other public
 * methods return at once, with false from the ready checks. Most calls are posted to the
 * activity's UI thread, where the SDK objects are built, shown and driven through start, resume,
 * pause, stop and destroy. Results come back through SDK listener callbacks and go out as static
 * CommonFunction calls. The app session lock is set when an interstitial or the rewarded video
 * starts to play and cleared on close or failure.
 */
package com.galridex.gameengine;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieInter;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieInterListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdView;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdViewListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieRewardListener;
import jp.tjkapp.adfurikunsdk.moviereward.MovieData;
import jp.tjkapp.adfurikunsdk.moviereward.MovieInterData;
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData;

public class AdfurikunManager {
    private static AdfurikunManager instance = null;

    private boolean initialized = false;
    /**
     * Set by init. The NativeVideoAd constructor also writes this field, but addNativeVideo passes
     * it this same value.
     */
    private Activity activity = null;
    private FrameLayout container = null;

    /**
     * False from the moment showVideo starts a play until the SDK reports a close or a failure. It
     * gates both the play and the unlock in showVideo.
     */
    private boolean videoReady = true;
    private AdfurikunMovieReward rewardVideo = null;
    /**
     * Decides whether onAdClose pays the reward. onStartPlaying clears it and onFinishedPlaying
     * sets it, so the reward depends on a finish arriving after the start.
     */
    private boolean videoCompleted = false;

    /**
     * Created in init as a CopyOnWriteArrayList, so isInterstitialReady can iterate it on the
     * caller's thread while addInterstitial appends on the UI thread. Duplicate app ids are kept:
     * show uses the first match, and readiness accepts any match.
     */
    private List<InterstitialAd> interstitials=null;
    /**
     * Owns one AdfurikunMovieInter and serves as its listener, turning SDK events into
     * CommonFunction calls and session-lock changes.
     */
    private class InterstitialAd implements AdfurikunMovieInterListener {
        private Activity activity=null;
        private String appId=null;
        /**
         * Starts with the constructor's flag, then takes the reward flag of each show that reaches
         * play. A refused show leaves it unchanged, so the callbacks of a running play keep that
         * play's setting.
         */
        private boolean rewardEnabled=false;
        /**
         * A local gate kept apart from the SDK's isPrepared. It is false from play until 10 s
         * after close, and turns true again at once if the play fails.
         */
        private boolean ready=false;
        /**
         * Set when a reward-enabled play starts and consumed on close, so a reward is sent only
         * for a play that actually started.
         */
        private boolean rewardPending;
        private AdfurikunMovieInter movieInter=null;

        // AdfurikunMovieInterListener
        @Override public void onStartPlaying(MovieData movie_data) { onPlayStarted((MovieInterData)movie_data); }
        /**
         * Like onStartPlaying above, these callbacks cast MovieData to MovieInterData and forward
         * it to the handlers below.
         */
        @Override public void onFinishedPlaying(MovieData movie_data) { onPlayFinished((MovieInterData)movie_data); }
        @Override public void onAdClose(MovieData movie_data) { onAdClosed((MovieInterData)movie_data); }
        @Override public void onFailedPlaying(MovieData movie_data) { onPlayFailed((MovieInterData)movie_data); }

        InterstitialAd(Activity a, String id, boolean reward) {
            activity=a;
            appId=id;
            rewardEnabled=reward;
            // ready starts true, so the first show can play as soon as the SDK reports prepared.
            ready=true;

            movieInter=new AdfurikunMovieInter(appId, activity);
            movieInter.setAdfurikunMovieInterListener(this);
        }

        public void start() { if (movieInter!=null) movieInter.onStart(); }
        public void resume() { if (movieInter!=null) movieInter.onResume(); }
        public void pause() { if (movieInter!=null) movieInter.onPause(); }
        public void stop() { if (movieInter!=null) movieInter.onStop(); }
        /**
         * Nulling movieInter turns later lifecycle calls into no-ops, makes isReady false, and
         * makes show log and return.
         */
        public void destroy() {
            if (movieInter!=null) {
                movieInter.onDestroy();
                movieInter=null;
            }
        }
        public String getAppId() { return appId; }
        /**
         * Like the lifecycle methods, this checks for null, so it reports false once destroy has
         * run.
         */
        public boolean isReady() { return movieInter!=null && movieInter.isPrepared(); }

        /**
         * Plays only when the SDK reports prepared and the local ready gate is open. reward
         * becomes the flag used by this play's callbacks.
         */
        public void show(boolean reward) {
            if (movieInter==null) {
                Log.d("AdsAdfurikunInters", "show Error - AdfurikunMovieInter is null.");
                return;
            }

            // Cleared first so that every path that does not reach play leaves the session
            // unlocked, unless a play of this ad is still running and holds the lock.
            if (ready) CommonFunction.getInstance().setAppSessionLock(false);

            if (movieInter.isPrepared() && ready) {
                rewardEnabled=reward;
                CommonFunction.getInstance().setAppSessionLock(true);
                ready = false;
                movieInter.play();
            } else {
                // Reports the refusal to the game only when rewards are asked for. ready and the
                // reward of a play in progress stay as they are, so the cooldown still holds.
                if (reward) CommonFunction.onAdsInterstitialFailed();
            }
        }

        /**
         * Readiness reaches the game only for reward-enabled ads; other ads report nothing here.
         */
        @Override public void onPrepareSuccess() {
            Log.d("AdsAdfurikunInters", "AdsAdfurikunInterstitial onPrepareSuccess");
            if (rewardEnabled) CommonFunction.onAdsInterstitialReady();
        }

        public void onPlayStarted(MovieInterData movieData) {
            Log.d("AdsAdfurikunInters", "AdsAdfurikunInterstitial onStartPlaying name[" + movieData.adnetworkKey + "] key[" + movieData.adnetworkName + "]");

            if (rewardEnabled) rewardPending=true;
            CommonFunction.onAdsInterstitialStarted();
        }

        public void onPlayFinished(MovieInterData movieData) { Log.d("AdsAdfurikunInters", "AdsAdfurikunInterstitial onFinishedPlaying name[" + movieData.adnetworkKey + "] key[" + movieData.adnetworkName + "]"); }

        public void onAdClosed(MovieInterData movieData) {
            Log.d("AdsAdfurikunInters", "AdsAdfurikunInterstitial onAdClose name[" + movieData.adnetworkKey + "] key[" + movieData.adnetworkName + "]");

            // A close with no started play pays nothing. For reward-enabled ads the flag is
            // cleared here, so the next play starts fresh.
            if (rewardEnabled) {
                if (rewardPending) CommonFunction.onAdsInterstitialReward();
                rewardPending=false;
            }
            CommonFunction.onAdsInterstitialClosed();
            CommonFunction.getInstance().setAppSessionLock(false);

            // allow showing again only after a short cooldown
            new CountDownTimer(10000, 1000){
                public void onTick(long millisUntilFinished){
                }

                public void onFinish(){
                    ready = true;
                }
            }.start();
        }

        public void onPlayFailed(MovieInterData movieData) {
            Log.d("AdsAdfurikunInters", "AdsAdfurikunInterstitial onFailedPlaying name[" + movieData.adnetworkKey + "] key[" + movieData.adnetworkName + "]");

            // There is no cooldown after a failure: the gate reopens at once, and the lock taken
            // in show is released below.
            ready = true;

            if (rewardEnabled) {
                rewardPending = false;
                CommonFunction.onAdsInterstitialFailed();
            }
            CommonFunction.getInstance().setAppSessionLock(false);
        }
    }
    private AdfurikunManager() {};
    /**
     * Synchronized lazy creation gives a single shared instance; the private constructor above
     * blocks any other.
     */
    public static synchronized AdfurikunManager getInstance() {
        if (instance == null) instance = new AdfurikunManager();
        return instance;
    }

    /**
     * Holds only one native view. Each addNativeVideo call replaces this reference.
     */
    private NativeVideoAd nativeVideo = null;
    private class NativeVideoAd implements AdfurikunMovieNativeAdViewListener {
        private String appId;
        private boolean showing;
        private FrameLayout container;
        private AdfurikunMovieNativeAdView nativeView;
        /**
         * ww and wh are the view size in dp, aw and ah are the design resolution, dw and dh are
         * the device size, and x and y are the view's design-space center.
         */
        NativeVideoAd(Activity act, String id, float x, float y, float ww, float wh, float aw, float ah, float dw, float dh) {
            activity=act;
            appId=id;
            showing=false;

            container = new FrameLayout(activity);
            container.setVisibility(View.INVISIBLE);
            container.setBackgroundColor(Color.TRANSPARENT);

            float width = DisplayUtil.dpToPx(activity, (int) ww);
            float height = DisplayUtil.dpToPx(activity, (int) wh);

            // scale the view from the design resolution to the device resolution
            float ratio;
            // The branch compares the device aspect ratio, dh/dw, with 1.5. In the else branch cw
            // works out to ww*2/aw*dw whatever width is: ww=300, aw=640, dw=1080 gives 1012 px. ch
            // is that value times height/width. The first branch instead fixes ch to wh*2/ah*dh.
            if (dh / dw < 1.5f) ratio = wh * 2 / ah * dh / height;
            else ratio = ww * 2 / aw * dw / width;

            int cw = (int) (width * ratio);
            int ch = (int) (height * ratio);

            nativeView = new AdfurikunMovieNativeAdView(activity, cw, ch);
            nativeView.init(activity, id, AdfurikunMovieNativeAdView.LayoutPattern.LAYOUT_PATTERN_1, this);
            nativeView.setVisibility(View.INVISIBLE);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.width = cw;
            params.height = ch;

            // Centers the container on the scaled x and flips y so that design y counts up from
            // the bottom. With x=320, aw=640, dw=1080 and cw=1012, X is 540-506=34. cw/2 and ch/2
            // are integer divisions.
            container.setX(x / aw * dw - cw / 2);
            container.setY(dh - ch / 2 - y / ah * dh);

            // Loading starts before the view joins its container. The container itself is attached
            // to the page by addNativeVideo.
            nativeView.load();

            container.addView(nativeView, params);
        }

        public void resume() { if (nativeView!=null) nativeView.onResume(); }
        public void pause() { if (nativeView!=null) nativeView.onPause(); }
        public void remove() { if (nativeView!=null) nativeView.remove(); }
        public FrameLayout getContainer() { return container; }
        public void show() {
            showing=true;
            container.setVisibility(View.VISIBLE);
            nativeView.setVisibility(View.VISIBLE);
            nativeView.showVideo();
        }
        /**
         * Reloading after each hide fetches new content for the next show.
         */
        public void hide() {
            showing=false;
            container.setVisibility(View.INVISIBLE);
            nativeView.setVisibility(View.INVISIBLE);
            nativeView.hideVideo();
            nativeView.load();
        }

        // AdfurikunMovieNativeAdViewListener
        @Override public void onNativeMovieAdViewLoadFinish(String id) {
            Log.d("SmartAdfurikunNative", "onNativeMovieAdViewLoadFinish appId[" + id + "]");
        }

        @Override public void onNativeMovieAdViewLoadError(AdfurikunMovieError adfError, String id) {
            Log.d("SmartAdfurikunNative", "onNativeMovieAdViewLoadError " + adfError.errorType + " appId[" + id + "]");

            // Only API_REQUEST_FAILURE schedules a retry, 30 s later. If that load fails the same
            // way, another retry is scheduled, so retries repeat every 30 s. Other error types are
            // only logged.
            if (adfError.errorType == AdfurikunMovieError.MovieErrorType.API_REQUEST_FAILURE) {
                new CountDownTimer(30000, 1000){
                    public void onTick(long millisUntilFinished){    }
                    public void onFinish(){ nativeView.load(); }
                }.start();
            }
        }
    }

    /**
     * Synchronized and guarded by initialized, so only the first call sets the activity, the
     * container and the list.
     */
    public synchronized void init(Activity a, FrameLayout f) {
        if (initialized) return;
        activity = a;
        container = f;
        interstitials=new CopyOnWriteArrayList<InterstitialAd>();
        initialized = true;
    }

    /**
     * Each lifecycle method forwards on the UI thread to every interstitial and to the reward
     * video. The native view receives only resume, pause and the remove in destroy.
     */
    public void start() {
        if (!initialized) return;

        activity.runOnUiThread(new Runnable() { public void run(){
            for (InterstitialAd i: interstitials) i.start();
            if (rewardVideo != null) rewardVideo.onStart();
        }});
    }

    public void resume() {
        if (!initialized) return;

        activity.runOnUiThread(new Runnable() { public void run(){
            for (InterstitialAd i: interstitials) i.resume();
            if (nativeVideo!=null) nativeVideo.resume();
            if (rewardVideo != null) rewardVideo.onResume();
        }});
    }

    public void pause() {
        if (!initialized) return;

        activity.runOnUiThread(new Runnable() { public void run(){
            for (InterstitialAd i: interstitials) i.pause();
            if (nativeVideo!=null) nativeVideo.pause();
            if (rewardVideo != null) rewardVideo.onPause();
        }});
    }

    public void stop() {
        if (!initialized) return;

        activity.runOnUiThread(new Runnable() { public void run(){
            for (InterstitialAd i: interstitials) i.stop();
            if (rewardVideo != null) rewardVideo.onStop();
        }});
    }

    /**
     * Destroys and drops every interstitial. The native and reward objects get their teardown
     * calls but stay in their fields, and initialized stays true.
     */
    public void destroy() {
        if (!initialized) return;

        activity.runOnUiThread(new Runnable() { public void run(){
            for (InterstitialAd i: interstitials) i.destroy();
            interstitials.clear();
            if (nativeVideo!=null) nativeVideo.remove();
            if (rewardVideo != null) rewardVideo.onDestroy();
        }});
    }

    // Interstitial
    public void addInterstitial(final String appId, final boolean reward) {
        // Construction is posted to the UI thread, so the new ad is not in the list until that
        // runnable runs. An isInterstitialReady call made right after can still miss it.
        if (!initialized) return;

        activity.runOnUiThread(new Runnable() { public void run(){
            InterstitialAd interstitial=new InterstitialAd(activity, appId, reward);
            interstitials.add(interstitial);
        }});
    }

    public boolean isInterstitialReady(String appId) {
        if (!initialized) return false;

        // An empty appId means any ad. With ads "a" (not prepared) and "b" (prepared), "" returns
        // true, "a" returns false and "b" returns true.
        if (appId.isEmpty()) {
            for (InterstitialAd interstitial : interstitials)
                if (interstitial.isReady()) return true;
        } else for (InterstitialAd interstitial: interstitials)
            if (interstitial.getAppId().contentEquals(appId) && interstitial.isReady()) return true;
        return false;
    }

    public void showInterstitial(final String appId, final boolean reward) {
        if (!initialized) return;

        // Only the first ad with a matching id is shown. If no id matches, nothing happens and no
        // failure is reported.
        activity.runOnUiThread(new Runnable() { public void run() {
            for (InterstitialAd interstitial: interstitials) {
                if (interstitial.getAppId().contentEquals(appId)) {
                    Log.d("AdsAdfurikun", "showInterstitial appId[" + appId + "]");
                    interstitial.show(reward);
                    break;
                }
            }
        }});
    }

    // Video
    public void prepareVideo(final String appId) {
        if (!initialized) return;

        // Each call builds a new AdfurikunMovieReward and listener and replaces rewardVideo.
        activity.runOnUiThread(new Runnable() { public void run(){
            rewardVideo = new AdfurikunMovieReward(appId, activity);

            AdfurikunMovieRewardListener _listener = new AdfurikunMovieRewardListener() {
                @Override
                public void onPrepareSuccess() {
                    Log.d("AdsAdfurikun", "動画広告の準備が完了しました。");
                    CommonFunction.onAdsVideoReady();
                }

                @Override
                public void onStartPlaying(MovieData data) {
                    MovieRewardData movieData = (MovieRewardData) data;
                    Log.d("AdsAdfurikun", "動画広告の再生を開始しました。(" + movieData.adnetworkKey + ":" + movieData.adnetworkName + ")");
                    videoCompleted = false;
                    CommonFunction.onAdsVideoStarted();
                }

                @Override
                public void onFinishedPlaying(MovieData data) {
                    MovieRewardData movieData = (MovieRewardData) data;
                    Log.d("AdsAdfurikun", "動画広告の再生が完了しました。(" + movieData.adnetworkKey + ":" + movieData.adnetworkName + ")");
                    videoCompleted = true;
                }

                @Override
                public void onFailedPlaying(MovieData data) {
                    MovieRewardData movieData = (MovieRewardData) data;
                    Log.d("AdsAdfurikun", "動画広告の再生が中断しました。(" + movieData.adnetworkKey + ":" + movieData.adnetworkName + ")");
                    // Reopens videoReady after a failure and releases the lock taken in showVideo.
                    videoReady = true;

                    CommonFunction.onAdsVideoFailed();
                    CommonFunction.getInstance().setAppSessionLock(false);
                }

                @Override
                public void onAdClose(MovieData data) {
                    MovieRewardData movieData = (MovieRewardData) data;
                    Log.d("AdsAdfurikun", "動画広告を閉じました。(" + movieData.adnetworkKey + ":" + movieData.adnetworkName + ")");
                    videoReady = true;

                    if (videoCompleted) {
                        videoCompleted = false;
                        CommonFunction.onAdsVideoReward();
                    }
                    CommonFunction.onAdsVideoClosed();
                    CommonFunction.getInstance().setAppSessionLock(false);
                }
            };

            rewardVideo.setAdfurikunMovieRewardListener(_listener);
            // The new object gets onStart and onResume at once rather than waiting for the
            // manager's next start or resume.
            rewardVideo.onStart();
            rewardVideo.onResume();
        }});

        // Runs on the caller's thread, usually before the posted runnable has created the new
        // object.
        videoCompleted = false;
    }

    /**
     * Reads the SDK's isPrepared directly. videoReady is not consulted here, so this can return
     * true while a play is running.
     */
    public boolean isVideoReady() {
        if (!initialized) return false;

        if (rewardVideo == null) {
            Log.d("AdsAdfurikun", "AdsAdfurikun show _video is null");
            return false;
        }
        return rewardVideo.isPrepared();
    }

    public void showVideo() {
        if (!initialized) return;

        // The null check runs on the caller's thread, so this failure is reported synchronously.
        // The refusal inside the runnable is reported later, on the UI thread.
        if (rewardVideo == null) {
            Log.d("AdsAdfurikun", "show: _video is null");
            CommonFunction.onAdsVideoFailed();
            return;
        }

        activity.runOnUiThread(new Runnable() { public void run(){
            // Unlocked first so the refused branch leaves the session unlocked. The lock is held
            // only while play is in progress, so a play still running keeps it.
            if (videoReady) CommonFunction.getInstance().setAppSessionLock(false);

            if (rewardVideo.isPrepared() && videoReady) {
                // lock the app session while the ad plays
                CommonFunction.getInstance().setAppSessionLock(true);

                videoReady = false;
                videoCompleted = true;
                rewardVideo.play();
            } else CommonFunction.onAdsVideoFailed();
        }});
    }

    // Native Video
    public void addNativeVideo(final String appId, final float x, final float y, final float width, final float height,
                               final float aw, final float ah, final float dw, final float dh) {
        if (!initialized) return;

        // The view is built and added to the page container on the UI thread, after this method
        // has returned.
        activity.runOnUiThread(new Runnable() { public void run(){
            nativeVideo = new NativeVideoAd(activity, appId, x, y, width, height, aw, ah, dw, dh);
            container.addView(nativeVideo.getContainer());
        }});
    }

    public void showNativeVideo() {
        if (!initialized) return;

        // Checked before posting, so a call made right after addNativeVideo, whose runnable has
        // not yet run, logs and returns.
        if (nativeVideo == null) {
            Log.d("AdsAdfurikun", "showNativeVideo: native video is null");
            return;
        }

        activity.runOnUiThread(new Runnable() { public void run(){
            nativeVideo.show();
        }});
    }

    public void hideNativeVideo() {
        if (!initialized) return;

        if (nativeVideo == null) {
            Log.d("AdsAdfurikun", "hideNativeVideo: native video is null");
            return;
        }

        activity.runOnUiThread(new Runnable() { public void run(){
            nativeVideo.hide();
        }});
    }
};
