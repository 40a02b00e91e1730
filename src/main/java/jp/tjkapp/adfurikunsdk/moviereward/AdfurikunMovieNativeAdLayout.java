/*
 * Base of AdfurikunMovieNativeAdView: holds the player view and a NativeAdMovieMediator in view
 * mode. The mediator hands it each ad through setNativeAdInfo and updateNativeAd; the player's
 * timer asks for the next ad through changeAd once the info's rotation interval has passed, while
 * auto reload is on. A check every second tells the player whether the view is on screen and
 * starts an ad held back for its first display once it is.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdfurikunMovieNativeAdLayout extends FrameLayout {
    private static final long SCREEN_CHECK_INTERVAL_MS = 1000;

    private Activity activity;
    private AdfurikunMovieNativeAdView.LayoutPattern layoutPattern;
    private AdfurikunViewHolder viewHolder;
    private AdfurikunMoviePlayerView playerView;
    private NativeAdMovieMediator mediator;
    private volatile AdfurikunMovieNativeAdInfo nativeAdInfo;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdfurikunMovieNativeAdLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AdfurikunMovieNativeAdLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        viewHolder = new AdfurikunViewHolder(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public AdfurikunMovieNativeAdLayout(Context context, int width, int height) {
        super(context);
        viewHolder = new AdfurikunViewHolder(width, height);
    }

    public void init(Activity activity, String appId, AdfurikunMovieNativeAdView.LayoutPattern layoutPattern,
            AdfurikunMovieNativeAdViewListener adViewListener) {
        this.activity = activity;
        this.layoutPattern = layoutPattern;
        mediator = new NativeAdMovieMediator(activity, appId);
        mediator.setMode(NativeAdMovieMediator.MediatorMode.NATIVE_AD_VIEW);
        mediator.setMovieLayout(this);
        mediator.setAdfurikunMovieNativeAdViewListener(adViewListener);
    }

    protected void setupLayout() {
        playerView = new AdfurikunMoviePlayerView(viewHolder, activity, layoutPattern);
        playerView.setChangeAdListener(new AdfurikunMoviePlayerView.changeAdListener() {
            @Override
            public void changeAd() {
                if (mediator != null) {
                    mediator.changeAd();
                }
            }
        });
        addView(playerView, new FrameLayout.LayoutParams(viewHolder.getWidth(), viewHolder.getHeight(), Gravity.CENTER));
        handler.post(screenCheckTask);
    }

    public void load() {
        if (mediator != null) {
            mediator.load();
        }
    }

    /**
     * Called by the mediator on its own thread; updateNativeAd shows the ad on the UI thread.
     */
    void setNativeAdInfo(AdfurikunMovieNativeAdInfo nativeAdInfo) {
        this.nativeAdInfo = nativeAdInfo;
    }

    void setAutoReloadInterval(int interval) {
        if (playerView != null) {
            playerView.setAutoReloadInterval(interval);
        }
    }

    void updateNativeAd() {
        if (playerView != null && nativeAdInfo != null) {
            playerView.setNativeAdInfo(nativeAdInfo);
            playerView.playMovie();
        }
    }

    /**
     * The next ad could not be had: the player goes on with the current one.
     */
    void onChangeAdError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playerView != null && playerView.isChangingAd()) {
                    playerView.changeAdRetry();
                }
            }
        });
    }

    public void onPause() {
        if (playerView != null) {
            playerView.onPause();
        }
    }

    public void onResume() {
        if (playerView != null) {
            playerView.onResume();
        }
    }

    public void remove() {
        handler.removeCallbacks(screenCheckTask);
        if (mediator != null) {
            mediator.destroy();
            mediator = null;
        }
        if (playerView != null) {
            playerView.destroy();
            removeView(playerView);
            playerView = null;
        }
        nativeAdInfo = null;
    }

    public void startAutoReload() {
        if (playerView != null) {
            playerView.startAutoReload();
        }
    }

    public void stopAutoReload() {
        if (playerView != null) {
            playerView.stopAutoReload();
        }
    }

    public void setNativeAdViewListener(AdfurikunMovieNativeAdViewListener adViewListener) {
        if (mediator != null) {
            mediator.setAdfurikunMovieNativeAdViewListener(adViewListener);
        }
    }

    public void hideVideo() {
        if (playerView != null) {
            playerView.hideVideo();
        }
    }

    public void showVideo() {
        if (playerView != null) {
            playerView.showVideo();
        }
    }

    public void changeAdSize(int width, int height) {
        viewHolder.setSize(width, height);
        if (playerView != null) {
            playerView.changeAdSize();
        }
    }

    void setIsPausedByUser(boolean pausedByUser) {
        if (playerView != null) {
            playerView.setIsPausedByUser(pausedByUser);
        }
    }

    void resumePlaying() {
        if (playerView != null && nativeAdInfo != null) {
            playerView.restartAd();
        }
    }

    void pausePlaying() {
        if (playerView != null) {
            playerView.pause();
        }
    }

    /**
     * Off screen: the player pauses. Back on screen, or shown for the first time, the player starts
     * again unless the user paused it or the activity is paused.
     */
    private final Runnable screenCheckTask = new Runnable() {
        @Override
        public void run() {
            if (playerView == null) {
                return;
            }
            if (!isShown()) {
                if (!playerView.isScreenOut()) {
                    playerView.setIsScreenOut(true);
                    playerView.pause();
                }
            } else if ((playerView.isScreenOut() || playerView.isFirstDisplayed()) && nativeAdInfo != null
                    && !playerView.isPausedByUser() && !playerView.isLifeCyclePaused()) {
                playerView.setIsScreenOut(false);
                playerView.restartAd();
            }
            handler.postDelayed(this, SCREEN_CHECK_INTERVAL_MS);
        }
    };
}
