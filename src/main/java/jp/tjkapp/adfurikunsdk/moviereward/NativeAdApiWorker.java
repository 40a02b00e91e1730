/*
 * Fetches one native ad for one ad network key from the native-ad API that the delivery info names
 * (option api_url), downloads its movie or image to local storage and reports the result on the
 * mediator's handler. requestApi hands the ad out through onLoadSuccess; preload only fills the
 * local copy, which a later requestApi reuses.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class NativeAdApiWorker {
    private final String adnetworkKey;
    private Activity activity;
    private String appId;
    private String userAgent;
    private String apiUrl;
    private Handler handler;
    /**
     * Written on the fetch thread and read by isLoading from the caller's thread. It is set before
     * the thread starts and cleared before the result is posted.
     */
    private volatile boolean loading = false;

    private AdfurikunMovieNativeAdListener nativeAdListener;
    private AdfurikunMovieNativeAdViewListener nativeAdViewListener;
    private NativeAdApiWorkerListener workerListener;

    interface NativeAdApiWorkerListener {
        void onLoadSuccess(AdfurikunMovieNativeAdInfo adInfo);

        void onLoadFail(AdfurikunMovieError adfurikunMovieError);

        void onPreLoadSuccess();

        void onPreLoadFail();
    }

    private NativeAdApiWorker(String adnetworkKey) {
        this.adnetworkKey = adnetworkKey;
    }

    /**
     * Every delivered key is served through the native-ad API; an empty key gets no worker.
     */
    static NativeAdApiWorker createWorker(String adnetworkKey) {
        // Only createWorker builds instances, and it refuses a null or empty key.
        return TextUtils.isEmpty(adnetworkKey) ? null : new NativeAdApiWorker(adnetworkKey);
    }

    boolean isEnable() {
        return true;
    }

    void init(Activity activity, String appId, AdInfoDetail adInfoDetail, String userAgent, Handler handler) {
        this.activity = activity;
        this.appId = appId;
        this.userAgent = userAgent;
        // The entry's options must hold api_url. Without it apiUrl is null, and each fetch fails
        // inside its thread and reports a failure.
        this.apiUrl = adInfoDetail.options.getString("api_url");
        this.handler = handler;
    }

    String getAdnetworkKey() {
        return adnetworkKey;
    }

    void setAdfurikunMovieNativeAdListener(AdfurikunMovieNativeAdListener listener) {
        this.nativeAdListener = listener;
    }

    void setAdfurikunMovieNativeAdViewListener(AdfurikunMovieNativeAdViewListener listener) {
        this.nativeAdViewListener = listener;
    }

    void setAdfurikunMovieNativeAdWorkerListener(NativeAdApiWorkerListener listener) {
        this.workerListener = listener;
    }

    boolean isLoading() {
        return loading;
    }

    void requestApi() {
        fetch(false);
    }

    void preload() {
        fetch(true);
    }

    /**
     * After release, fetch starts nothing, and a fetch already running drops its result, because
     * notifyResult finds no handler or no listener.
     */
    void release() {
        workerListener = null;
        nativeAdListener = null;
        nativeAdViewListener = null;
        activity = null;
        handler = null;
    }

    private void fetch(final boolean preload) {
        // The activity is captured before the thread starts, so a release during the fetch cannot
        // null it mid-run.
        final Activity act = activity;
        if (act == null) {
            return;
        }
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdfurikunMovieNativeAdInfo info = null;
                try {
                    // With app id X and key 6008, the request is api_url plus
                    // app_id=X&adnetwork_key=6008, appended after any query the URL already has.
                    String url = Uri.parse(apiUrl).buildUpon().appendQueryParameter("app_id", appId)
                            .appendQueryParameter("adnetwork_key", adnetworkKey).build().toString();
                    AdfurikunMovieNativeAdObject ad = AdfurikunMovieNativeAdObject.parse(new String(get(url), "UTF-8"));
                    // The file is cacheDir/adfurikun/native/key_lastSegment; for example, key 6008
                    // and media path /a/b.mp4 give 6008_b.mp4. An existing file is reused without
                    // downloading, so a preload followed by requestApi downloads only once.
                    File file = new File(new File(act.getCacheDir(), "adfurikun/native"),
                            adnetworkKey + "_" + Uri.parse(ad.mediaUrl).getLastPathSegment());
                    if (!file.exists()) {
                        download(ad.mediaUrl, file);
                    }
                    info = new AdfurikunMovieNativeAdInfo(act, NativeAdApiWorker.this, ad, file);
                } catch (Exception e) {
                    LogUtil.detail_e("adfurikun", adnetworkKey + ": requestApi " + e.getMessage());
                }
                // Cleared before the post, so isLoading is already false when a listener runs.
                loading = false;
                notifyResult(preload, info);
            }
        }).start();
    }

    private void notifyResult(final boolean preload, final AdfurikunMovieNativeAdInfo info) {
        final Handler h = handler;
        if (h == null) {
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                // Read on the handler's thread at delivery time, so a listener swapped in during
                // the fetch still receives the result.
                NativeAdApiWorkerListener l = workerListener;
                if (l == null) {
                    return;
                }
                // Preload reports only success or failure, never the ad. A failed requestApi
                // always reports API_REQUEST_FAILURE, whatever the cause.
                if (preload) {
                    if (info != null) {
                        l.onPreLoadSuccess();
                    } else {
                        l.onPreLoadFail();
                    }
                } else if (info != null) {
                    l.onLoadSuccess(info);
                } else {
                    l.onLoadFail(new AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.API_REQUEST_FAILURE));
                }
            }
        });
    }

    private byte[] get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestProperty("User-Agent", userAgent);
            // Any status but 200 throws with the code and URL. The finally disconnects on every
            // path.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    private void download(String url, File file) throws IOException {
        byte[] data = get(url);
        // A failed request throws in get before the file is created. Otherwise the folder chain is
        // made and the whole body is written at once.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
