/*
 * Builds each answer from the request's location and one JVM-wide system property rather than from
 * weather data, so every non-empty city gets the same temperature and a single entry for today; a
 * missing city or property gives the error body, still sent with HTTP status 200.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the weather web service SlideFragment asks (GET /telematics/v3/weather?...&location=CITY),
 * served through StandInServer. It answers for the requested city and today's date with the JSON shape the
 * app reads: results[0].currentCity and results[0].weather_data[0].date, the date line ending in
 * "(实时：TEMP)". The current temperature is the reading given by the system property
 * "standin.weather.temperature" (e.g. -Dstandin.weather.temperature=12℃); without a reading, or without a
 * city, it answers with an error and no results.
 */
public class WeatherService implements HttpHandler {
    public static final String PATH = "/telematics/v3/weather";
    public static final String TEMPERATURE_SETTING = "standin.weather.temperature";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String city = param(exchange.getRequestURI().getRawQuery(), "location");
        String temperature = System.getProperty(TEMPERATURE_SETTING);
        Date today = new Date();
        JsonObject answer = new JsonObject();
        answer.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(today));
        if (city == null || city.isEmpty() || temperature == null) {
            answer.addProperty("error", -3);
            answer.addProperty("status", "No result available");
        } else {
            answer.addProperty("error", 0);
            answer.addProperty("status", "success");
            JsonObject day = new JsonObject();
            day.addProperty("date", new SimpleDateFormat("EEE MM月dd日", Locale.CHINA).format(today)
                    + " (实时：" + temperature + ")");
            JsonArray days = new JsonArray();
            days.add(day);
            JsonObject result = new JsonObject();
            result.addProperty("currentCity", city);
            result.add("weather_data", days);
            JsonArray results = new JsonArray();
            results.add(result);
            answer.add("results", results);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
