package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the content host's pictures (GET /images/...), the writing questions' images that the
 * question bank names. Served at "/images" through StandInServer. It answers a path with the PNG kept
 * under the same path beside this class (stubs/standin/images/..., plain placeholder pictures) and
 * with 404 for a path it does not hold.
 */
public class PictureService implements HttpHandler {
    public static final String PATH = "/images";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try (InputStream picture = PictureService.class.getResourceAsStream(path.substring(1))) {
            if (picture == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = picture.readAllBytes();
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } finally {
            exchange.close();
        }
    }
}
