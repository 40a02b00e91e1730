/*
 * Converts a dp value to whole pixels using the activity's display density, truncating: 50 dp at
 * density 3 gives 150.
 */
package com.galridex.gameengine;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtil {
    public static int dpToPx(Activity a, int dp) {
        DisplayMetrics displayMetrics = a.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
}
