/*
 * One ad as the native-ad API describes it: the movie or image to download, the click target and
 * the tracking beacons.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import org.json.JSONException;
import org.json.JSONObject;

public class AdfurikunMovieNativeAdObject {
    static final String TYPE_MOVIE = "movie";

    String adType;
    String mediaUrl;
    String clickUrl;
    String impressionUrl;
    String startUrl;
    String finishUrl;

    static AdfurikunMovieNativeAdObject parse(String json) throws JSONException {
        JSONObject ad = new JSONObject(json);
        AdfurikunMovieNativeAdObject obj = new AdfurikunMovieNativeAdObject();
        obj.adType = ad.getString("ad_type");
        obj.mediaUrl = ad.getString("media_url");
        obj.clickUrl = ad.optString("click_url", null);
        obj.impressionUrl = ad.optString("impression_url", null);
        obj.startUrl = ad.optString("start_url", null);
        obj.finishUrl = ad.optString("finish_url", null);
        return obj;
    }

    boolean isMovie() {
        return TYPE_MOVIE.equals(adType);
    }
}
