/*
 * Stand-in for Mobvista's native ad listener types.
 */
package com.mobvista.msdk.out;

import java.util.List;

/**
 * Template pairs a layout type with an ad count, which MvNativeHandler reads to size its answer.
 */
public class NativeListener {

    public static class Template {
        final int type;
        final int adNum;

        public Template(int type, int adNum) {
            this.type = type;
            this.adNum = adNum;
        }
    }

    public interface NativeAdListener {
        void onAdLoaded(List<Campaign> campaigns, int template);
        void onAdLoadError(String message);
        void onAdFramesLoaded(List<Frame> frames);
        void onAdClick(Campaign campaign);
    }
}
