/*
 * Stand-in for the AID ad server (part of the stand-in ad server, AdServer). Not the real server:
 * /aid/ad?key=K answers an ad built from the api key (title, click target, two frames with
 * durations), /aid/frame?key=K&n=N serves a frame as a solid-colour PNG drawn from the key, and
 * /aid/wall?m=M&u=U a featured-apps page. An empty key gets no ad (204).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Sends every /aid request to handle, which picks by exact path. ad builds JSON whose frame src
 * values link relatively back to /aid/frame with the URL-encoded key and indexes 0 and 1. frame
 * paints a 300x250 PNG in one colour from the key's hash and n. Other paths get 404, and an
 * exception such as a missing or non-numeric n gets 500.
 */
final class AidAds {

    private static final int[] DURATIONS = {400, 600};

    private AidAds() {}

    static void install(HttpServer server) {
        server.createContext("/aid", AidAds::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String key = query.getOrDefault("key", "");
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/aid/ad") && !key.isEmpty()) {
                reply(exchange, "application/json", ad(key).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/aid/frame") && !key.isEmpty()) {
                reply(exchange, "image/png", frame(key, Integer.parseInt(query.get("n"))));
            } else if (path.equals("/aid/wall")) {
                String page = "<html><body><h1>Featured apps for " + query.get("m") + "</h1></body></html>";
                reply(exchange, "text/html", page.getBytes(StandardCharsets.UTF_8));
            } else {
                exchange.sendResponseHeaders(path.equals("/aid/ad") ? 204 : 404, -1);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static String ad(String key) throws Exception {
        String encoded = URLEncoder.encode(key, "UTF-8");
        JSONArray frames = new JSONArray();
        for (int n = 0; n < DURATIONS.length; n++) {
            frames.put(new JSONObject().put("src", "frame?key=" + encoded + "&n=" + n).put("duration", DURATIONS[n]));
        }
        return new JSONObject()
                .put("title", "Play " + key)
                .put("url", "market://details?id=" + key)
                .put("frames", frames)
                .toString();
    }

    private static byte[] frame(String key, int n) throws IOException {
        BufferedImage image = new BufferedImage(300, 250, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color((key.hashCode() * 31 + n * 0x404040) & 0xFFFFFF));
        g.fillRect(0, 0, 300, 250);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
