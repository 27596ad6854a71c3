/*
 * Part of the stand-in server: the game's update server. It answers the update check from the
 * release it is given (publish) and serves the release's patch file, with HTTP Range.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateApi {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private StandInServer server;
    private volatile JsonObject release;
    private volatile File patch;
    /** a range reaching past this offset is refused (503), as when the link drops mid-file */
    public volatile long servedLimit = Long.MAX_VALUE;
    /** the ranges asked for the patch file, "a-b" */
    public final List<String> ranges = new CopyOnWriteArrayList<>();

    void register(StandInServer server) {
        this.server = server;
        server.route("/update/check", this::check);
        server.route("/update/files/", this::file);
    }

    /**
     * The release the update check answers with. miniV: the lowest version that may still play
     * (older ones must update from the store), tipsV: the version the store recommends (each sent
     * only to clients older than it); null for none. patchFile: the patch for clients of another version, or null.
     */
    public static void publish(String v, String miniV, String tipsV, String content, String patchFile)
            throws IOException, NoSuchAlgorithmException {
        StandInServer.get().update.release(v, miniV, tipsV, content, patchFile == null ? null : new File(patchFile));
    }

    public void release(String v, String miniV, String tipsV, String content, File patchFile)
            throws IOException, NoSuchAlgorithmException {
        JsonObject info = new JsonObject();
        info.addProperty("v", v);
        info.addProperty("miniV", miniV);
        info.addProperty("tipsV", tipsV);
        info.addProperty("content", content);
        if (patchFile != null) {
            byte[] bytes = Files.readAllBytes(patchFile.toPath());
            JsonObject data = new JsonObject();
            data.addProperty("url", "http://127.0.0.1:" + server.getPort() + "/update/files/" + patchFile.getName());
            data.addProperty("size", bytes.length);
            data.addProperty("md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes))));
            info.add("data", data);
        }
        patch = patchFile;
        release = info;
    }

    /** GET ?p=platform&v=clientVersion&g=game&l=language */
    private void check(HttpExchange exchange) throws IOException {
        String clientVersion = StandInServer.query(exchange).get("v");
        JsonObject info = release == null ? new JsonObject() : release.deepCopy();
        if (release == null) {
            info.addProperty("v", clientVersion);
        } else if (release.get("v").getAsString().equals(clientVersion)) {
            info.remove("data");
        }
        // the lowest and the recommended version go only to clients older than them
        for (String key : new String[]{"miniV", "tipsV"}) {
            if (info.has(key) && !info.get(key).isJsonNull() && clientVersion != null && !older(clientVersion, info.get(key).getAsString())) {
                info.remove(key);
            }
        }
        System.out.println("server: update check v=" + clientVersion + " -> " + info);
        StandInServer.sendJson(exchange, 200, info);
    }

    /** whether version a (dotted numbers) is older than b */
    private static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int order = Long.compare(part(x, i), part(y, i));
            if (order != 0) {
                return order < 0;
            }
        }
        return false;
    }

    private static long part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /** the patch file; "Range: bytes=a-b" answers 206 with bytes a..b, b clamped to the file */
    private void file(HttpExchange exchange) throws IOException {
        File file = patch;
        String name = exchange.getRequestURI().getPath().substring("/update/files/".length());
        if (file == null || !file.getName().equals(name) || !file.isFile()) {
            StandInServer.sendJson(exchange, 404, StandInServer.error(404, "no such file"));
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = range == null ? null : RANGE.matcher(range);
        if (matcher != null && matcher.matches()) {
            start = Long.parseLong(matcher.group(1));
            if (!matcher.group(2).isEmpty()) {
                end = Math.min(end, Long.parseLong(matcher.group(2)));
            }
            ranges.add(start + "-" + end);
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        if (end >= servedLimit) {
            StandInServer.sendJson(exchange, 503, StandInServer.error(503, "link dropped"));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(status, end - start + 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            for (long left = end - start + 1; left > 0; ) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                left -= n;
            }
        }
    }
}
