/*
 * Plays Glossom video ads for subclasses that set adnetworkKey, adnetworkName and movieData in
 * their constructors. initWorker registers the test device, reads the app and zone ids, sets a
 * floor-price client option for each zone, and configures the SDK once per process. For reward
 * data it also installs the reward listener. play checks readiness, reports impression and start,
 * and shows a reward or plain video through one shared listener. That listener reports finish once
 * per play and play end with close when the video closes. update re-applies floor prices from new
 * options.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import com.glossomads.GlossomAds;
import com.glossomads.Listener.GlossomAdsAdListener;
import com.glossomads.Listener.GlossomAdsAdRewardListener;
import com.glossomads.Model.GlossomAdsAdReward;

import java.util.HashMap;

class MovieBase_Sugar  extends AdnetworkWorker {
	/**
	 * Static, so it is shared by every subclass, and the first worker initialized configures the
	 * SDK with its own zone list.
	 */
	protected static boolean configured = false;

    protected String adnetworkKey;
	protected String adnetworkName;
	protected String appId;
	protected String zoneId;
	protected MovieData movieData;
	/**
	 * Reset in play and set on the first shown finish, so sendFinish and notifyFinish happen once
	 * per play.
	 */
	protected boolean rewardGiven;

	// ************************************************************************
	// listener
	// ************************************************************************
	GlossomAdsAdListener adListener = null;
	private GlossomAdsAdListener getAdListener() {
		if(adListener != null) return adListener;

		adListener = new GlossomAdsAdListener() {
			@Override
			public void onGlossomAdsVideoStart(String zid) {
				logger.detail("adfurikun", getAdnetworkKey() + ": adListener.onGlossomAdsVideoStarted");
			}

			@Override
			public void onGlossomAdsVideoFinish(String zid, boolean shown) {
				logger.detail("adfurikun", getAdnetworkKey() + ": adListener.onGlossomAdsVideoFinished");
				// A video that was not shown is only logged, and no finish is reported for it.
				if(shown) {
					logger.detail("adfurikun", getAdnetworkKey() + ": adListener.onGlossomAdsVideoFinished.shown");
					if(!rewardGiven) {
						rewardGiven = true;
						sendFinish();
                        notifyFinish(getMovieData());
					}
				} else {
					logger.detail("adfurikun", getAdnetworkKey() + ": adListener.onGlossomAdsVideoFinished.notShown");
				}
			}

			@Override
			public void onGlossomAdsVideoClose(String zid) {
				logger.detail("adfurikun", getAdnetworkKey() + ": adListener.onGlossomAdsVideoClosed");
                notifyPlayEnd(MovieBase_Sugar.this, getMovieData());
                notifyClose(getMovieData());
			}

			@Override
			public void onGlossomAdsVideoPause(String zid) {
			}

			@Override
			public void onGlossomAdsVideoResume(String zid) {
			}

			@Override
			public void onGlossomAdsVideoSkip(String zid) {
			}
		};
		return adListener;
	}

	GlossomAdsAdRewardListener rewardListener = null;
	private GlossomAdsAdRewardListener getRewardListener() {
		if(rewardListener != null) return rewardListener;

		rewardListener = new GlossomAdsAdRewardListener() {
			@Override
			public void onGlossomAdsAdReward(GlossomAdsAdReward reward) {
				logger.detail("adfurikun", adnetworkKey + ": adListener.onGlossomAdsAdReward success : " + reward.success());
				// Only a failed reward is acted on, with notifyFailed. Success is already covered
				// by the finish report in the video listener.
				if(!reward.success()) {
					notifyFailed(getMovieData());
				}
			}
		};
		return rewardListener;
	}

	/**
	 * リワード広告の準備完了チェック
	 * @return 要求結果
	 */
	@Override
	public boolean isPrepared() {
		// Readiness comes entirely from the SDK for zoneId.
		return GlossomAds.isReady(zoneId);
	}

	/**
	 * リワード広告表示
	 */
	@Override
	public void play(MovieMediater mediater) {
		logger.debug("adfurikun", adnetworkKey + ": play");
		if (isPrepared()) {
			rewardGiven = false;
			// The impression and start are reported before the SDK is asked to show the video.
			sendImpression();
			notifyStart(getMovieData());
			// Reward data uses the rewarded-video call. Any other data, including null, uses the
			// plain video call.
			if(isReward()) {
				GlossomAds.showRewardVideo(zoneId, getAdListener());
			} else {
				GlossomAds.showVideo(zoneId, getAdListener());
			}
		}
	}

	@Override
	public void update(Bundle options) {
		setFloorPriceClientOption(options);
	}

	/**
	 * Adnetworkの初期化
	 */
	@Override
	public void initWorker() {
		logger.debug("adfurikun", getLogTag() + " : init");

		// テストデバイス登録
		registerTestDevice(testMode);
		appId = options.getString("app_id");
		zoneId = options.getString("zone_id");

		// Floor Price対応
		String[] allZones = options.getStringArray("all_zones");
		// Missing or empty all_zones falls back to the single zone, so zone_id "z1" gives ["z1"].
		if(allZones == null || allZones.length == 0) allZones = new String[] { zoneId };
		// Runs after zoneId is read because setFloorPriceClientOption uses zoneId for the same
		// fallback.
		MovieBase_Sugar.this.setFloorPriceClientOption(options);

		if(!configured) {
			GlossomAds.configure(activity, "adfully_ver:2.16.0", appId, allZones);
			configured = true;
		}

		// Only reward workers register the reward listener.
		if(isReward()) {
			GlossomAds.setSugarAdRewardListener(getRewardListener());
		}
	}

	/**
	 * Floor Priceオプション登録
	 * @param data
	 */
	public void setFloorPriceClientOption(Bundle data) {
		if(data == null) return;

		// Floor Price対応
		String[] allZones = data.getStringArray("all_zones");
		// When this is called before initWorker, zoneId is still null, so the single key becomes
		// "bid_floor_null".
		if(allZones == null || allZones.length == 0) allZones = new String[] { zoneId };
		@SuppressWarnings("unchecked")
		HashMap<String, String> fps = (HashMap<String, String>)data.getSerializable("fp");
		for (String azid : allZones) {
			String fp = null;
			// A zone missing from the fp map, or every zone when there is no map, gets a null
			// floor value.
			if(fps != null) fp = fps.get(azid);
			GlossomAds.setClientOption("bid_floor_" + azid, fp);
		}
	}

	// for test
	private void registerTestDevice(boolean isTest) {
		// Registers a device only in test mode and only when an activity exists.
		if(!isTest || activity == null) return;

		byte[] encrypted_data = null;

		try {
			SharedPreferences sharedPreferences = activity.getApplicationContext()
					.getSharedPreferences("adfurikun_adpref.dat", Context.MODE_PRIVATE);
			String encryptedIDFA = sharedPreferences.getString("idfa", "");
			// The stored value is Base64-decoded and passed as a test device id. Any failure in
			// reading or decoding skips registration silently.
			encrypted_data = Base64.decode(encryptedIDFA, Base64.NO_WRAP);
			GlossomAds.addTestDevice(new String(encrypted_data));

		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * 動画広告データの取得
	 * @return 動画広告データ
	 */
	@Override
	public MovieData getMovieData() {
		return movieData;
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
	}

	/**
	 * 有効なアドネットワークか確認
	 * @return true: 有効 false: 無効
	 */
	@Override
	public boolean isEnable() {
		return isAdnetworkAvailable(adnetworkKey, "com.glossomads.GlossomAds");
	}

	/**
	 * テストモードの提供
	 * @return true: 提供可能 false: 提供できない
	 */
	@Override
	public boolean isProvideTestMode() {
		return false;
	}

	public boolean isReward() {
		MovieData data = getMovieData();
		// Only MovieRewardData counts as reward, so null data selects the interstitial path and
		// log tag.
		return (data != null && data instanceof MovieRewardData);
	}

	protected String getLogTag() {
		return (isReward() ? "MovieReward_" : "MovieInter_") + adnetworkKey;
	}

	/**
	 * アドネットワークKey
	 * @return アドネットワーク
	 */
	@Override
	public String getAdnetworkKey() {
		return adnetworkKey;
	}
}
