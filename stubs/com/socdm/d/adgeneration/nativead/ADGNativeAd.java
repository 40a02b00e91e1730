/*
 * Stand-in for AdGeneration's native ad: texts made from the location id, no images.
 */
package com.socdm.d.adgeneration.nativead;

import android.content.Context;
import android.view.View;

/**
 * Texts derive from the location id, so id "x" gives title "Ad x"; both image getters return null.
 */
public class ADGNativeAd {

    private final ADGTitle title;
    private final ADGData desc;
    private final ADGData ctatext;

    public ADGNativeAd(String locationId) {
        title = new ADGTitle("Ad " + locationId);
        desc = new ADGData("Ad text for " + locationId);
        ctatext = new ADGData("Open");
    }

    public ADGImage getIconImage() { return null; }
    public ADGImage getMainImage() { return null; }
    public ADGTitle getTitle() { return title; }
    public ADGData getDesc() { return desc; }
    public ADGData getCtatext() { return ctatext; }

    /**
     * Both click setters do nothing here.
     */
    public void setClickEvent(View view) {}
    public void setClickEvent(Context context, View view, View.OnClickListener listener) {}
}
