/*
 * Plays AdColony interstitial ads. initWorker configures AdColony with the app id and zones, and
 * preload requests an ad for mZoneId through one shared listener. That listener stores the filled
 * ad, which isPrepared checks for expiry and play shows. On close the listener reports play end,
 * finish and close, then preloads again, so each showing is followed by a new request. isLoadAd
 * keeps requests from overlapping, and isSentImp limits impressions to one per showing.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;

class MovieBase_6002 extends AdnetworkWorker {
	public static final String ADNETWORK_KEY = "6002";
	public static final String ADNETWORK_NAME = "AdColony";
	public String[] mZoneIdList;
	public String mZoneId;
	public String mAppId;
	public AdColonyInterstitial mAdInterstitial;
	/**
	 * Set by preload and cleared by both onRequestFilled and onRequestNotFilled. While it is true,
	 * preload returns at once.
	 */
	public boolean isLoadAd = false; // preload中か
	public boolean isSentImp = false; // インプレッション送信済みか

	// ************************************************************************
	// AdColony listener
	// ************************************************************************
	private AdColonyInterstitialListener adListener;
	/**
	 * Created lazily once and reused for every request, so all callbacks update this worker's
	 * fields.
	 */
	AdColonyInterstitialListener getAdListener() {
		if(adListener != null) return adListener;

		adListener = new AdColonyInterstitialListener() {

			@Override
			public void onRequestFilled(AdColonyInterstitial ad) {
				isLoadAd = false;
				MovieBase_6002.this.logger.detail("adfurikun", getLogTag() + ": adListener.onRequestFilled");
				mAdInterstitial = ad;
			}

			@Override
			public void onRequestNotFilled(AdColonyZone zone) {
				isLoadAd = false;
				MovieBase_6002.this.logger.detail("adfurikun", getLogTag() + ": adListener.onRequestNotFilled");
			}

			@Override
			public void onOpened(AdColonyInterstitial ad) {
				MovieBase_6002.this.logger.detail("adfurikun", getLogTag() + ": adListener.onOpened");
				// The impression is sent only on the first open. onClosed clears the flag for the
				// next showing.
				if(!isSentImp) {
					MovieBase_6002.this.sendImpression();
				}
				isSentImp = true;
			}

			@Override
			public void onClosed(AdColonyInterstitial ad) {
				MovieBase_6002.this.logger.detail("adfurikun", getLogTag() + ": adListener.onClosed");
				MovieBase_6002.this.notifyPlayEnd(MovieBase_6002.this, getMovieData());
				MovieBase_6002.this.sendFinish();
				// At close, only interstitial data gets notifyFinish. Reward data receives play
				// end, finish send and close from this method, but no finish notification.
				if(isInterstitial()) {
					MovieBase_6002.this.notifyFinish(getMovieData());
				}
				MovieBase_6002.this.notifyClose(getMovieData());
				// Requests the next ad right after close so a later play finds one ready.
				// onRequestFilled has already cleared isLoadAd, so this preload is not skipped.
				preload();
				isSentImp = false;
			}

			@Override
			public void onClicked(AdColonyInterstitial ad) {
				MovieBase_6002.this.logger.detail("adfurikun", getLogTag() + ": adListener.onClicked");
			}

			@Override
			public void onExpiring(AdColonyInterstitial ad) {
				MovieBase_6002.this.logger.detail("adfurikun", getLogTag() + ": adListener.onExpiring");
				// An expiring ad triggers a fresh request. preload destroys the old interstitial
				// first.
				MovieBase_6002.this.preload();
			}
		};
		return adListener;
	}

	private void releaseAd() {
		if(mAdInterstitial != null) {
			mAdInterstitial.destroy();
		}
		mAdInterstitial = null;
	}

	/**
	 * リワード広告の準備要求
	 * 一度破棄してから再作成する
	 */
	@Override
	public void preload() {
		// Returns while a request is still outstanding, so only one request runs at a time.
		if(isLoadAd) return;
		isLoadAd = true;
		// Drops the held ad before requesting, so isPrepared reports false until onRequestFilled
		// stores the new one.
		releaseAd();
        AdColony.requestInterstitial(mZoneId, getAdListener(), null);
	}

	/**
	 * リワード広告の準備完了チェック
	 * @return 要求結果
	 */
	@Override
	public boolean isPrepared() {
		boolean ret = false;
		// An ad that is still held but has expired counts as not ready.
		if(mAdInterstitial != null && !mAdInterstitial.isExpired()) {
			ret = true;
		}
		logger.debug("adfurikun", getLogTag() + ": try isPrepared: " + ret);
		return ret;
	}

	/**
	 * 動画表示
	 * @param mediater 動画再生統括クラス
	 */
	@Override
	public void play(MovieMediater mediater) {
		logger.debug("adfurikun", getLogTag() + ": play");
		if (isPrepared()) {
			notifyStart(getMovieData());
			// Hook called just before show. It is empty here, so an override can attach reward
			// handling.
			setRewardListener();
			mAdInterstitial.show();
		}
	}

	public void setRewardListener() {
	}

	/**
	 * Adnetworkの初期化
	 */
	@Override
	public void initWorker() {
		logger.debug("adfurikun", getLogTag() + ": AdColony init");
		mAppId = options.getString("app_id");
		mZoneId = options.getString("zone_id");
		mZoneIdList = options.getStringArray("all_zones");

		// A non-empty all_zones list configures every zone at once. Otherwise only the single
		// zone_id is configured.
		if(mZoneIdList != null && mZoneIdList.length > 0) {
			AdColony.configure(activity, mAppId, mZoneIdList);
		} else {
			AdColony.configure(activity, mAppId, mZoneId);
		}
	}

    @Override
    public void pause() {
    }

    @Override
    public void resume(Activity act) {
    }

    /**
	 * 破棄
	 */
	@Override
	public void destroy() {
		releaseAd();
	}

	/**
	 * 有効なアドネットワークか確認
	 * @return true: 有効 false: 無効
	 */
	@Override
	public boolean isEnable() {
		return isAdnetworkAvailable(ADNETWORK_KEY, "com.adcolony.sdk.AdColony");
	}

	/**
	 * 動画広告データの取得
	 * @return 動画広告データ
	 */
	@Override
	public MovieData getMovieData() {
		// Returns null unless overridden, which makes isInterstitial false and the log tag start
		// with MovieReward_.
		return null;
	}

	/**
	 * テストモードの提供
	 * @return true: 提供可能 false: 提供できない
	 */
	@Override
	public boolean isProvideTestMode() {
		return false;
	}

	protected String getLogTag() {
		return (isInterstitial() ? "MovieInter_" : "MovieReward_") + ADNETWORK_KEY;
	}

	public boolean isInterstitial() {
		MovieData data = getMovieData();
		return (data != null && data instanceof MovieInterData);
	}

	@Override
	public String getAdnetworkKey() {
		return ADNETWORK_KEY;
	}

}
