/*
 * Runs AdMob banner, interstitial and rewarded-video ads for one Android activity through a lazily
 * created singleton. init must run first: it stores the activity and host FrameLayout, creates the
 * slot lists and starts the SDK, and most public methods return early until it has run. Public
 * methods may be called from any thread and hand their view and SDK work to runOnUiThread. SDK
 * listener callbacks set flags that the query methods read, and they report events to the engine
 * through CommonFunction. BannerSlot places one scaled AdView in the shared container,
 * InterstitialSlot owns one interstitial with its own reload and cooldown, and the single rewarded
 * ad is held directly here.
 */
package com.galridex.gameengine;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsManager {
    /**
     * Created on the first getInstance call; because that method is synchronized, concurrent first
     * calls still share one object.
     */
    private static AdsManager instance = null;

    private boolean                 initialized = false;

    private Activity                activity = null;
    private FrameLayout             container = null;
    /**
     * Copy-on-write lists let callers on other threads iterate over a snapshot while the UI thread
     * adds slots, without a ConcurrentModificationException.
     */
    private List<BannerSlot>        banners = null;
    private List<InterstitialSlot>  interstitials = null;

    private RewardedVideoAd         rewardedAd = null;
    /**
     * rewardCanShow is false from a successful show until the close callback. rewardEarned is set
     * by onRewarded and consumed on close. rewardLoaded mirrors the load callback and is cleared
     * on close.
     */
    private boolean                 rewardCanShow = true;
    private boolean                 rewardEarned = false;
    private boolean                 rewardLoaded = false;

    private AdsManager() {

    }

    public static synchronized AdsManager getInstance() {
        if(instance == null) {
            instance = new AdsManager();
        }

        return instance;
    }

    /**
     * Initialize
     */

    public synchronized void init(Activity activity, FrameLayout container, final String appId) {
        // A repeated call is ignored, so the activity and container from the first call stay in
        // use.
        if(initialized == true)
            return;

        this.activity = activity;
        this.container = container;
        this.banners = new CopyOnWriteArrayList<BannerSlot>();
        this.interstitials = new CopyOnWriteArrayList<InterstitialSlot>();

        // Runnables posted to the UI thread run in order, so ad work queued by later calls runs
        // after this SDK initialization.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobileAds.initialize(AdsManager.this.activity, appId);
            }
        });

        initialized = true;
    }

    /**
     * Engine application flow control
     */

    public void onResume() {
        if(!initialized) return;

        Log.d("AdsAdmob", "onResume");
        // Each slot is captured as final so its runnable resumes that slot even if the list
        // changes before the runnable runs.
        for(final BannerSlot slot : banners) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    slot.resume();
                }
            });
        }

        if(rewardedAd != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rewardedAd.resume(activity);
                }
            });
        }
    }

    public void onPause() {
        if(!initialized) return;

        Log.d("AdsAdmob", "onPause");
        // Pausing a slot also sets its paused flag, which stops the automatic reload in its
        // onAdFailedToLoad.
        for(final BannerSlot slot : banners) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    slot.pause();
                }
            });
        }

        if(rewardedAd != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rewardedAd.pause(activity);
                }
            });
        }
    }

    public void onDestroy() {
        if(!initialized) return;

        for(final BannerSlot slot : banners) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    slot.destroy();
                }
            });
        }
        // The lists are emptied at once, while the destroy runnables queued above still run
        // because each one captured its own slot.
        banners.clear();
        interstitials.clear();

        if(rewardedAd != null) {
            final RewardedVideoAd destroyed = rewardedAd;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    destroyed.destroy(activity);
                }
            });
        }
        // Nulling here makes later show calls return early; the queued runnable holds its own
        // reference, so it still destroys the ad.
        rewardedAd = null;
    }

    public void addBanner(final int bannerId,
                          final String unitId,
                          final float posX,
                          final float posY,
                          final float bannerWidthDp,
                          final float bannerHeightDp,
                          final float refWidth,
                          final float refHeight,
                          final float screenWidth,
                          final float screenHeight,
                          final boolean isRectangle) {
        // The slot joins the list only when this runnable runs. A showBanner call from another
        // thread right after addBanner may therefore find no slot yet. activity and container must
        // already have been set by init.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BannerSlot slot = new BannerSlot(activity, bannerId, unitId,
                        posX, posY,
                        bannerWidthDp, bannerHeightDp,
                        refWidth, refHeight,
                        screenWidth, screenHeight,
                        isRectangle);
                // The slot's own FrameLayout becomes a child of the host container; its position
                // is set later with setX and setY, not through layout rules.
                container.addView(slot.getContainer());
                banners.add(slot);
            }
        });
    }

    public void showBanner(final int bannerId) {
        if(!initialized)
            return;

        // Only the first slot with a matching id is changed; later slots that share the id are
        // ignored.
        for(final BannerSlot slot : banners) {
            if(slot.getBannerId() == bannerId) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        slot.makeVisible();
                    }
                });
                break;
            }
        }
    }

    public void hideBanner(final int bannerId) {
        if(!initialized)
            return;

        for(final BannerSlot slot : banners) {
            if(slot.getBannerId() == bannerId) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        slot.hide();
                    }
                });
                break;
            }
        }
    }

    // Add an interstitial slot to the list
    public void addInterstitial(final String unitId,
                                final boolean showRewardOnClose)
    {
        // Building the slot starts its first load right away, so isInterstitialLoaded can turn
        // true without a separate load call.
        if(!initialized)
            return;

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InterstitialSlot slot = new InterstitialSlot(activity, unitId, showRewardOnClose);
                interstitials.add(slot);
            }
        });
    }

    public boolean isInterstitialLoaded(final String unitId) {
        if(!initialized)
            return false;

        // An empty unitId matches any slot. The check reads each slot's listener-maintained loaded
        // flag rather than asking the SDK.
        if(unitId.isEmpty())
        {
            for(final InterstitialSlot slot : interstitials) {
                if(slot.isLoaded() == true) {
                    return true;
                }
            }
        }
        else
        {
            for(final InterstitialSlot slot : interstitials) {
                if(slot.getUnitId().contentEquals(unitId) && slot.isLoaded() == true) {
                    return true;
                }
            }
        }

        return false;
    }

    public void showInterstitial(final String unitId,
                                final boolean showRewardOnClose) {
        if(!initialized)
            return;

        // The match must be exact here; an empty unitId is not a wildcard for showing. The
        // showRewardOnClose given here replaces the value the slot was created with.
        for(final InterstitialSlot slot : interstitials) {
            if(slot.getUnitId().contentEquals(unitId)) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        slot.show(showRewardOnClose);
                    }
                });
                break;
            }
        }
    }

    public void loadRewardedVideo(final String unitId) {
        if(!initialized)
            return;

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call fetches the shared rewarded-ad instance again and replaces its
                // listener, so callbacks report the unitId of the latest call.
                rewardedAd = MobileAds.getRewardedVideoAdInstance(activity);
                rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        Log.i("AdsAdmob", "onRewardedVideoAdLoaded " + unitId);
                        rewardLoaded = true;
                        CommonFunction.onAdsVideoReady();
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                        // Ads show over lay
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                        Log.i("AdsAdmob", "onRewardedVideoStarted " + unitId);
                        // Cleared at start so that a reward left over from an earlier view cannot
                        // be paid for this one.
                        rewardEarned = false;
                        CommonFunction.onAdsVideoStarted();
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        Log.i("AdsAdmob", "onRewardedVideoAdClosed reloading. " + unitId);
                        // Reloads the same unitId at once, so the next show usually has an ad
                        // ready. The reward callback fires before the closed callback, and the
                        // session lock is released last.
                        rewardCanShow = true;
                        rewardLoaded = false;
                        rewardedAd.loadAd(unitId, new AdRequest.Builder().build());

                        if(rewardEarned) {
                            rewardEarned = false;
                            CommonFunction.onAdsVideoReward();
                        }
                        CommonFunction.onAdsVideoClosed();
                        CommonFunction.getInstance().setAppSessionLock(false);
                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        rewardEarned = true;
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        // No retry is made here; the flag stays false until a later
                        // loadRewardedVideo call or a close starts a new load that succeeds.
                        Log.i("AdsAdmob", "onRewardedVideoAdFailedToLoad errorCode[" + errorCode + "]");
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                    }
                });
                rewardedAd.loadAd(unitId,
                        new AdRequest.Builder().build());
                Log.i("AdsAdmob", "Start loading video. " + unitId);
            }
        });
    }

    public boolean isRewardedVideoLoaded() {
        if(!initialized)
            return false;

        if(rewardedAd == null)
            return false;

        // Reports the listener flag only, which can differ from the SDK's own isLoaded that
        // showRewardedVideo checks.
        return rewardLoaded;
    }

    public void showRewardedVideo() {
        if(!initialized)
            return;

        if(rewardedAd == null)
            return;

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The lock is cleared first and set again only when an ad is really shown;
                // onRewardedVideoAdClosed clears it after the ad. When nothing can be shown, the
                // engine gets onAdsVideoFailed instead.
                CommonFunction.getInstance().setAppSessionLock(false);
                if(rewardedAd.isLoaded() == true && rewardCanShow == true) {
                    CommonFunction.getInstance().setAppSessionLock(true);
                    rewardCanShow = false;
                    rewardedAd.show();
                } else {
                    CommonFunction.onAdsVideoFailed();
                }
            }
        });
    }

    /**
     * Ad slot to handle different ads
     */

    private class BannerSlot {
        private int         bannerId;
        private AdView      adView;
        private FrameLayout container;
        private float       posX;
        private float       posY;
        private float       bannerWidthDp;
        private float       bannerHeightDp;
        private float       refWidth;
        private float       refHeight;
        private float       screenWidth;
        private float       screenHeight;
        /**
         * Records whether the caller wants the banner shown, so an ad that finishes loading after
         * makeVisible becomes visible and one loaded while hidden stays hidden.
         */
        private boolean     visible;
        /**
         * While true, a failed load is not retried; pause sets it and resume clears it.
         */
        private boolean     paused = false;

        /**
         * Runs on the UI thread, from addBanner's runnable. pos, ref and screen values share the
         * engine's coordinate scale: ref sizes describe the reference layout and screen sizes the
         * real surface in pixels.
         */
        BannerSlot(final Activity activity,
                   final int bannerId,
                   final String unitId,
                   float posX,
                   float posY,
                   final float bannerWidthDp,
                   final float bannerHeightDp,
                   float refWidth,
                   float refHeight,
                   float screenWidth,
                   float screenHeight,
                   final boolean isRectangle) {
            this.bannerId = bannerId;
            this.posX = posX;
            this.posY = posY;
            this.bannerWidthDp = bannerWidthDp;
            this.bannerHeightDp = bannerHeightDp;
            this.refWidth = refWidth;
            this.refHeight = refHeight;
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;

            // Set stance
            visible = false;

            // Allocate container
            container = new FrameLayout(activity);
            // Starts invisible even after loading, until makeVisible is called.
            container.setVisibility(View.INVISIBLE);
            container.setBackgroundColor(Color.TRANSPARENT);

            // Determine scale of banners
            float scale;
            float ads_width, ads_width_px;
            float ads_height, ads_height_px;

            ads_width = bannerWidthDp;
            ads_height = bannerHeightDp;

            // The int cast drops any fractional dp before conversion to pixels.
            ads_width_px = DisplayUtil.dpToPx(activity, (int)ads_width);
            ads_height_px = DisplayUtil.dpToPx(activity, (int)ads_height);

            // Screens with height/width below 1.5 scale from height, taller ones from width.
            // Example: screenWidth 1080, screenHeight 1920 gives 1.78, so the width branch runs;
            // with bannerWidthDp 320 and refWidth 640, target_width = 1080 × (640 / 640) = 1080,
            // and the banner spans the full screen width.
            if (screenHeight / screenWidth < 1.5f) {
                float target_height = screenHeight * (bannerHeightDp * 2.0f / refHeight);
                scale = (target_height / ads_height_px);
            } else {
                float target_width = screenWidth * (bannerWidthDp * 2.0f / refWidth);
                scale = (target_width / ads_width_px);
            }

            // Both sides use the same scale, so the aspect ratio of the dp size is kept. In the
            // width branch width_px equals target_width apart from truncation; in the height
            // branch height_px equals target_height.
            int width_px = (int) (ads_width_px * scale);
            int height_px = (int) (ads_height_px * scale);

            // Create an ad view
            adView = new AdView(activity);
            adView.setAdUnitId(unitId);

            float adsDpi = AdsManager.this.activity.getResources().getDisplayMetrics().density;
            // Converts the pixel width back to dp and divides it by the banner's dp width to get
            // the view scale. Example: width_px 1080, density 3, bannerWidthDp 320 gives 1080 / 3
            // / 320 = 1.125.
            float scalePercent = width_px / adsDpi / bannerWidthDp;

            // The ad is requested at a fixed SDK size and drawn larger or smaller through
            // setScaleX and setScaleY. It is not requested at the computed pixel size.
            if(isRectangle)
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            else
                adView.setAdSize(AdSize.BANNER);
            adView.setScaleX(scalePercent);
            adView.setScaleY(scalePercent);

            // Set container size and position
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            // These params size the AdView inside the slot container, not the container itself.
            params.width = width_px;
            params.height = height_px;

            // Set container position
            container.setX(posX / refWidth * screenWidth - width_px / 2);
            // posY is measured upward from the bottom and mapped to screen pixels, then half the
            // height is subtracted. With posY 0 the top edge sits at screenHeight − height_px / 2,
            // so the banner's center lies on the bottom edge.
            container.setY(screenHeight - height_px / 2 - posY / refHeight * screenHeight);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i("AdsAdmob", "onAdLoaded bannerId [" + bannerId + "] unitId [" + unitId + "]");

                    // The container is shown only if makeVisible came before the load; otherwise
                    // it stays hidden until asked.
                    if(visible == true) {
                        container.setVisibility(View.VISIBLE);
                        adView.requestLayout();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i("AdsAdmob", "onAdFailedToLoad bannerId [" + bannerId + "] unitId [" + unitId + "]");
                    // Reloads at once after every failure while the slot is not paused, so a
                    // banner keeps retrying until an ad arrives or onPause runs.
                    if(paused == false && adView != null) {
                        AdRequest.Builder builder = new AdRequest.Builder();
                        adView.loadAd(builder.build());
                    }
                }

                @Override
                public void onAdOpened() {
                    Log.i("AdsAdmob", "onAdOpened bannerId [" + bannerId + "] unitId [" + unitId + "]");
                }

                @Override
                public void onAdLeftApplication() {
                    Log.i("AdsAdmob", "onAdLeftApplication bannerId [" + bannerId + "] unitId [" + unitId + "]");
                }

                @Override
                public void onAdClosed() {
                    Log.i("AdsAdmob", "onAdClosed bannerId [" + bannerId + "] unitId [" + unitId + "]");
                }
            });

            AdRequest.Builder builder = new AdRequest.Builder();

            // start loading ads here...
            adView.loadAd(builder.build());

            container.addView(adView, params);
        }

        /**
         * Clearing paused lets onAdFailedToLoad retry again after the next failure.
         */
        public void resume() {
            this.paused = false;
            if(adView != null) {
                adView.resume();
            }
        }

        public void pause() {
            this.paused = true;
            if(adView != null) {
                adView.pause();
            }
        }

        public void destroy() {
            adView.destroy();
        }

        public int getBannerId() {
            return bannerId;
        }

        public FrameLayout getContainer() {
            return container;
        }

        /**
         * The container is shown at once, even before an ad has loaded; requestLayout makes the
         * AdView measure and lay out again.
         */
        public void makeVisible() {
            visible = true;
            container.setVisibility(View.VISIBLE);
            adView.requestLayout();
        }

        public void hide() {
            visible = false;
            container.setVisibility(View.INVISIBLE);
        }
    }

    private class InterstitialSlot {
        private Activity    activity;
        private String      unitId;
        private boolean     showRewardOnClose;
        private InterstitialAd interstitialAd;
        /**
         * False from a show until 10 seconds after that ad closes; while false, show takes the
         * failure branch even when an ad is loaded.
         */
        private boolean     canShow;
        /**
         * Tracks the listener state that isInterstitialLoaded reports; it is set on load and
         * cleared on failure or close.
         */
        private boolean     loaded;

        /**
         * Runs on the UI thread, from addInterstitial's runnable, and starts loading before it
         * returns.
         */
        InterstitialSlot(Activity activity,
                         final String unitId,
                         boolean showRewardOnClose) {
            this.activity = activity;
            this.unitId = unitId;
            this.showRewardOnClose = showRewardOnClose;

            canShow = true;
            loaded = false;
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(unitId);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i("AdsAdmobInterstitial", "onAdLoaded unitId [" + unitId + "]");
                    loaded = true;
                    // The ready, reward and failed events reach the engine only for slots whose
                    // latest showRewardOnClose is true; started and closed events are always sent.
                    if(InterstitialSlot.this.showRewardOnClose)
                        CommonFunction.onAdsInterstitialReady();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i("AdsAdmobInterstitial", "onAdFailedToLoad unitId [" + unitId + "] " + errorCode);

                    // No retry is made here; after a failure the slot stays unloaded until a show
                    // loads it again.
                    loaded = false;
                }

                @Override
                public void onAdClosed() {
                    Log.i("AdsAdmobInterstitial", "onAdClosed unitId [" + unitId + "]");
                    loaded = false;

                    // Reloads right after closing, so the next ad can be ready by the time the
                    // 10-second cooldown ends.
                    interstitialAd.loadAd(new AdRequest.Builder().build());

                    if(InterstitialSlot.this.showRewardOnClose)
                        CommonFunction.onAdsInterstitialReward();
                    CommonFunction.onAdsInterstitialClosed();
                    CommonFunction.getInstance().setAppSessionLock(false);

                    // Force 10 seconds before show next interstitial
                    new CountDownTimer(10000, 1000) {
                        @Override
                        public void onTick(long l) {
                            // Do nothing
                        }

                        @Override
                        public void onFinish() {
                            // Runs after the 10-second countdown, once the onTick calls are done,
                            // and lets the next show go ahead.
                            canShow = true;
                        }
                    }.start();
                }

                @Override
                public void onAdLeftApplication() {
                    Log.i("AdsAdmobInterstitial", "onAdLeftApplication unitId [" + unitId + "]");
                }

                @Override
                public void onAdOpened() {
                    Log.i("AdsAdmobInterstitial", "onAdOpened unitId [" + unitId + "]");
                    // Sent whether or not showRewardOnClose is set, so the engine always learns
                    // that an ad is on screen.
                    CommonFunction.onAdsInterstitialStarted();
                }

                @Override
                public void onAdClicked() {
                }
            });

            // start loading ads here...
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        public String getUnitId() {
            return unitId;
        }

        public boolean isLoaded() { return loaded; }

        public void show(boolean showRewardOnClose) {
            if(interstitialAd == null) {
                Log.d("AdsAdmobInterstitial", "show Error - InterstitialAd is null.");
                return;
            }

            // Stored so that the onAdClosed and onAdLoaded callbacks use this call's choice, not
            // the value given when the slot was created.
            this.showRewardOnClose = showRewardOnClose;

            // Same lock pattern as the rewarded video: cleared first, set only when the ad really
            // shows, and released in onAdClosed.
            CommonFunction.getInstance().setAppSessionLock(false);
            // Both the SDK's loaded state and the cooldown flag must allow it; the slot's own
            // loaded flag plays no part here.
            if(interstitialAd.isLoaded() == true && canShow == true) {
                CommonFunction.getInstance().setAppSessionLock(true);
                canShow = false;
                interstitialAd.show();
            } else {
                // An ad that is neither loaded nor loading, for example after a failed load, loads
                // again for the next show.
                if(!interstitialAd.isLoaded() && !interstitialAd.isLoading())
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                // The engine hears of the failure only when a reward was requested; a plain
                // interstitial that cannot show fails silently.
                if(showRewardOnClose)
                    CommonFunction.onAdsInterstitialFailed();
            }
        }
    }
}
