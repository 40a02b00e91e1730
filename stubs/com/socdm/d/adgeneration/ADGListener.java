/*
 * Stand-in for AdGeneration's ad listener.
 */
package com.socdm.d.adgeneration;

/**
 * Only the no-argument onReceiveAd is abstract.
 */
public abstract class ADGListener {
    public abstract void onReceiveAd();
    public void onReceiveAd(Object nativeAdObject) {}
    public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {}
    public void onClickAd() {}
}
