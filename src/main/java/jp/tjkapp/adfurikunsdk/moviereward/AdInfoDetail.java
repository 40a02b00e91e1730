/*
 * One ad network of the delivery info: its key, its weighting and the options its worker reads.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;

class AdInfoDetail {
    public String adnetworkKey;
    public int weighting;
    public Bundle options;
}
