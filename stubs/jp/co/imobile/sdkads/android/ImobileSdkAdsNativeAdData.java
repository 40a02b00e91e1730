/*
 * Stand-in for i-mobile's native ad data (only named by the listener here).
 */
package jp.co.imobile.sdkads.android;

public class ImobileSdkAdsNativeAdData {
}
