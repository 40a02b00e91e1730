/*
 * Plays Five ads, using FiveAdInterstitial when the movie data is MovieInterData and
 * FiveAdFullScreen otherwise. initWorker reads the package name, app id and slot id, and
 * initializes the Five singleton once. preload builds and loads a new ad object for slotId unless
 * the current one is loaded or showing. isPrepared checks for the LOADED state, and play sets
 * sound from the ringer mode and then shows the ad. A shared listener reports start and
 * impression, view-through finish, and close with play end, and preloads the next ad on close. The
 * replayed flag suppresses the start and finish reports once a replay occurs.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdFormat;
import com.five_corp.ad.FiveAdFullScreen;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdInterstitial;
import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdState;

import java.util.EnumSet;

public class MovieBase_6008 extends AdnetworkWorker {
	public static final String ADNETWORK_KEY = "6008";
	public static final String ADNETWORK_NAME = "Five";

	FiveAdInterstitial interstitialAd;
	FiveAdFullScreen fullScreenAd;
	private String appPackageName;
	private String configPackageName;
	// ************************************************************************
	// listener
	// ************************************************************************
    private boolean replayed;
    /**
     * Stored by play and read in onFiveAdClose to clear mPrevPlaying. destroy drops it.
     */
    private MovieMediater mediater;

	/**
	 * Null when slot_id is missing or blank. In that case preload does nothing.
	 */
	private String slotId;
	private FiveAdListener fiveAdListener = null;

	private FiveAdListener getAdListener() {
		// Built once and attached to whichever ad object preload creates, so both formats share
		// these callbacks.
		if(fiveAdListener != null) return fiveAdListener;

		fiveAdListener = new FiveAdListener() {

			@Override
			public void onFiveAdLoad(FiveAdInterface fiveAd) {
				MovieBase_6008.this.logger.debug("adfurikun", getLogTag() + ": FiveAdListener.onFiveAdLoad slotId:" + fiveAd.getSlotId());
			}

			@Override
			public void onFiveAdError(FiveAdInterface fiveAd, FiveAdListener.ErrorCode code) {
				MovieBase_6008.this.logger.debug("adfurikun", getLogTag() + ":FiveAdListener.onFiveAdError slotId:" + fiveAd.getSlotId() + " errorCode:" + code);
			}

			@Override
			public void onFiveAdClick(FiveAdInterface fiveAd) {
				MovieBase_6008.this.logger.debug("adfurikun", getLogTag() + ": FiveAdListener.onFiveAdClick");
			}

			@Override
			public void onFiveAdClose(FiveAdInterface fiveAd) {
				MovieBase_6008.this.logger.debug("adfurikun", getLogTag() + ": FiveAdListener.onFiveAdClose");
                // Starts loading the next ad before reporting close and play end to the mediater.
                preload();
                notifyClose(getMovieData());
                notifyPlayEnd(MovieBase_6008.this, getMovieData());
                // Clears the mediater's playing flag. This relies on play having stored the
                // mediater beforehand.
                mediater.mPrevPlaying = false;
			}

			@Override
			public void onFiveAdStart(FiveAdInterface fiveAd) {
			    // After onFiveAdReplay sets the flag, later starts are neither reported nor
			    // counted as impressions. play resets the flag for each new showing.
			    if(replayed) return;
				MovieBase_6008.this.logger.debug("adfurikun", getLogTag() + ": FiveAdListener.onFiveAdStart: slotId:" + fiveAd.getSlotId());
                notifyStart(getMovieData());
                sendImpression();
			}

			@Override
			public void onFiveAdPause(FiveAdInterface fiveAd) {
				MovieBase_6008.this.logger.debug("adfurikun", getLogTag() + ": FiveAdListener.onFiveAdPause");
			}

			@Override
			public void onFiveAdResume(FiveAdInterface fiveAd) {
				// The ringer mode is re-read on resume, so sound follows any change made while the
				// ad was paused.
				prepareSound();
				MovieBase_6008.this.logger.debug("adfurikun", getLogTag() + ": FiveAdListener.onFiveAdResume");
			}

			@Override
			public void onFiveAdViewThrough(FiveAdInterface fiveAd) {
				// A view-through after a replay is ignored, so finish is sent at most once per
				// showing.
				if(replayed) return;
                MovieBase_6008.this.logger.debug("adfurikun", getLogTag() + ": FiveAdListener.onFiveAdViewThrough");
				sendFinish();
				notifyFinish(getMovieData());
			}

			@Override
			public void onFiveAdReplay(FiveAdInterface fiveAd) {
			    replayed = true;
				MovieBase_6008.this.logger.debug("adfurikun", getLogTag() + ": FiveAdListener.onFiveAdReplay");
			}
		};
		return fiveAdListener;
	}

	/**
	 * リワード広告の準備完了チェック
	 * @return 要求結果
	 */
	@Override
	public boolean isPrepared() {
		// Only logs a warning and does not affect readiness. Both names were lowercased in
		// initWorker, so "Sample.App" against "sample.app" prints no warning.
		if (!appPackageName.equals(configPackageName)) {
			logger.debug_w("adfurikun", "*******************************************************");
			logger.debug_w("adfurikun", "It is different from the package name that is declared.");
			logger.debug_w("adfurikun", "Please AppID is sure not wrong.");
			logger.debug_w("adfurikun", "アプリのパッケージ名が申告されているものと違うようです。");
			logger.debug_w("adfurikun", "広告枠IDが間違っていないか確認してください。");
			logger.debug_w("adfurikun", "アプリのパッケージ名: " + appPackageName);
			logger.debug_w("adfurikun", "申請中のパッケージ名: " + configPackageName);
			logger.debug_w("adfurikun", "*******************************************************");
		}
		boolean ret = false;

		// Checks the ad object that matches the data type. A missing object means not ready.
		if (isInterstitial()) {
			if (interstitialAd != null) {
				ret = (interstitialAd.getState() == FiveAdState.LOADED);
			}
		} else {
			if (fullScreenAd != null) {
				ret = (fullScreenAd.getState() == FiveAdState.LOADED);
			}
		}
		logger.debug("adfurikun", getLogTag() + ": try isPrepared: " + ret);
		return ret;
	}

	/**
	 * リワード広告の準備要求
	 */
	@Override
	public void preload() {
		if (TextUtils.isEmpty(slotId)) {
			return;
		}
		if (isInterstitial()) {
			// Keeps an ad that is loaded or on screen. An ad in any other state is replaced by a
			// fresh object that starts loading.
			if (interstitialAd != null && (interstitialAd.getState() == FiveAdState.LOADED || interstitialAd.getState() == FiveAdState.SHOWING)) {
				return;
			}
			interstitialAd = null;
			interstitialAd = new FiveAdInterstitial(activity, slotId);
			interstitialAd.setListener(getAdListener());
			interstitialAd.loadAd();
		} else {
			if (fullScreenAd != null && (fullScreenAd.getState() == FiveAdState.LOADED || fullScreenAd.getState() == FiveAdState.SHOWING)) {
				return;
			}
			fullScreenAd = null;
			fullScreenAd = new FiveAdFullScreen(activity, slotId);
			fullScreenAd.setListener(getAdListener());
			fullScreenAd.loadAd();
		}
	}

	public void prepareSound() {
		if(activity == null) return;

		if (isInterstitial()) {
			if (interstitialAd == null) {
				return;
			}
			AudioManager audioManager = (AudioManager)activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			// Sound is on only in normal ringer mode. Silent or vibrate mode mutes the ad.
			interstitialAd.enableSound(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
		} else {
			if (fullScreenAd == null) {
				return;
			}
			AudioManager audioManager = (AudioManager)activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			fullScreenAd.enableSound(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
		}
	}

    @Override
	public void play(MovieMediater mediater) {
		logger.debug("adfurikun", getLogTag() + ": play");
		this.mediater = mediater;
		// When the ad is not prepared, nothing is shown, but the mediater has already been stored.
		if (isPrepared()) {
			prepareSound();
			// Clears the replay flag before show so this showing reports its start and finish.
			replayed = false;
			if (isInterstitial()) {
                interstitialAd.show();
            } else {
                fullScreenAd.show();
            }
		}
	}

	/**
	 * Adnetworkの初期化
	 */
	@Override
	protected void initWorker() {
		logger.debug("adfurikun", getLogTag() + ": five init");
		// Without an activity, the method returns before reading any option.
		if(activity == null) return;

		appPackageName = activity.getApplication().getPackageName().toLowerCase();
		configPackageName = options.getString("package_name");
		if(TextUtils.isEmpty(configPackageName)) {
			// A missing package_name is replaced by fixed placeholder text, which never equals the
			// app package, so isPrepared prints the warning.
			configPackageName = "パッケージ名が未設定";
		} else {
			configPackageName = configPackageName.toLowerCase();
		}

        String appId = options.getString("app_id");
		slotId = options.getString("slot_id");
		// A slot id made only of spaces becomes null, so preload treats it like a missing one.
		if (slotId != null && TextUtils.isEmpty(slotId.trim())) {
			slotId = null;
		}
		// The SDK is initialized once per process, so a later worker's app id and test mode are
		// not applied.
		if (!FiveAd.isInitialized()) {
			FiveAdConfig fiveAdConfig = new FiveAdConfig(appId);
			fiveAdConfig.formats = EnumSet.of(FiveAdFormat.INTERSTITIAL_LANDSCAPE, FiveAdFormat.INTERSTITIAL_PORTRAIT, FiveAdFormat.CUSTOM_LAYOUT);
			fiveAdConfig.isTest = testMode;
			FiveAd.initialize(activity, fiveAdConfig);
		}
		// Loading is enabled on every init, even when the SDK was already initialized.
		FiveAd.getSingleton().enableLoading(true);
	}

	/**
	 * 有効なアドネットワークか確認
	 * @return true: 有効 false: 無効
	 */
	@Override
	public boolean isEnable() {
		return isAdnetworkAvailable(ADNETWORK_KEY, "com.five_corp.ad.FiveAd");
	}

	protected String getLogTag() {
		return (isInterstitial() ? "MovieInter_" : "MovieReward_") + ADNETWORK_KEY;
	}

	/**
	 * アドネットワークKey
	 * @return アドネットワーク
	 */
	@Override
	public String getAdnetworkKey() {
		return ADNETWORK_KEY;
	}

	public boolean isInterstitial() {
		MovieData data = getMovieData();
		return (data != null && data instanceof MovieInterData);
	}

	/**
	 * リワード広告データの取得
	 * @return リワード広告データ
	 */
	@Override
	public MovieData getMovieData() {
		// Null here sends all calls down the full-screen path. MovieReward_6008 overrides it with
		// reward data, which also takes that path.
		return null;
	}

	/**
	 * 破棄
	 */
	@Override
	public void destroy() {
		// Only drops the references; no SDK teardown is called.
		interstitialAd = null;
		fullScreenAd = null;
		if(mediater != null) {
			mediater = null;
		}
	}

	/**
	 * テストモード提供
	 * @return true: 提供可能 false: 提供できない
	 */
	@Override
	public boolean isProvideTestMode() {
		return true;
	}
}
