/*
 * Plays one native ad in a framed view, as a muted, looping movie on a SurfaceView or, when the ad
 * has no movie URL, as a bitmap read from a local image file. playMovie starts a fresh reload
 * timer and then prepares the ad; a movie is prepared only once its surface is valid, and on first
 * display both movie and image are held back, with the timer paused, until restartAd starts them.
 * Once the timer's maximum time passes a change becomes pending: image ads switch at once through
 * the changeAd listener, movies only when the current loop completes. The user-pause, lifecycle
 * and screen-out flags gate playback, tracking and timer restarts.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;

class AdfurikunMoviePlayerView extends FrameLayout implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        SurfaceHolder.Callback {
    private ImageView imageView;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder = null;
    private Context context;
    private MediaPlayer mediaPlayer;
    private AdfurikunMovieNativeAdInfo nativeAdInfo;
    /**
     * Position in milliseconds saved by onPause and hideVideo and restored by the seek in
     * onPrepared; completion resets it to 0 to loop.
     */
    private int playbackPosition = 0;
    private Handler handler;
    private changeAdListener adChangeListener;
    private int autoReloadInterval;

    private NativeAdTimer adTimer;
    /**
     * Set by the timer once its maximum time passes and cleared when the change goes to the
     * listener or a new timer starts; movies act on it only in onCompletion.
     */
    private boolean pendingChangeAd;
    protected Runnable showImageTask;

    /**
     * Interval in seconds of every NativeAdTimer created in startTimer.
     */
    private final int timerInterval = 1;

    private boolean autoReload;
    private boolean screenOut;
    private boolean pausedByUser;
    private boolean changingAd;
    /**
     * True until the first startPlayback or showImageAd; while true, a prepared movie is neither
     * seeked nor started and an image ad is not shown.
     */
    private boolean firstDisplayed;

    private AdfurikunMovieNativeAdView.LayoutPattern layoutPattern;
    AdfurikunViewHolder viewHolder;

    private enum ActivityLifeCycle {
        PAUSE,
        RESUME
    }

    /**
     * Set by onPause and onResume; restartAd restarts the timer only while this is RESUME.
     */
    ActivityLifeCycle lifeCycleState;

    public AdfurikunMoviePlayerView(AdfurikunViewHolder viewHolder, Context context,
            AdfurikunMovieNativeAdView.LayoutPattern layoutPattern) {
        super(context);

        pendingChangeAd = false;
        adChangeListener = null;
        autoReload = true;
        screenOut = false;
        pausedByUser = false;
        changingAd = false;
        firstDisplayed = true;
        lifeCycleState = ActivityLifeCycle.RESUME;

        showImageTask = new Runnable() {
            @Override
            public void run() {
                showImageAd();
            }
        };

        setBackgroundColor(Color.BLACK);
        this.viewHolder = viewHolder;
        this.context = context;
        this.layoutPattern = layoutPattern;
        init();
    }

    public void init() {

        // A null pattern falls back to LAYOUT_PATTERN_1, so the switch always builds the
        // SurfaceView.
        if (layoutPattern == null) {
            layoutPattern = AdfurikunMovieNativeAdView.LayoutPattern.LAYOUT_PATTERN_1;
        }

        switch (layoutPattern) {
            case LAYOUT_PATTERN_1:
                setLayoutParams(new FrameLayout.LayoutParams(viewHolder.getWidth(), viewHolder.getHeight(), Gravity.CENTER));

                surfaceView = new SurfaceView(context);
                // The surface callbacks drive the player: surfaceCreated prepares the movie if ad
                // info is already set, and surfaceDestroyed releases the player.
                surfaceView.getHolder().addCallback(this);
                surfaceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (nativeAdInfo != null) {
                            nativeAdInfo.launchClickTarget();
                        }
                    }
                });

                addView(surfaceView);
                // Places the video surface in the media-overlay layer, above an ordinary
                // SurfaceView in the same window.
                surfaceView.setZOrderMediaOverlay(true);

                break;
            default:
                break;
        }

        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (nativeAdInfo != null) {
            prepareMovie();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releasePlayer();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // After the first display, a re-prepared player seeks to the saved position and
        // onSeekComplete resumes play; on first display it stays idle and the timer is paused
        // until restartAd calls startPlayback.
        if (!firstDisplayed) {
            mediaPlayer.seekTo(playbackPosition);
        } else {
            adTimer.pauseTask();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        if (!pausedByUser) {
            startPlayback();
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        nativeAdInfo.trackMovieFinish();
        // A pending change swaps the ad at the end of a loop only if a listener is set and
        // auto-reload is on; otherwise the flag stays set and the movie loops from 0, so the swap
        // is tried again at the next completion.
        if (pendingChangeAd) {
            if (adChangeListener != null && autoReload) {
                changingAd = true;
                mediaPlayer.pause();
                adChangeListener.changeAd();
                pendingChangeAd = false;
            } else {
                playbackPosition = 0;
                mediaPlayer.seekTo(playbackPosition);
            }
        } else {
            playbackPosition = 0;
            // Seeking to 0 loops: onSeekComplete calls startPlayback again, which tracks a new
            // impression and start on each loop unless the user has paused.
            mediaPlayer.seekTo(playbackPosition);
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // Returning true marks every player error as handled, so MediaPlayer does not call
        // onCompletion afterwards.
        return true;
    }

    void startPlayback () {
        firstDisplayed = false;
        // Impression and start are tracked on every call, even when pausedByUser then keeps the
        // player from starting.
        nativeAdInfo.trackMovieImpression();
        nativeAdInfo.trackMovieStart();

        // Volume 0 on both channels, so ads always play muted.
        mediaPlayer.setVolume(0, 0);

        if (!pausedByUser) {
            mediaPlayer.start();
        }
    }

    public void playMovie() {
        // The new timer is created before the ad is prepared, and its ad type follows the current
        // ad info.
        startTimer();
        playAd();
    }

    public void setAutoReloadInterval(int reloadInterval) {
        autoReloadInterval = reloadInterval;
        if (adTimer != null) {
            adTimer.setMaxTime(autoReloadInterval);
        }
    }

    private void prepareMovie () {

        // ネイティブビデオの場合はサーフェスビューを表示する
        surfaceView.setVisibility(VISIBLE);

        // イメージビューを解放
        releaseImageView();

        // Without a valid surface nothing is prepared here; surfaceCreated calls this method again
        // once the surface exists.
        if (surfaceHolder != null && surfaceHolder.getSurface().isValid()) {

            try {
                // 既存のプレイヤーを解放
                releasePlayer();

                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(context, Uri.parse(nativeAdInfo.getMovieAdUrl()));
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnSeekCompleteListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);

                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showImageAd() {
        firstDisplayed = false;

        try {
            // イメージビューを解放
            releaseImageView();

            // サーフェスビューを隠してイメージビューを表示する
            surfaceView.setVisibility(INVISIBLE);

            imageView = new ImageView(context);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(viewHolder.getWidth(), viewHolder.getHeight()));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (nativeAdInfo != null) {
                        nativeAdInfo.launchClickTarget();
                    }
                }
            });

            Uri imgUri = Uri.parse(nativeAdInfo.getImageUrl());
            // The image URL is read as a local file; only its path part is used.
            File file = new File(imgUri.getPath());
            FileInputStream fis = new FileInputStream(file);
            final Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();

            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            addView(imageView);

            // An image impression is tracked only while the user has not paused.
            if (!pausedByUser) {
                nativeAdInfo.trackMovieImpression();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playAd() {
        try {
            if (nativeAdInfo.getMovieAdUrl() != null) {
                prepareMovie();
            } else if (nativeAdInfo.getImageUrl() != null) {
                if (!firstDisplayed) {
                    if (handler != null) {
                        handler.post(showImageTask);
                    }
                } else {
                    adTimer.pauseTask();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on every path, including after a caught exception, so a change in progress
        // always ends here.
        changingAd = false;
    }

    public void onPause() {
        if (mediaPlayer != null) {
            // Saving the position lets the player that onResume prepares again seek back to it.
            playbackPosition = mediaPlayer.getCurrentPosition();
        }
        if (adTimer != null) {
            adTimer.pauseTask();
        }
        lifeCycleState = ActivityLifeCycle.PAUSE;
    }

    public void onResume() {
        // A user pause blocks both the re-prepare and the timer restart, but the lifecycle state
        // becomes RESUME regardless.
        if (!pausedByUser && nativeAdInfo != null) {
            if (nativeAdInfo.getMovieAdUrl() != null) {
                prepareMovie();
            }
            if (adTimer != null) {
                adTimer.restartTask();
            }
        }

        lifeCycleState = ActivityLifeCycle.RESUME;
    }

    public void restartAd() {

        // With no ad info or no movie URL the ad is redrawn as an image; a movie resumes only when
        // a player exists and is not already playing.
        if (nativeAdInfo == null || nativeAdInfo.getMovieAdUrl() == null) {
            if (handler != null) {
                handler.post(showImageTask);
            }
        } else {
            if (mediaPlayer != null && !isPlaying()) {
                startPlayback();
            }
        }

        // The timer restarts only if the activity is resumed, auto-reload is on and the maximum
        // time has not yet passed.
        if (!isLifeCyclePaused() && isAutoReload() && adTimer != null && !adTimer.checkExceedMaxTime()) {
            adTimer.restartTask();
        }
    }

    public void changeAdRetry() {
        if (mediaPlayer != null && !isPlaying()) {
            mediaPlayer.start();
        }
        startTimer();
        changingAd = false;
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
        if (adTimer != null) {
            adTimer.pauseTask();
        }
    }

    public void hideVideo () {
        pause();
        if (surfaceView != null) {
            try {
                // getCurrentPosition can throw, for example when the player is null; the position
                // then falls back to 0.
                playbackPosition = mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                playbackPosition = 0;
            }
            surfaceView.setVisibility(GONE);
        }
    }

    /**
     * Only changes visibility or stacking order; playback is not restarted here.
     */
    public void showVideo () {
        if (nativeAdInfo != null) {
            if (nativeAdInfo.getMovieAdUrl() != null) {
                if (surfaceView != null) {
                    surfaceView.setVisibility(VISIBLE);
                }
            } else if (imageView != null) {
                imageView.bringToFront();
            }
        }
    }

    public void destroy() {
        if (surfaceView != null) {
            removeView(surfaceView);
            surfaceView.destroyDrawingCache();
            surfaceView = null;
            surfaceHolder = null;
        }

        releaseImageView();

        viewHolder = null;
        if (nativeAdInfo != null) {
            nativeAdInfo.setApiWorker(null);
            nativeAdInfo.setNativeAdObject(null);
            nativeAdInfo = null;
        }

        if (adTimer != null) {
            adTimer.release();
            adTimer = null;
        }

        releasePlayer();

        // Removing the queued image task before dropping the handler keeps showImageAd from
        // running after teardown.
        handler.removeCallbacks(showImageTask);
        handler = null;

        System.gc();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setNativeAdInfo(AdfurikunMovieNativeAdInfo nativeAdInfo) {
        this.nativeAdInfo = nativeAdInfo;
    }

    public void setChangeAdListener(changeAdListener adChangeListener) {
        this.adChangeListener = adChangeListener;
    }

    public boolean isAutoReload() {
        return autoReload;
    }

    public void stopAutoReload() {
        autoReload = false;
        if (adTimer != null) {
            adTimer.pauseTask();
        }
    }

    public void startAutoReload() {
        autoReload = true;
        if (!pausedByUser && adTimer != null) {
            adTimer.restartTask();
        }
    }

    void releaseImageView() {
        if (imageView != null) {
            removeView(imageView);
            Drawable drawableImg = imageView.getDrawable();
            if (drawableImg != null) {
                // setImageBitmap in showImageAd wraps the bitmap in a BitmapDrawable, so the cast
                // holds for images set there; recycling frees the pixels at once, so the bitmap
                // must not be drawn afterwards.
                Bitmap bitmap = ((BitmapDrawable) drawableImg).getBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            imageView.setImageBitmap(null);
            imageView.setImageDrawable(null);
            imageView = null;
        }
    }

    public boolean isFirstDisplayed() {
        return firstDisplayed;
    }

    public void setIsPausedByUser(boolean pausedByUser) {
        this.pausedByUser = pausedByUser;
    }

    boolean isPausedByUser() {
        return pausedByUser;
    }

    public void setIsScreenOut(boolean isScreenOut) {
        screenOut = isScreenOut;
    }

    boolean isScreenOut() {
        return screenOut;
    }

    boolean isChangingAd() {
        return changingAd;
    }

    public boolean isLifeCyclePaused() {
        return lifeCycleState == ActivityLifeCycle.PAUSE;
    }

    public interface changeAdListener {
        void changeAd();
    }

    void startTimer () {
        // Every call replaces the timer and clears any pending change, so playMovie and
        // changeAdRetry each start with a fresh timer.
        pendingChangeAd = false;
        if (adTimer != null) {
            adTimer.release();
        }

        NativeAdTimer.AdType adType = NativeAdTimer.AdType.MOVIE;
        if (nativeAdInfo != null) {
            if (nativeAdInfo.getMovieAdUrl() != null) {
                adType = NativeAdTimer.AdType.MOVIE;
            } else {
                // IMAGE only when ad info exists and has no movie URL; null ad info counts as a
                // movie.
                adType = NativeAdTimer.AdType.IMAGE;
            }
        }
        adTimer = new NativeAdTimer(timerInterval, adType);
        adTimer.setNativeAdTimerListener(new NativeAdTimer.NativeAdTimerListener() {
            @Override
            public void doByInterval(int time) {
                // When off-screen, the timer pauses itself from inside its own callback.
                if (isScreenOut()) {
                    adTimer.pauseTask();
                }
                if (adTimer.checkExceedMaxTime()) {
                    pendingChangeAd = true;
                }

                // Only image ads change here; for movies the pending flag waits for onCompletion
                // so the current loop finishes.
                if (pendingChangeAd && nativeAdInfo.getMovieAdUrl() == null) {
                    if (adChangeListener != null && autoReload) {
                        adChangeListener.changeAd();
                        pendingChangeAd = false;
                    }
                }
            }
        });
        adTimer.setMaxTime(autoReloadInterval);
        adTimer.startTask();

        // A timer created during a user pause starts and is paused at once.
        if (pausedByUser) {
            adTimer.pauseTask();
        }
    }

    public boolean isPlaying() {
        boolean ret = false;
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                ret = true;
            }
        } catch (IllegalStateException e) {}
        return ret;
    }

    public void changeAdSize () {
        // Applies the holder's current width and height to this view and, if an image is shown, to
        // its image view.
        FrameLayout.LayoutParams rp = (LayoutParams) this.getLayoutParams();
        rp.width = viewHolder.getWidth();
        rp.height = viewHolder.getHeight();
        this.setLayoutParams(rp);
        if (imageView != null) {
            FrameLayout.LayoutParams rp2 = (LayoutParams) imageView.getLayoutParams();
            rp2.width = viewHolder.getWidth();
            rp2.height = viewHolder.getHeight();
            imageView.setLayoutParams(rp2);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }
}
