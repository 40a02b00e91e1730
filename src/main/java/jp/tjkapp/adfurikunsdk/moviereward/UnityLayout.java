/*
 * Creates a RelativeLayout that contains one inner RelativeLayout sized to fill its parent in both
 * directions, built once when the outer layout is constructed.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.widget.RelativeLayout;

class UnityLayout extends RelativeLayout{
    private RelativeLayout innerLayout;

    public UnityLayout(Context context) {
        super(context);
        initLayout(context);
    }

    private void initLayout(Context context){
        LayoutParams params = new LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT
        );

        innerLayout = new RelativeLayout(context);

        addView(innerLayout, params);
    }
}
