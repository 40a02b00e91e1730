/*
 * A loaded native ad: the worker that fetched it, the API's description of it and the local copy
 * of its movie or image. The player reads the local file through getMovieAdUrl / getImageUrl; a
 * click opens the ad's click target and the track methods send its beacons.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdfurikunMovieNativeAdInfo {
    private Context context;
    private NativeAdApiWorker apiWorker;
    private AdfurikunMovieNativeAdObject nativeAdObject;
    private String localUrl;

    AdfurikunMovieNativeAdInfo(Context context, NativeAdApiWorker apiWorker,
            AdfurikunMovieNativeAdObject nativeAdObject, File localFile) {
        // Holding the application context keeps the info from pinning an activity. That is also
        // why launchClickTarget has to add FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext();
        this.apiWorker = apiWorker;
        this.nativeAdObject = nativeAdObject;
        this.localUrl = Uri.fromFile(localFile).toString();
    }

    /**
     * Returns the worker given at construction or by the last setApiWorker call.
     */
    NativeAdApiWorker getPlayable() {
        return apiWorker;
    }

    void setApiWorker(NativeAdApiWorker apiWorker) {
        this.apiWorker = apiWorker;
    }

    void setNativeAdObject(AdfurikunMovieNativeAdObject nativeAdObject) {
        this.nativeAdObject = nativeAdObject;
    }

    /**
     * @return 動画のローカルファイルのURL（静止画広告ならnull）
     */
    public String getMovieAdUrl() {
        // getMovieAdUrl and getImageUrl share one localUrl, and isMovie decides which of them
        // returns it. With no ad object, both return null.
        return nativeAdObject != null && nativeAdObject.isMovie() ? localUrl : null;
    }

    /**
     * @return 静止画のローカルファイルのURL（動画広告ならnull）
     */
    public String getImageUrl() {
        return nativeAdObject != null && !nativeAdObject.isMovie() ? localUrl : null;
    }

    public void launchClickTarget() {
        // With no ad object or no click URL, the call does nothing.
        if (nativeAdObject == null || nativeAdObject.clickUrl == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nativeAdObject.clickUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void trackMovieImpression() {
        // A null ad object or a null impression URL turns this into a no-op through sendBeacon's
        // null check. trackMovieStart and trackMovieFinish behave the same way.
        sendBeacon(nativeAdObject == null ? null : nativeAdObject.impressionUrl);
    }

    public void trackMovieStart() {
        sendBeacon(nativeAdObject == null ? null : nativeAdObject.startUrl);
    }

    public void trackMovieFinish() {
        sendBeacon(nativeAdObject == null ? null : nativeAdObject.finishUrl);
    }

    /**
     * Each beacon runs on its own thread and reads only the response code. A failure is logged
     * once and never retried.
     */
    private static void sendBeacon(final String url) {
        if (url == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Asking for the response code is what sends the request; the body is never
                    // read.
                    conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception e) {
                    LogUtil.detail_e("adfurikun", "beacon: " + e.getMessage());
                }
            }
        }).start();
    }
}
