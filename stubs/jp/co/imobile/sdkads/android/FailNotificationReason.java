/*
 * Stand-in for i-mobile's failure reasons.
 */
package jp.co.imobile.sdkads.android;

public enum FailNotificationReason {
    PARAM,
    AD_NOT_READY
}
