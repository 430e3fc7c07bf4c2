/*
 * Stand-in for the game community's server, which can't be had here: JDK only, on localhost.
 * Run: java stubs/server/CommunityServer.java PORT [USER KEY]
 * Sign-in checks the account against the one it holds, uploaded points are kept while it runs,
 * the community page lists them and the recommendations are a short list it holds.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class CommunityServer {
    private static final String[] RECOMMENDATIONS = {"象棋残局大全", "围棋入门", "五子棋对战"};
    private static final Map<String, Integer> points = new TreeMap<>();

    public static void main(final String[] args) throws IOException {
        final int port = Integer.parseInt(args[0]);
        final String user = args.length > 2 ? args[1] : "player";
        final String key = args.length > 2 ? args[2] : "secret";
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            final Map<String, String> query = query(exchange);
            final String path = exchange.getRequestURI().getPath();
            System.out.println(path + " from " + query.get("user"));
            if (!user.equals(query.get("user")) || !key.equals(query.get("key"))) {
                answer(exchange, 403, "账号无效");
            }
            else if (path.equals("/login")) {
                answer(exchange, 200, "OK");
            }
            else if (path.equals("/upload")) {
                synchronized (points) {
                    points.put(user, Integer.valueOf(query.get("points")));
                }
                answer(exchange, 200, "OK");
            }
            else if (path.equals("/community")) {
                final StringBuilder page = new StringBuilder("积分榜\n");
                synchronized (points) {
                    points.forEach((name, value) -> page.append(name).append(": ").append(value).append('\n'));
                }
                answer(exchange, 200, page.toString());
            }
            else if (path.equals("/recommend")) {
                answer(exchange, 200, String.join("\n", RECOMMENDATIONS));
            }
            else {
                answer(exchange, 404, "");
            }
        });
        server.start();
        System.out.println("community server on localhost:" + port);
    }

    private static Map<String, String> query(final HttpExchange exchange) {
        final Map<String, String> map = new HashMap<>();
        final String raw = exchange.getRequestURI().getRawQuery();
        for (final String pair : raw == null ? new String[0] : raw.split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void answer(final HttpExchange exchange, final int code, final String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
