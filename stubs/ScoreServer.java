/*
 * STAND-IN for the Example Games score server, which this project can't reach. It is not the real
 * server, only enough of it for the game to run against: it keeps in memory what the game submits to
 * /backend/scoresubmission.asp (name, score, country) and answers /backend/highscore.asp with that
 * table, best first, one row "rank name score" an entry, rows separated by "~~".
 * The game's URLs stay as they are; the emulator's JVM reaches this server through its
 * http.proxyHost and http.proxyPort settings.
 *
 * Run with the JDK alone: java stubs/ScoreServer.java [port]   (port 8080 when none is given)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    private static final List<String[]> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/backend/scoresubmission.asp", exchange -> {
            Map<String, String> query = query(exchange);
            try {
                Integer.parseInt(query.get("score"));
            } catch (NumberFormatException e) {
                reply(exchange, 400, "bad score");
                return;
            }
            synchronized (scores) {
                scores.add(new String[] { query.get("name"), query.get("score"), query.get("country") });
            }
            reply(exchange, 200, "OK");
        });
        server.createContext("/backend/highscore.asp", exchange -> {
            StringBuilder table = new StringBuilder();
            synchronized (scores) {
                List<String[]> best = new ArrayList<>(scores);
                best.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
                for (int i = 0; i < best.size(); i++) {
                    table.append(i + 1).append(' ').append(best.get(i)[0]).append(' ').append(best.get(i)[1]).append("~~");
                }
            }
            reply(exchange, 200, table.toString());
        });
        server.start();
        System.out.println("score server stand-in listening on port " + port);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
