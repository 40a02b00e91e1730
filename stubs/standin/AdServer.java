/*
 * Stand-in for the ad servers that the project's own SDK code talks to (Adfurikun delivery info,
 * native ad media and beacons; AID ad creatives). Not the real servers: one small JDK HttpServer on
 * 127.0.0.1 whose answers are built from each request. The code finds it through manifest
 * meta-data; tests and the start run start it with AdServer.start().
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class AdServer {

    /** The port that the manifest's server meta-data names. */
    public static final int PORT = 28461;

    private static HttpServer sServer;

    private AdServer() {}

    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        AidAds.install(server);
        AdfurikunDelivery.install(server);
        NativeAds.install(server);
        server.start();
        sServer = server;
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }
}
