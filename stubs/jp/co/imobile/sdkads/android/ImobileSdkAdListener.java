/*
 * Stand-in for i-mobile's ad listener.
 */
package jp.co.imobile.sdkads.android;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Every callback defaults to doing nothing; subclasses override only those they need.
 */
public abstract class ImobileSdkAdListener {
    public void onAdReadyCompleted() {}
    public void onAdShowCompleted() {}
    public void onAdCliclkCompleted() {}
    public void onAdCloseCompleted() {}
    public void onFailed(FailNotificationReason reason) {}
    public void onDismissAdScreen() {}
    public void onNativeAdDataReciveCompleted(List<ImobileSdkAdsNativeAdData> list) {}
    public void onNativeAdImageReciveCompleted(Bitmap bitmap) {}
}
