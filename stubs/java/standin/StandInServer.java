/*
 * Stand-in for the servers the SDK talks to (this project's own SDK, IM, update, advert and payment
 * servers are not here): one HTTP server on 127.0.0.1 that keeps everything in memory. Each area
 * adds its routes. Run on its own with `java -cp target/classes standin.StandInServer [port]`, or
 * start it in-process with StandInServer.start(port).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {
    /** the port the SDK settings (assets/ixriza-sdk-config.json) name */
    public static final int DEFAULT_PORT = 18080;

    /** one route's work: answers the exchange */
    public interface Route {
        void handle(HttpExchange exchange) throws Exception;
    }

    private static final Map<Integer, StandInServer> running = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** the SDK's remote log (IxriZaLogger) */
    public final RecordApi log = new RecordApi("/log");
    public final UpdateApi update = new UpdateApi();
    /** the SDK's report stream (IxriZaReport, ReportProvider) */
    public final RecordApi report = new RecordApi("/report");
    public final PageApi pages = new PageApi();
    /** the games the servers know, by app id: their keys for signed requests */
    public final Map<String, String> appKeys = new ConcurrentHashMap<>();
    public final VoiceApi voice = new VoiceApi(appKeys);
    public final AdApi ads = new AdApi();
    public final PayApi pay = new PayApi();
    /** the IM server; its long link listens on the next port */
    public final ImApi im = new ImApi(appKeys);
    public final AccountApi account = new AccountApi();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::dispatch);
        log.register(this);
        update.register(this);
        report.register(this);
        pages.register(this);
        voice.register(this);
        ads.register(this);
        pay.register(this);
        im.register(this);
        account.register(this);
        // the game of this project's SDK settings (src/main/assets/ixriza-sdk-config.json)
        appKeys.put("10001", "local-stand-in-key");
    }

    /** the server on this port, started if it is not running in this process */
    public static synchronized StandInServer start(int port) throws IOException {
        StandInServer instance = running.get(port);
        if (instance == null) {
            instance = new StandInServer(port);
            instance.server.start();
            running.put(port, instance);
        }
        return instance;
    }

    public synchronized void stop() {
        server.stop(0);
        try {
            im.stop();
        } catch (IOException ignored) {
            // closed already
        }
        running.values().remove(this);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** serves path with route: an exact match, or every path under it when it ends with "/" */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Route route = routes.get(path);
            for (String prefix = path; route == null && prefix.lastIndexOf('/') > 0; ) {
                prefix = prefix.substring(0, prefix.lastIndexOf('/'));
                route = routes.get(prefix + "/");
            }
            if (route == null) {
                sendJson(exchange, 404, error(404, "no such path"));
            } else {
                route.handle(exchange);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sendJson(exchange, 500, error(500, String.valueOf(e)));
            } catch (Exception ignored) {
                // the answer had already begun
            }
        } finally {
            exchange.close();
        }
    }

    public static byte[] readBytes(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    public static String readBody(HttpExchange exchange) throws IOException {
        return new String(readBytes(exchange), StandardCharsets.UTF_8);
    }

    /** the request's query parameters, decoded */
    public static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new java.util.HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** the server started in this process on the default port (the one the SDK settings name) */
    public static StandInServer get() throws IOException {
        return start(DEFAULT_PORT);
    }

    public static void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static JsonObject error(int code, String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        return body;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("stand-in server on 127.0.0.1:" + port);
    }
}
