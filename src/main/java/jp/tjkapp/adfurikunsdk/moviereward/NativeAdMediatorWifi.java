/*
 * Uses the same 2-second intervals, but the playable and failure limits follow workerCount, so
 * filling continues until every configured network holds an ad, with a loading limit of 3.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

class NativeAdMediatorWifi extends NativeAdMediatorCommon {
    private final int maxLoadingNum = 3;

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
        return workerCount;
    }

    @Override
    protected int getMaxRequestFailCount() {
        return workerCount;
    }

}
