/*
 * Loads and shows full-screen ads from the nend SDK for one activity: a plain interstitial, video
 * interstitials with a full-board fallback, and standalone full-board ads, each looked up by spot
 * ID. init must run first; before it, every public method returns early or returns false. Ads are
 * created on the UI thread and kept in two lists, which the ready checks read without posting to
 * that thread. Each ad object reports its lifecycle through CommonFunction's static callbacks,
 * sets the session lock around showing, and reloads itself after closing.
 */
package com.galridex.gameengine;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.nend.android.NendAdFullBoard;
import net.nend.android.NendAdFullBoardLoader;
import net.nend.android.NendAdInterstitial;
import net.nend.android.NendAdInterstitialVideo;
import net.nend.android.NendAdVideo;
import net.nend.android.NendAdVideoListener;

public class InterstitialAdManager
{
	private static InterstitialAdManager instance = null;
	private boolean initialized = false;
	
	private Activity activity;
	private List<VideoInterstitialAd> videoAds;
	private List<FullBoardAd> boardAds;
	
	private InterstitialAdManager()
    {
    }
    
    public static synchronized InterstitialAdManager getInstance()
    {
        if (instance == null)
            instance = new InterstitialAdManager();
        
        return instance;
    }
    
    public synchronized void init(Activity a)
    {
    	if (initialized) return;
        activity = a;
        
        // Copy-on-write lists let the ready checks iterate off the UI thread while it adds ads;
        // each loop sees a snapshot and never throws ConcurrentModificationException.
        videoAds = new CopyOnWriteArrayList<VideoInterstitialAd>();
        boardAds = new CopyOnWriteArrayList<FullBoardAd>();
        
        initialized = true;
    }
	
	// リソース解放
	public void releaseAll()
	{
		// Releases each ad, then empties both lists, so later checks and shows find nothing rather
		// than a released ad.
		if (!initialized) return;
		for (VideoInterstitialAd vai : videoAds)
			vai.release();
		videoAds.clear();
		
		for (FullBoardAd fba : boardAds)
			fba.release();
		boardAds.clear();
	}
	
	// ＮＥＮＤインタースティシャル
	public void loadInterstitial(final String apiKey, final int spotId)
	{
		if (!initialized) return;
	    activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	// The plain interstitial is loaded through the SDK's static API and needs no list
	        	// entry.
	        	NendAdInterstitial.loadAd(activity, apiKey, spotId);
	        }
	    });
	}
	
	public void showInterstitial()
	{
		if (!initialized) return;
		// When getAppSession returns false, the ad is not shown; showVideoAd has the same guard.
		if(!CommonFunction.getInstance().getAppSession()) return;
		
	    activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	            NendAdInterstitial.NendAdInterstitialShowResult result = NendAdInterstitial.showAd(activity);
	            // The show result is only logged, since every case falls to default.
	            switch (result) {
                default:
                	Log.d("AdsNend", "NendAdInterstitialShowResult " + result.name());
                    break;
	            }
	        }
	    });
	}
	
	/****************************
	 * NEND インタースティシャル動画
	 ****************************/
	public void addVideoAd(final String apiKey, final int spotId, final String fallbackApiKey, final int fallbackSpotId, final boolean useReward)
	{
		if (!initialized) return;
		
	    activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
			// The ad starts loading in its constructor, and the fallback board is attached right
			// after. Until this runnable runs, isVideoReady does not see the ad.
			VideoInterstitialAd vai = new VideoInterstitialAd(activity, apiKey, spotId, useReward);
			vai.addFallbackBoard(fallbackApiKey, fallbackSpotId);
			videoAds.add(vai);
	        }
	    });
	}
	
	public boolean isVideoReady(int spotId)
	{
		if (!initialized) return false;
		// spotId −1 means any registered video. With several ads on one spot, any ready one
		// counts.
		if (spotId == -1)
		{
			for (VideoInterstitialAd vai : videoAds)
			{
				if (vai.isReady()) return true;
			}
		}
		else
		{
			for (VideoInterstitialAd vai : videoAds)
			{
				if (vai.getSpotId() == spotId && vai.isReady()) return true;
			}
		}
		return false;
	}
	
	public void showVideoAd(final int spotId, final boolean useReward)
	{
		if (!initialized) return;
		if(!CommonFunction.getInstance().getAppSession()) return;
		
	    activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() 
		{
			for (VideoInterstitialAd vai : videoAds)
			{
				// Only the first ad with a matching spot is shown, even when a later one on that
				// spot is the ready one. −1 matches only an ad registered with spot −1, and no
				// match does nothing.
				if (vai.getSpotId() == spotId) {
					Log.d("AdsNend", "showInterstitialVideo spotId[" + spotId + "]");
					vai.show(useReward);
					return;
				}
			}
	        }
	    });
	}

	
	/****************************
	 * FullBoard
	 ****************************/
	public void addBoardAd(final String apiKey, final int spotId, final boolean useReward)
	{
		if (!initialized) return;
		
	    activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
			FullBoardAd fba = new FullBoardAd(activity, apiKey, spotId, useReward);
			boardAds.add(fba);
	        }
	    });
	}
	
	public boolean isBoardReady(int spotId)
	{
		if (!initialized) return false;
		if (spotId == -1)
		{
			for (FullBoardAd fba : boardAds)
			{
				if (fba.isReady()) return true;
			}
		}
		else
		{
			for (FullBoardAd fba : boardAds)
			{
				if (fba.getSpotId() == spotId && fba.isReady()) return true;
			}
		}
		return false;
	}
	
	public void showBoardAd(final int spotId, final boolean useReward)
	{
		// Unlike showVideoAd, this has no getAppSession check.
		if (!initialized) return;
		
	    activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() 
		{
			for (FullBoardAd fba : boardAds)
			{
				if (fba.getSpotId() == spotId) {
					Log.d("AdsNend", "showFullBoard spotId[" + spotId + "]");
					fba.show(useReward);
					return;
				}
			}
	        }
	    });
	}
    
	// NEND インタースティシャル動画
	private class VideoInterstitialAd implements NendAdVideoListener
	{
	        /**
	         * Set to null by release; show checks for null and returns.
	         */
	        private NendAdInterstitialVideo videoAd;
	        private Activity activity;
	        private int spotId;
	        /**
	         * Replaced on every show, so the callbacks follow the latest show's setting; onLoaded
	         * signals readiness only when it is true.
	         */
	        private boolean rewardEnabled;
	        /**
	         * Cleared when a video starts showing, set again on a play failure or 10 seconds after
	         * closing.
	         */
	        private boolean canShow;
	        /**
	         * Goes true in onShown and is read and reset in onClosed.
	         */
	        private boolean rewarded;
	        
	        VideoInterstitialAd(Activity a, String apiKey, int sid, boolean useReward) {
	            activity = a;
	            spotId = sid;
	            rewardEnabled = useReward;
	            canShow = true;
	            rewarded = false;
	            // The listener is set before loadAd so the load callbacks reach this object.
	            videoAd = new NendAdInterstitialVideo(activity, spotId, apiKey);
	            videoAd.setAdListener(this);
        		videoAd.loadAd();
	        }
	        
	    	public void release()
	    	{
	    		videoAd.releaseAd();
	    		videoAd = null;

	    	}
	    	
	        public int getSpotId() { return spotId; }
	        public boolean isReady() { return videoAd.isLoaded(); }
	        
	        // 再生失敗時にフルボードを再生させる
	        public void addFallbackBoard(String apiKey, int spotId)
	        {
	        	// The SDK call takes the spot before the key, the reverse of this method's
	        	// parameters.
	        	videoAd.addFallbackFullboard(spotId, apiKey);
	        }
	        
	        public void show(boolean useReward) {
	            if (videoAd == null) {
	                Log.d("AdsNendIntersVideo", "show Error - NendAdRewardedVideo is null.");
	                return;
	            }
	            
	            rewardEnabled = useReward;
	            
	            // The lock is released first and taken again only if a video is loaded. An
	            // unloaded video goes straight to onFailedToPlay, which reports failure when
	            // rewards are on and leaves the lock released.
	            CommonFunction.getInstance().setAppSessionLock(false);
	            
	            if (videoAd.isLoaded()) {
			    CommonFunction.getInstance().setAppSessionLock(true);
	                canShow = false;
	                videoAd.showAd(activity);
	            }
	            else
	            {
	            	onFailedToPlay(videoAd);
	            }
	        }
		@Override
		public void onLoaded(NendAdVideo video) {
			// Readiness is announced only when rewards are on.
			if (rewardEnabled)
				CommonFunction.onAdsInterstitialReady();
		}
		@Override
		public void onFailedToLoad(NendAdVideo video, int errorCode) {
			Log.d("NendAdSample", "errorCode:" + errorCode);
			
		}
		@Override
		public void onAdClicked(NendAdVideo video) {
			
		}
		@Override
		public void onInformationClicked(NendAdVideo video) {
			
		}
		@Override
		public void onStarted(NendAdVideo video) {
			
		}
		@Override
		public void onFailedToPlay(NendAdVideo video) {
			canShow = true;
			if (rewardEnabled)
			{
                rewarded = false;
				CommonFunction.onAdsInterstitialFailed();
			}
            CommonFunction.getInstance().setAppSessionLock(false);
		}
		@Override
		public void onShown(NendAdVideo video) {
			// The reward is earned once the video shows, not on completion; onCompleted does
			// nothing.
			if (rewardEnabled)
				rewarded = true;
			CommonFunction.onAdsInterstitialStarted();
		}
		@Override
		public void onStopped(NendAdVideo video) {
			
		}
		@Override
		public void onCompleted(NendAdVideo video) {
			
		}
		@Override
		public void onClosed(NendAdVideo video) {
			
			// On close, the reward callback comes first (if rewards are on and the video was
			// shown), then the closed callback, the lock release and a fresh load.
			if (rewardEnabled)
			{
				if (rewarded)
				{
					CommonFunction.onAdsInterstitialReward();
				}
				
				rewarded = false;
				
			}
			CommonFunction.onAdsInterstitialClosed();
			CommonFunction.getInstance().setAppSessionLock(false);
			// The next video starts loading as soon as this one is closed.
			videoAd.loadAd();
			// canShow returns to true 10 seconds later; the 1-second ticks do nothing.
			new CountDownTimer(10000, 1000) {

				public void onTick(long millisUntilFinished) {

				}

				public void onFinish() {
					canShow = true;
				}
			}.start();
		}
	}
	
	// NEND FullBoard
	private class FullBoardAd implements NendAdFullBoard.FullBoardAdListener {
        private Activity activity;
        private NendAdFullBoardLoader loader;
        /**
         * Replaced by each successful load. The constructor and release leave it null, and show
         * logs and returns until a load succeeds.
         */
        private NendAdFullBoard fullBoard;
        private int spotId;
        private boolean rewardEnabled;
        private boolean canShow;
        /**
         * True between a successful load and the next show, and false after a failed load.
         */
        private boolean ready;

        FullBoardAd(Activity a, String apiKey, int spotId, boolean useReward) {
            activity = a;
            this.spotId = spotId;
            canShow = true;
            rewardEnabled = useReward;
            ready = false;
            fullBoard = null;
            
            loader = new NendAdFullBoardLoader(activity, spotId, apiKey);
            loadAd();
        }
        
    	public void release()
    	{
    		loader = null;
    		fullBoard = null;
    	}
    	
        private void loadAd() {
            loader.loadAd(new NendAdFullBoardLoader.Callback() {
                @Override
                public void onSuccess(NendAdFullBoard ad) {
                    // The listener is attached before the board is stored, so its show and dismiss
                    // callbacks reach this object. Unlike the video ads, readiness is announced
                    // whatever rewardEnabled is.
                    ad.setAdListener(FullBoardAd.this);
                    fullBoard = null;
                    fullBoard = ad;
                    ready = true;
                    CommonFunction.onAdsInterstitialReady();
                }
                @Override
                public void onFailure(NendAdFullBoardLoader.FullBoardAdError error) {
                    // Every error is handled the same way: the board is marked not ready.
                    switch (error)
                    {
                        default:
                        }

                    ready = false;
                }
            });
        }
        
        public int getSpotId() { return spotId; }
        public boolean isReady() { return ready; }

        public void show(boolean useReward) {
            if (fullBoard == null) {
                Log.d("AdsNendFullBoard", "show Error - AdBoard is null.");
                return;
            }
            
            rewardEnabled = useReward;
            
            CommonFunction.getInstance().setAppSessionLock(false);
            // Showing needs a loaded board and the 10-second cooldown over: a show 5 seconds after
            // a dismissal fails even if the reload already succeeded, and reports failure when
            // rewards are on.
            if (ready && canShow) {
		    CommonFunction.getInstance().setAppSessionLock(true);
                // Cleared here so isBoardReady reports false until the reload started in
                // onDismissAd succeeds.
                ready = false;
                canShow = false;
                fullBoard.show(activity);
            }
            else
            {
            	Log.d("AdsNendFullBoard", "not ready..");
            	
				if (rewardEnabled)
				{
					CommonFunction.onAdsInterstitialFailed();
				}
            }
        }
        
        @Override
        public void onShowAd(NendAdFullBoard ad) {
        	Log.d("AdsNendFullBoard", "onShowAd");
	    CommonFunction.onAdsInterstitialStarted();
        }
        
        @Override
        public void onClickAd(NendAdFullBoard ad) {
        	Log.d("AdsNendFullBoard", "onClickAd");
        }
        
        @Override
        public void onDismissAd(NendAdFullBoard ad) {
        	Log.d("AdsNendFullBoard", "onDismissAd");
            // The next board is requested before the callbacks run. When rewardEnabled is true,
            // the reward callback fires on every dismissal.
            loadAd();
            
            if (rewardEnabled)
            {
                CommonFunction.onAdsInterstitialReward();
            }
            CommonFunction.onAdsInterstitialClosed();
            CommonFunction.getInstance().setAppSessionLock(false);
            // The same 10-second cooldown as the video ads; show checks canShow before displaying.
            new CountDownTimer(10000, 1000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    canShow = true;
                }
            }.start();
        }
    }
}
