/*
 * Gives the mediator fixed values: 2-second retry, fill and setup intervals, and limits of 2
 * loading, 2 playable and 2 failed requests, so filling stops once two ads are ready.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

class NativeAdMediatorMobile extends NativeAdMediatorCommon {
    private final int maxLoadingNum = 2;
    private final int maxPlayableNum = 2;
    private final int maxRequestFailCount = 2;

    @Override
    protected long getRetryIntervalMs() {
        return 2000;
    }

    @Override
    protected long getFillIntervalMs() {
        return 2000;
    }

    @Override
    protected long getSetupDelayMs() {
        return 2000;
    }

    @Override
    protected int getMaxLoadingNum() {
        return maxLoadingNum;
    }

    @Override
    protected int getMaxPlayableNum() {
        return maxPlayableNum;
    }

    @Override
    protected int getMaxRequestFailCount() {
        return maxRequestFailCount;
    }

}
