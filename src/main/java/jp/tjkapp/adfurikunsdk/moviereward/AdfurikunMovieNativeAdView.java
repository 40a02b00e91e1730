/*
 * Public view for a native movie ad that forwards almost every call to
 * AdfurikunMovieNativeAdLayout. Setup is two steps: the parent's init receives the activity, app
 * ID, layout pattern and listener, then setupLayout must follow, and both init variants here keep
 * that order. The video controls pair a user-pause flag with the playback action: playVideo clears
 * the flag and resumes, while pauseVideo and hideVideo set it before pausing or hiding, and
 * showVideo clears it before showing.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

public class AdfurikunMovieNativeAdView extends AdfurikunMovieNativeAdLayout {
    public enum LayoutPattern {
        LAYOUT_PATTERN_1
    }

    /**
     * Pattern number that initForCocos2dx compares against; it is static and never changed in this
     * class.
     */
    private static int defaultPatternId = 1;

    public AdfurikunMovieNativeAdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AdfurikunMovieNativeAdView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public AdfurikunMovieNativeAdView(Context context, int width, int height) {
        super(context, width, height);
    }

    /**
     * 初期化を行う
     * @param activity 広告を表示するActivity
     * @param appId Adfurikunで発行されたアプリID
     * @param layoutPattern 広告のレイアウトを指定。
     *                      ただし、現在はLAYOUT_PATTERN_1のみのサポート。
     * @param adViewListener ロードやエラーが発生した際に呼び出されるリスナーを指定する。
     */
    @Override
    public void init(final Activity activity, final String appId, final LayoutPattern layoutPattern, AdfurikunMovieNativeAdViewListener adViewListener) {
        super.init(activity, appId, layoutPattern, adViewListener);
        // setupLayout is called only after super.init has received the activity, app ID and
        // pattern.
        super.setupLayout();
    }

    /**
     * Integer-keyed variant of init for callers that cannot pass the enum. Both branches pass
     * LAYOUT_PATTERN_1, so a patternId of 1 and any other value, such as 2, give the same layout.
     */
    public void initForCocos2dx(Activity activity, String appId, int patternId, AdfurikunMovieNativeAdViewListener adViewListener) {
        if (patternId == defaultPatternId) {
            super.init(activity, appId, LayoutPattern.LAYOUT_PATTERN_1, adViewListener);
        }
        else {
            super.init(activity, appId, LayoutPattern.LAYOUT_PATTERN_1, adViewListener);
        }
        super.setupLayout();
    }

    /**
     * 動画を取得し始める。
     * 取得の成功、失敗によって {@link AdfurikunMovieNativeAdViewListener} のコールバックが呼ばれる。
     */
    @Override
    public void load() {
        super.load();
    }

    /**
     * 広告ビューを一時停止状態にする。
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 広告ビューを再開状態にする。
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 動画を再生する。
     */
    public void playVideo() {
        // Clears the flag that pauseVideo and hideVideo set, before resuming playback.
        super.setIsPausedByUser(false);
        super.resumePlaying();
    }

    /**
     * 動画が再生中なら、動画を一時停止する。
     */
    public void pauseVideo() {
        super.setIsPausedByUser(true);
        super.pausePlaying();
    }

    /**
     * アドフリくんで取得した広告を削除する。
     */
    @Override
    public void remove() {
        super.remove();
    }

    /**
     * 広告の自動リロード（インターバルでの次のロード）を止める。
     */
    @Override
    public void stopAutoReload() {
        super.stopAutoReload();
    }

    /**
     * 広告の自動リロード(インターバルでの次のロード)を開始する。
     */
    @Override
    public void startAutoReload() {
        super.startAutoReload();
    }

    /**
     * AdfurikunMovieNativeAdViewListenerを設定する。
     * ロードやエラーが発生した際に呼び出される。
     * @param adViewListener AdfurikunMovieNativeAdViewListener
     */
    @Override
    public void setNativeAdViewListener(AdfurikunMovieNativeAdViewListener adViewListener) {
        super.setNativeAdViewListener(adViewListener);
    }

    /**
     * 動画のVisibilityをGONEにする。
     * AdfurikunMovieNativeAdView自体の表示/非表示は変えない。
     */
    @Override
    public void hideVideo() {
        super.setIsPausedByUser(true);
        // Sets the same user-pause flag as pauseVideo; showVideo below clears it again.
        super.hideVideo();
    }

    /**
     * 動画のVisibilityをVISIBLEにする。
     * AdfurikunMovieNativeAdView自体の表示/非表示は変えない。
     */
    @Override
    public void showVideo() {
        super.setIsPausedByUser(false);
        super.showVideo();
    }

    @Override
    public void changeAdSize(int width, int height) {
        super.changeAdSize(width, height);
    }
}
