/*
 * Stand-in for the Adfurikun delivery server, part of AdServer: /adfurikun/getinfo answers an app
 * id with delivery info for the movie networks whose workers ship (Five 6008, Glossom 6998), their
 * options and weighting built from the app id; an empty app id gets an error. /adfurikun/beacon
 * records impression and finish beacons. App ids that start with "native" get native-ad info.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves two routes on the server passed to install, which also empties the beacon list. getInfo
 * reads the query through query and answers JSON through send: 400 for an empty app_id, one native
 * entry pointing at the request host's /native, or two network entries plus a beacon URL back to
 * this host. weighting maps the hash of "appId:key" into 1 to 100 with floorMod, so a pair always
 * gets the same value. beacon appends under the list's lock and replies 204 with no body.
 */
public final class AdfurikunDelivery {

    private static final List<String> beacons = new ArrayList<>();

    private AdfurikunDelivery() {}

    static void install(HttpServer server) {
        synchronized (beacons) {
            beacons.clear();
        }
        server.createContext("/adfurikun/getinfo", AdfurikunDelivery::getInfo);
        server.createContext("/adfurikun/beacon", AdfurikunDelivery::beacon);
    }

    /** The beacons received, each "appId type adnetworkKey". */
    public static List<String> beacons() {
        synchronized (beacons) {
            return new ArrayList<>(beacons);
        }
    }

    /** The weighting this server gives a network for an app id (spread by the app id's hash). */
    public static int weighting(String appId, String adnetworkKey) {
        return Math.floorMod((appId + ":" + adnetworkKey).hashCode(), 100) + 1;
    }

    private static void getInfo(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String appId = query.getOrDefault("app_id", "");
        try {
            if (appId.isEmpty()) {
                send(exchange, 400, new JSONObject().put("error", "app_id is required"));
                return;
            }
            if (appId.startsWith("native")) {
                // A native ad app id: one network served through the native-ad API (NativeAds).
                JSONObject api = new JSONObject().put("api_url",
                        "http://" + exchange.getRequestHeaders().getFirst("Host") + "/native");
                send(exchange, 200, new JSONObject()
                        .put("banner_kind", 15)
                        .put("rotation_interval", 30)
                        .put("cache_expiration", 600)
                        .put("ad_info", new JSONArray().put(detail(appId, "native", api))));
                return;
            }
            JSONObject five = new JSONObject()
                    .put("app_id", "five-" + appId)
                    .put("slot_id", "five-slot-" + appId)
                    .put("package_name", query.getOrDefault("package_name", ""));
            String zone = "zone-" + appId;
            JSONObject glossom = new JSONObject()
                    .put("app_id", "glossom-" + appId)
                    .put("zone_id", zone)
                    .put("all_zones", new JSONArray().put(zone));
            JSONArray details = new JSONArray()
                    .put(detail(appId, "6008", five))
                    .put(detail(appId, "6998", glossom));
            String beaconUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/adfurikun/beacon?app_id="
                    + URLEncoder.encode(appId, StandardCharsets.UTF_8);
            send(exchange, 200, new JSONObject()
                    .put("cache_expiration", 600)
                    .put("beacon_url", beaconUrl)
                    .put("ad_info", details));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject detail(String appId, String key, JSONObject param) throws JSONException {
        return new JSONObject()
                .put("adnetwork_key", key)
                .put("weighting", weighting(appId, key))
                .put("param", param);
    }

    private static void beacon(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        synchronized (beacons) {
            beacons.add(query.get("app_id") + " " + query.get("type") + " " + query.get("adnetwork_key"));
        }
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
