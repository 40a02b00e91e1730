/*
 * Stand-in for AdGeneration's ad information icon: an empty view.
 */
package com.socdm.d.adgeneration.nativead;

import android.content.Context;
import android.view.View;

public class ADGInformationIconView extends View {

    public ADGInformationIconView(Context context, ADGNativeAd nativeAd) {
        super(context);
    }
}
