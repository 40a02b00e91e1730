/*
 * Delivery info of one app id, as the delivery server sends it.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

class AdInfo {
    public ArrayList<AdInfoDetail> adInfoDetailArray = new ArrayList<AdInfoDetail>();
    public int bannerKind;
    // 自動更新の間隔 (秒)
    public int rotationInterval;
    // SERVER_SETTINGSのキャッシュ期限 (秒)
    public int cacheExpiration;
    // インプレッションと再生完了の送信先
    public String beaconUrl;

    /**
     * 重み付けの大きい順に並べる
     */
    public void sortOnWeighting() {
        Collections.sort(adInfoDetailArray, new Comparator<AdInfoDetail>() {
            @Override
            public int compare(AdInfoDetail a, AdInfoDetail b) {
                return b.weighting - a.weighting;
            }
        });
    }
}
