/*
 * Part of the stand-in server: the voice-message server. Keeps each uploaded voice file (multipart
 * field "mFile", signed with the app's key) under a new file id and serves it back.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VoiceApi {
    /** the stored voice files by id */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> appKeys;

    VoiceApi(Map<String, String> appKeys) {
        this.appKeys = appKeys;
    }

    void register(StandInServer server) {
        server.route("/voice/upload", this::upload);
        server.route("/voice/files/", this::file);
    }

    /** POST ?appid=&timestamp=&sign= (sign: MD5 of "appid=..&timestamp=.." and the app's key) */
    private void upload(HttpExchange exchange) throws Exception {
        Map<String, String> query = StandInServer.query(exchange);
        String key = appKeys.get(query.get("appid"));
        String signed = "appid=" + query.get("appid") + "&timestamp=" + query.get("timestamp") + key;
        String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(signed.getBytes(StandardCharsets.UTF_8))));
        if (key == null || !sign.equals(query.get("sign"))) {
            StandInServer.sendJson(exchange, 200, result("SIGN_ERROR", "bad signature", null));
            return;
        }
        byte[] file = multipartFile(exchange, "mFile");
        if (file == null) {
            StandInServer.sendJson(exchange, 200, result("PARAM_ERROR", "no mFile part", null));
            return;
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        files.put(id, file);
        System.out.println("server: voice upload " + id + " (" + file.length + " bytes)");
        JsonObject data = new JsonObject();
        data.addProperty("fileid", id);
        StandInServer.sendJson(exchange, 200, result("SUCCESS", "ok", data));
    }

    private void file(HttpExchange exchange) throws IOException {
        byte[] file = files.get(exchange.getRequestURI().getPath().substring("/voice/files/".length()));
        if (file == null) {
            StandInServer.sendJson(exchange, 404, StandInServer.error(404, "no such file"));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/mp4");
        exchange.sendResponseHeaders(200, file.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file);
        }
    }

    /** the SDK servers' answer: rtncode, rtnmsg and the data as URL-encoded JSON text */
    static JsonObject result(String code, String msg, JsonObject data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("rtncode", code);
        body.addProperty("rtnmsg", msg);
        body.addProperty("rspdata", data == null ? "" : URLEncoder.encode(data.toString(), "UTF-8"));
        return body;
    }

    /** the bytes of the named part of a multipart/form-data body */
    private static byte[] multipartFile(HttpExchange exchange, String name) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = StandInServer.readBytes(exchange);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String marker = new String(boundary, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(marker); start >= 0; ) {
            int next = text.indexOf(marker, start + marker.length());
            if (next < 0) {
                break;
            }
            int headersEnd = text.indexOf("\r\n\r\n", start);
            String headers = text.substring(start, headersEnd);
            if (headers.contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            }
            start = next;
        }
        return null;
    }

}
