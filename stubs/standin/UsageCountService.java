package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the paper usage-count web service (EnglishExamWS.asmx) that tools/WebService and
 * tools/DownWS call. Serve it at "/EnglishExamWS.asmx" through StandInServer. Counts are kept in
 * memory per exam type (sExamType) and paper (sVolID):
 * VolUsedCollotion adds one use and answers the new count; GetUsingCnt answers the count as
 * [{"CNT":"n"}]. Both replies are one XML element holding that text, the form DownWS parses.
 */
public class UsageCountService implements HttpHandler {

    private final Map<String, Integer> counts = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String type = query.get("sExamType");
        String paper = query.get("sVolID");
        if (type == null || paper == null) {
            reply(exchange, 400, "missing sExamType or sVolID");
            return;
        }
        String key = type + "/" + paper;
        if (method.equals("VolUsedCollotion")) {
            reply(exchange, 200, xml(Integer.toString(counts.merge(key, 1, Integer::sum))));
        } else if (method.equals("GetUsingCnt")) {
            reply(exchange, 200, xml("[{\"CNT\":\"" + counts.getOrDefault(key, 0) + "\"}]"));
        } else {
            reply(exchange, 404, "unknown method " + method);
        }
    }

    private static String xml(String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string>" + text + "</string>";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
