/*
 * Delivery info of one app id from the delivery server, whose URL the manifest meta-data
 * adfurikun_server gives. The last answer is kept in preferences; getAdInfo returns it and fetches
 * a new one on a background thread once it has expired, and the listener hears the result.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

class GetInfo {
    // SDK_SETTINGSのキャッシュ期限
    private static final long SDK_CACHE_EXPIRATION_MS = 60 * 60 * 1000L;
    private static final String PREF_NAME = "adfurikun_getinfo";

    /**
     * Chooses which lifetime getAdInfo applies to the stored answer.
     */
    enum CacheExpirationSettings {
        // SDKの決めた期限
        SDK_SETTINGS,
        // 配信情報のcache_expirationの期限
        SERVER_SETTINGS,
    }

    interface GetInfoListener {
        void updateSuccess(AdInfo adInfo);

        void updateFail(int errorCode, String errorMessage, Exception e);
    }

    private Context context;
    private String appId;
    private String userAgent;
    private GetInfoListener listener;
    /**
     * Guarded by this object's lock. It keeps at most one fetch thread running: forceUpdate sets
     * it and update clears it at its end.
     */
    private boolean updating = false;

    public GetInfo(Context context, String appId, String userAgent) {
        // Keeps the application context, which outlives any Activity passed in.
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.userAgent = userAgent;
    }

    public void setGetInfoListener(GetInfoListener listener) {
        this.listener = listener;
    }

    /**
     * 保存済みの配信情報を返す (無ければnull)。期限切れなら更新を始める。
     */
    public AdInfo getAdInfo(CacheExpirationSettings settings) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        AdInfo adInfo = null;
        try {
            // Stored entries are keyed per app id with the info_ and time_ prefixes, so several
            // app ids share one preferences file. A stored answer that fails to parse is logged
            // and treated as absent.
            String json = prefs.getString("info_" + appId, null);
            if (json != null) adInfo = parse(json);
        } catch (JSONException e) {
            LogUtil.detail_e("adfurikun", e.getMessage());
        }
        long expiration = SDK_CACHE_EXPIRATION_MS;
        if (adInfo != null && settings == CacheExpirationSettings.SERVER_SETTINGS) {
            // cache_expiration is in seconds, so 600 gives 600,000 ms. A missing value parses as
            // 0, so the answer has already expired and every call refetches.
            expiration = adInfo.cacheExpiration * 1000L;
        }
        // A missing time_ entry reads as 0, so the elapsed time is huge and a fetch starts. The
        // stale answer is still returned; the fresh one reaches the listener later.
        if (adInfo == null || System.currentTimeMillis() - prefs.getLong("time_" + appId, 0) >= expiration) {
            forceUpdate();
        }
        return adInfo;
    }

    /**
     * 配信情報を取り直す
     */
    public synchronized void forceUpdate() {
        // A call made while a fetch is running is dropped, not queued.
        if (updating) return;
        updating = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                update();
            }
        }).start();
    }

    public void destroy() {
        listener = null;
    }

    private void update() {
        // Stays -1 when the failure comes before any response, for example when no server URL is
        // set or the connection fails.
        int code = -1;
        String message;
        Exception error = null;
        AdInfo adInfo = null;
        try {
            String server = getServerUrl();
            if (server == null) throw new IllegalStateException("adfurikun_server is not set");
            URL url = new URL(server + "/getinfo?app_id=" + URLEncoder.encode(appId, "UTF-8")
                    + "&package_name=" + URLEncoder.encode(context.getPackageName(), "UTF-8"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", userAgent);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            code = conn.getResponseCode();
            // For a non-200 status the body comes from getErrorStream, which can be null; read
            // turns null into an empty string.
            InputStream in = (code == HttpURLConnection.HTTP_OK) ? conn.getInputStream() : conn.getErrorStream();
            String body = read(in);
            conn.disconnect();
            if (code == HttpURLConnection.HTTP_OK) {
                adInfo = parse(body);
                // Only a body that parsed is stored. A parse failure jumps to the catch and leaves
                // the old stored answer and time in place.
                context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                        .putString("info_" + appId, body)
                        .putLong("time_" + appId, System.currentTimeMillis())
                        .apply();
                message = null;
            } else {
                // The message is the JSON error field, or the whole body when that field is
                // absent. A body that is not JSON throws, and the exception's message is used
                // instead.
                message = new JSONObject(body).optString("error", body);
            }
        } catch (Exception e) {
            message = e.getMessage();
            error = e;
        }
        // The flag is cleared before the listener is called, so a retry started from the listener
        // can begin a new fetch.
        synchronized (this) {
            updating = false;
        }
        // Reads the listener once, so a destroy in between cannot null it after the check.
        // Callbacks run on this background thread.
        GetInfoListener l = listener;
        if (l == null) return;
        if (adInfo != null) {
            l.updateSuccess(adInfo);
        } else {
            l.updateFail(code, message, error);
        }
    }

    private String getServerUrl() throws PackageManager.NameNotFoundException {
        Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        return (metaData != null) ? metaData.getString("adfurikun_server") : null;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    private static AdInfo parse(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        AdInfo adInfo = new AdInfo();
        // Missing top-level numbers parse as 0. ad_info and each adnetwork_key are required;
        // without them a JSONException is thrown.
        adInfo.bannerKind = root.optInt("banner_kind");
        adInfo.rotationInterval = root.optInt("rotation_interval");
        adInfo.cacheExpiration = root.optInt("cache_expiration");
        adInfo.beaconUrl = root.optString("beacon_url", null);
        JSONArray details = root.getJSONArray("ad_info");
        for (int i = 0; i < details.length(); i++) {
            JSONObject d = details.getJSONObject(i);
            AdInfoDetail detail = new AdInfoDetail();
            detail.adnetworkKey = d.getString("adnetwork_key");
            detail.weighting = d.optInt("weighting");
            detail.options = toBundle(d.optJSONObject("param"));
            adInfo.adInfoDetailArray.add(detail);
        }
        return adInfo;
    }

    // 文字列はそのまま、配列はString[]、オブジェクトはHashMap<String, String>にする
    private static Bundle toBundle(JSONObject param) throws JSONException {
        Bundle bundle = new Bundle();
        if (param == null) return bundle;
        Iterator<String> keys = param.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // For example, {"ids":["a","b"],"m":{"k":"v"},"n":5} gives ids as String[]{"a","b"}, m
            // as a HashMap with k mapped to "v", and n as the string "5".
            Object value = param.get(key);
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                String[] strings = new String[array.length()];
                for (int i = 0; i < strings.length; i++) strings[i] = array.getString(i);
                bundle.putStringArray(key, strings);
            } else if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                HashMap<String, String> map = new HashMap<String, String>();
                Iterator<String> names = object.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    map.put(name, object.getString(name));
                }
                bundle.putSerializable(key, map);
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }
}
