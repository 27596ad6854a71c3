/*
 * Part of the stand-in server: the SDK's web pages (FAQ, support, terms, event notice, lottery,
 * questionnaire) as plain HTML naming the page and what it was asked, and the unread counts the
 * support staff leave for a player (set with unread.put(kind, count)).
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PageApi {
    /** unread count by kind ("faq", "event_notice") */
    public final Map<String, Integer> unread = new ConcurrentHashMap<>();

    void register(StandInServer server) {
        server.route("/h5/", this::page);
        server.route("/support/unread", this::unread);
    }

    private void page(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring("/h5/".length());
        String query = exchange.getRequestURI().getRawQuery();
        StringBuilder html = new StringBuilder("<html><body><h1>").append(escape(page)).append("</h1><ul>");
        for (String pair : query == null ? new String[0] : query.split("&")) {
            html.append("<li>").append(escape(URLDecoder.decode(pair, "UTF-8"))).append("</li>");
        }
        byte[] bytes = html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** GET ?kind= : {"code":0,"data":{"count":n}} */
    private void unread(HttpExchange exchange) throws IOException {
        String kind = StandInServer.query(exchange).getOrDefault("kind", "");
        JsonObject data = new JsonObject();
        data.addProperty("count", unread.getOrDefault(kind, 0));
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.add("data", data);
        StandInServer.sendJson(exchange, 200, body);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
