package standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;

/**
 * Stand-in host for the outside HTTP services the app calls. It listens on this machine and is used as
 * the app's HTTP proxy (http.proxyHost/http.proxyPort), so the app's own URLs stay as they are: a
 * proxied request carries the whole URL and is handed to the service registered for its path.
 */
public final class StandInServer {

    private StandInServer() {
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with one handler per path. */
    public static HttpServer start(int port, Map<String, HttpHandler> services) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (Map.Entry<String, HttpHandler> service : services.entrySet()) {
            server.createContext(service.getKey(), service.getValue());
        }
        server.start();
        return server;
    }

    /** Points this JVM's HTTP at the server. */
    public static void useAsProxy(HttpServer server) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
    }
}
