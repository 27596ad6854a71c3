/*
 * Part of the stand-in server: the IM server. HTTP under /im/ (requests in the signed envelope the
 * IM's RequestMapFactory builds, answers as {rtncode, rtnmsg, rtnstatus, rspdata (URL-encoded JSON)})
 * and the long link on the next port: one JSON object per line, requests carry a "seq" that the
 * answer repeats, pushes ({"op":"receive"}, ...) have none. The IM user id is the game's player id.
 * Messages reach the members online at once and wait for the others until they sign in. Tests and
 * the start play a second user through login(), say() and messagesFor(). The config offers one sticker pack ("dots"),
 * pictures the server draws, as a zip and one by one under /im/stickers/.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.IntStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ImApi {
    /** refusals of a send */
    public static final int MUTED = 101;
    public static final int BLOCKED = 103;
    public static final int NOT_MEMBER = 104;
    /** language channels (groups) per language, and how many a page of the channel list holds */
    static final int CHANNELS = 3;
    static final int CHANNEL_PAGE = 2;

    public static class User {
        public final String uid;
        public String name;
        public volatile String lang = "";
        /** the language channel (a group) the user chats in */
        public volatile String channel;
        public String extra = "";
        public volatile String token;
        /** seconds the user stays muted, 0 when not */
        public volatile int muted;
        public final Set<String> blacklist = ConcurrentHashMap.newKeySet();
        /** the user's settings: type (1 auto-translation, 2 voice auto-play, 3 notifications, ...) to on */
        public final Map<Integer, Boolean> settings = new ConcurrentHashMap<>();
        final List<JsonObject> waiting = new CopyOnWriteArrayList<>();
        volatile Session session;

        User(String uid) {
            this.uid = uid;
            this.name = "player " + uid;
        }
    }

    public static class Group {
        public final String gid;
        public String name;
        public String bizType = "alliance";
        public final Set<String> members = ConcurrentHashMap.newKeySet();

        Group(String gid) {
            this.gid = gid;
            this.name = "group " + gid;
        }
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, Group> groups = new ConcurrentHashMap<>();
    /** users forgotten (GDPR) and when */
    public final Map<String, Long> forgotten = new ConcurrentHashMap<>();
    /** messages reported: the reporter, the message's uid and the chat */
    public final List<String> reports = new CopyOnWriteArrayList<>();
    /** every message sent, as it was sent */
    public final List<JsonObject> messages = new CopyOnWriteArrayList<>();
    private final AtomicLong messageUids = new AtomicLong(1000);
    private final Map<String, String> appKeys;
    private ServerSocket longLink;
    private StandInServer server;
    /** the sticker pack's pictures by file name: dots of three colours and sizes */
    public final Map<String, BufferedImage> stickers = new TreeMap<>(Map.of("red.png", dot(Color.RED, 64),
            "green.png", dot(Color.GREEN, 48), "blue.png", dot(Color.BLUE, 96)));

    ImApi(Map<String, String> appKeys) {
        this.appKeys = appKeys;
    }

    void register(StandInServer server) throws IOException {
        this.server = server;
        server.route("/im/auth", exchange -> answer(exchange, (user, data) -> {
            user.token = UUID.randomUUID().toString();
            JsonObject result = new JsonObject();
            result.addProperty("uid", user.uid);
            result.addProperty("token", user.token);
            result.addProperty("line", 0);
            return result;
        }));
        server.route("/im/config", exchange -> answer(exchange, (user, data) -> {
            JsonObject config = new JsonObject();
            config.addProperty("imSwitch", 1);
            config.addProperty("langChannelSwitch", 1);
            config.addProperty("messageKeepTime", 7L * 24 * 3600 * 1000);
            // local notifications in the background: private and alliance chats, for texts, voices, stickers and
            // shares; tapping one opens its chat (page 2)
            config.add("pushType", new Gson().toJsonTree(List.of("private", "alliance")));
            config.add("pushContentType", new Gson().toJsonTree(List.of(1, 2, 3, 1003)));
            config.addProperty("pushPage", 2);
            // no resource packs (avatars, bubbles, VIP, sensitive words) to download but the sticker pack
            config.add("resource", new JsonObject());
            JsonObject pack = new JsonObject();
            pack.addProperty("name", "dots");
            pack.addProperty("url", "http://127.0.0.1:" + server.getPort() + "/im/stickers/dots.zip");
            JsonArray expressions = new JsonArray();
            expressions.add(pack);
            config.add("expressions", expressions);
            return config;
        }));
        server.route("/im/stickers/", this::sticker);
        server.route("/im/setting", exchange -> answer(exchange, (user, data) -> {
            user.settings.put(data.get("type").getAsInt(), data.get("status").getAsInt() == 1);
            return new JsonObject();
        }));
        server.route("/im/time", exchange -> answer(exchange, (user, data) -> {
            JsonObject time = new JsonObject();
            time.addProperty("serverTime", System.currentTimeMillis());
            return time;
        }));
        server.route("/im/mute", exchange -> answer(exchange, (user, data) -> {
            JsonObject mute = new JsonObject();
            mute.addProperty("status", user.muted);
            return mute;
        }));
        server.route("/im/gdpr", exchange -> answer(exchange, (user, data) -> {
            long since = data.has("updateTime") ? data.get("updateTime").getAsLong() : 0;
            JsonArray list = new JsonArray();
            forgotten.forEach((uid, time) -> {
                if (time >= since) {
                    list.add(uid);
                }
            });
            JsonObject result = new JsonObject();
            result.add("uidList", list);
            result.addProperty("updateTime", System.currentTimeMillis());
            return result;
        }));
        server.route("/im/changeLanguage", exchange -> answer(exchange, (user, data) -> new JsonObject()));
        server.route("/im/translate", exchange -> answer(exchange, (user, data) -> {
            // the stand-in's translation: the text marked with the language asked for
            JsonArray list = new JsonArray();
            for (JsonElement id : JsonParser.parseString(data.get("messageIds").getAsString()).getAsJsonArray()) {
                for (JsonObject message : messages) {
                    if (message.get("uid").getAsLong() == id.getAsLong() && message.get("type").getAsInt() == 1) {
                        JsonObject translated = new JsonObject();
                        translated.addProperty("mid", id.getAsLong());
                        translated.addProperty("lang", user.lang);
                        translated.addProperty("content", "[" + user.lang + "] " + text(message));
                        list.add(translated);
                    }
                }
            }
            JsonObject result = new JsonObject();
            result.add("messageList", list);
            return result;
        }));
        server.route("/app/user/report", exchange -> answer(exchange, (user, data) -> {
            reports.add(user.uid + " " + data.get("messageId").getAsString() + " " + data.get("targetId").getAsString());
            return new JsonObject();
        }));
        server.route("/app/lang/getChannel", exchange -> answer(exchange, (user, data) -> {
            JsonObject channel = channelJson(channel(user));
            channel.addProperty("total", CHANNELS);
            channel.addProperty("pageSize", CHANNEL_PAGE);
            return channel;
        }));
        server.route("/app/lang/getChannelList", exchange -> answer(exchange, (user, data) -> {
            channel(user);
            JsonArray list = new JsonArray();
            int page = data.has("pageIndex") ? data.get("pageIndex").getAsInt() : 0;
            for (int i = page * CHANNEL_PAGE + 1; i <= Math.min(CHANNELS, (page + 1) * CHANNEL_PAGE); i++) {
                list.add(channelJson(group(user.lang + "-" + i)));
            }
            JsonObject result = new JsonObject();
            result.add("list", list);
            return result;
        }));
        server.route("/app/lang/changeChannel", exchange -> answer(exchange, (user, data) -> {
            String gid = data.get("gid").getAsString();
            if (IntStream.rangeClosed(1, CHANNELS).noneMatch(i -> gid.equals(user.lang + "-" + i))) {
                throw new AccountApi.Refused("NO_CHANNEL", "no channel " + gid);
            }
            Group old = channel(user);
            old.members.remove(user.uid);
            user.channel = gid;
            // the answer is text: the channel now chatted in
            return new JsonPrimitive(channel(user).gid);
        }));
        longLink = new ServerSocket(server.getPort() + 1, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!longLink.isClosed()) {
                try {
                    Socket socket = longLink.accept();
                    Thread reader = new Thread(() -> new Session(socket).run(), "im-session");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "im-longlink");
        accept.setDaemon(true);
        accept.start();
    }

    void stop() throws IOException {
        longLink.close();
    }

    /** the IM server of the stand-in server running in this process (for the start: java standin.ImApi.running, then @last) */
    public static ImApi running() throws IOException {
        return StandInServer.get().im;
    }

    public User user(String uid) {
        return users.computeIfAbsent(uid, User::new);
    }

    public Group group(String gid, String... members) {
        Group group = groups.computeIfAbsent(gid, Group::new);
        group.members.addAll(List.of(members));
        return group;
    }

    /** a user's token as the auth gives it, for a client of the test's own */
    public String login(String uid) {
        User user = user(uid);
        user.token = UUID.randomUUID().toString();
        return user.token;
    }

    /** mutes the user for seconds (0: lets them speak again) and tells them */
    public void mute(String uid, int seconds) {
        user(uid).muted = seconds;
        notice(uid, "banned", "state", String.valueOf(seconds));
    }

    /** the user joins (or, with join false, leaves) the group, and is told */
    public void join(String gid, String uid, boolean join) {
        if (join) {
            group(gid, uid);
        } else {
            group(gid).members.remove(uid);
        }
        notice(uid, join ? "join" : "quit", "target", gid);
    }

    /** the user asked to be forgotten (GDPR): clients drop their chats with them */
    public void forget(String uid) {
        forgotten.put(uid, System.currentTimeMillis());
    }

    /** tells the user (when online) a notice of kind with its one value */
    private void notice(String uid, String kind, String key, String value) {
        JsonObject push = new JsonObject();
        push.addProperty("op", "info");
        push.addProperty("kind", kind);
        push.addProperty(key, value);
        Session session = user(uid).session;
        if (session != null) {
            session.write(push);
        }
    }

    /** whether the user's long link is signed in */
    public boolean online(String uid) {
        return user(uid).session != null;
    }

    /** the token stops working: the next sign-in with it is refused */
    public void expireToken(String uid) {
        user(uid).token = UUID.randomUUID().toString();
    }

    /**
     * from sends the text to target (a user, or a group with convType 1); 0 or the refusal. "sticker:NAME" sends
     * that picture of the sticker pack, "voice:SECONDS" a recording (of silence) that long, "share:JSON" a game's card.
     */
    public int say(String from, int convType, String target, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("convType", convType);
        message.addProperty("target", target);
        message.addProperty("line", 0);
        message.addProperty("type", 1);
        String value = text.substring(text.indexOf(':') + 1);
        JsonObject media = new JsonObject();
        if (text.startsWith("sticker:") && stickers.containsKey(value)) {
            message.addProperty("type", 3);
            media.addProperty("url", "http://127.0.0.1:" + server.getPort() + "/im/stickers/dots/" + value);
            media.addProperty("text", value);
            media.addProperty("w", stickers.get(value).getWidth());
            media.addProperty("h", stickers.get(value).getHeight());
            text = media.toString();
        } else if (text.startsWith("voice:")) {
            String id = UUID.randomUUID().toString().replace("-", "");
            server.voice.files.put(id, silence(Integer.parseInt(value)));
            message.addProperty("type", 2);
            media.addProperty("url", id);
            media.addProperty("duration", Integer.parseInt(value));
            text = media.toString();
        } else if (text.startsWith("share:")) {
            message.addProperty("type", 1003);
            text = value;
        }
        message.addProperty("content", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
        Group group = groups.get(target);
        if (convType == 1 && group != null) {
            // a group message carries the group's kind, as the game's client sends it
            JsonObject extra = new JsonObject();
            extra.addProperty("bizType", group.bizType);
            message.addProperty("extra", extra.toString());
        }
        return send(user(from), message).get("code").getAsInt();
    }

    /** GET /im/stickers/dots.zip (the pack) and /im/stickers/dots/NAME (one picture), as PNG */
    private void sticker(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        if (path.equals("/im/stickers/dots.zip")) {
            try (ZipOutputStream zip = new ZipOutputStream(file)) {
                for (Map.Entry<String, BufferedImage> sticker : stickers.entrySet()) {
                    zip.putNextEntry(new ZipEntry(sticker.getKey()));
                    ImageIO.write(sticker.getValue(), "png", zip);
                }
            }
        } else if (path.startsWith("/im/stickers/dots/") && stickers.containsKey(path.substring(18))) {
            ImageIO.write(stickers.get(path.substring(18)), "png", file);
        } else {
            StandInServer.sendJson(exchange, 404, StandInServer.error(404, "no such sticker"));
            return;
        }
        exchange.sendResponseHeaders(200, file.size());
        try (OutputStream out = exchange.getResponseBody()) {
            file.writeTo(out);
        }
    }

    /** a round dot of that colour on a clear square of size pixels */
    private static BufferedImage dot(Color color, int size) {
        BufferedImage picture = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D canvas = picture.createGraphics();
        canvas.setColor(color);
        canvas.fillOval(0, 0, size, size);
        canvas.dispose();
        return picture;
    }

    /** a WAV recording of seconds of silence (8 kHz, 8 bits, mono) */
    private static byte[] silence(int seconds) {
        ByteBuffer wav = ByteBuffer.allocate(44 + 8000 * seconds).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 8000 * seconds).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(8000 * seconds);
        while (wav.hasRemaining()) {
            wav.put((byte) 0x80);
        }
        return wav.array();
    }

    /** the messages of uid's chats, as uid's client gets them */
    public List<JsonObject> messagesFor(String uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject message : messages) {
            JsonObject seen = seenBy(message, uid);
            if (seen != null) {
                list.add(seen);
            }
        }
        return list;
    }

    /** the text of a message's content */
    public static String text(JsonObject message) {
        return new String(Base64.getDecoder().decode(message.get("content").getAsString()), StandardCharsets.UTF_8);
    }

    /** message as viewer sees it (a private one names the other user as its target), null when not theirs */
    private JsonObject seenBy(JsonObject message, String viewer) {
        String sender = message.get("sender").getAsString();
        String target = message.get("target").getAsString();
        if (message.get("convType").getAsInt() == 1) {
            Group group = groups.get(target);
            return group != null && group.members.contains(viewer) ? message : null;
        }
        if (viewer.equals(target)) {
            JsonObject seen = message.deepCopy();
            seen.addProperty("target", sender);
            return seen;
        }
        return viewer.equals(sender) ? message : null;
    }

    private synchronized JsonObject send(User from, JsonObject message) {
        JsonObject answer = new JsonObject();
        String target = message.get("target").getAsString();
        List<String> receivers = new ArrayList<>();
        int code = 0;
        if (from.muted > 0) {
            code = MUTED;
        } else if (message.get("convType").getAsInt() == 1) {
            Group group = groups.get(target);
            if (group == null || !group.members.contains(from.uid)) {
                code = NOT_MEMBER;
            } else {
                receivers.addAll(group.members);
            }
        } else if (user(target).blacklist.contains(from.uid)) {
            code = BLOCKED;
        } else {
            receivers.add(target);
        }
        answer.addProperty("code", code);
        if (code != 0) {
            return answer;
        }
        JsonObject stored = message.deepCopy();
        stored.remove("op");
        stored.remove("seq");
        stored.addProperty("uid", messageUids.incrementAndGet());
        stored.addProperty("sender", from.uid);
        stored.addProperty("time", System.currentTimeMillis());
        messages.add(stored);
        for (String uid : receivers) {
            if (!uid.equals(from.uid)) {
                deliver(user(uid), seenBy(stored, uid));
            }
        }
        answer.addProperty("uid", stored.get("uid").getAsLong());
        answer.addProperty("time", stored.get("time").getAsLong());
        return answer;
    }

    private void deliver(User user, JsonObject message) {
        Session session = user.session;
        JsonObject push = new JsonObject();
        push.addProperty("op", "receive");
        JsonArray list = new JsonArray();
        list.add(message);
        push.add("messages", list);
        if (session == null || !session.write(push)) {
            user.waiting.add(message);
        }
    }

    /** one client's long link */
    private class Session implements Runnable {
        private final Socket socket;
        private final Writer writer;
        private User user;

        Session(Socket socket) {
            this.socket = socket;
            Writer out = null;
            try {
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.writer = out;
        }

        synchronized boolean write(JsonObject json) {
            try {
                writer.write(json.toString());
                writer.write('\n');
                writer.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public void run() {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    JsonObject request = JsonParser.parseString(line).getAsJsonObject();
                    JsonObject answer = handle(request);
                    answer.add("seq", request.get("seq"));
                    if (!answer.has("code")) {
                        answer.addProperty("code", 0);
                    }
                    write(answer);
                    if ("login".equals(request.get("op").getAsString()) && user != null) {
                        for (JsonObject message : user.waiting) {
                            user.waiting.remove(message);
                            deliver(user, message);
                        }
                    }
                }
            } catch (Exception e) {
                // the client left
            } finally {
                if (user != null && user.session == this) {
                    user.session = null;
                }
            }
        }

        private JsonObject handle(JsonObject request) {
            JsonObject answer = new JsonObject();
            String op = request.get("op").getAsString();
            if ("login".equals(op)) {
                User claimed = users.get(request.get("uid").getAsString());
                if (claimed == null || claimed.token == null || !claimed.token.equals(request.get("token").getAsString())) {
                    answer.addProperty("code", 401);
                } else {
                    user = claimed;
                    user.session = this;
                }
                return answer;
            }
            if (user == null) {
                answer.addProperty("code", 401);
                return answer;
            }
            switch (op) {
                case "send":
                    return send(user, request);
                case "history":
                    long before = request.get("before").getAsLong();
                    int count = request.get("count").getAsInt();
                    String target = request.get("target").getAsString();
                    int convType = request.get("convType").getAsInt();
                    List<JsonObject> found = new ArrayList<>();
                    for (JsonObject message : messagesFor(user.uid)) {
                        if (message.get("convType").getAsInt() == convType && message.get("target").getAsString().equals(target)
                                && (before <= 0 || message.get("uid").getAsLong() < before)) {
                            found.add(message);
                        }
                    }
                    JsonArray list = new JsonArray();
                    found.subList(Math.max(0, found.size() - count), found.size()).forEach(list::add);
                    answer.add("messages", list);
                    return answer;
                case "groups":
                    JsonArray mine = new JsonArray();
                    for (Group group : groups.values()) {
                        if (group.members.contains(user.uid)) {
                            mine.add(groupJson(group));
                        }
                    }
                    answer.add("groups", mine);
                    return answer;
                case "group":
                    Group group = groups.get(request.get("gid").getAsString());
                    if (group != null) {
                        answer.add("group", groupJson(group));
                        JsonArray members = new JsonArray();
                        for (String uid : group.members) {
                            JsonObject member = new JsonObject();
                            member.addProperty("uid", uid);
                            members.add(member);
                        }
                        answer.add("members", members);
                    }
                    return answer;
                case "user":
                    User other = users.get(request.get("uid").getAsString());
                    if (other != null) {
                        JsonObject info = new JsonObject();
                        info.addProperty("name", other.name);
                        info.addProperty("extra", other.extra);
                        answer.add("user", info);
                    }
                    return answer;
                case "setting":
                    user.settings.put(request.get("type").getAsInt(), request.get("on").getAsBoolean());
                    return answer;
                case "blacklist":
                    JsonArray uids = new JsonArray();
                    user.blacklist.forEach(uids::add);
                    answer.add("uids", uids);
                    return answer;
                case "black":
                    String uid = request.get("uid").getAsString();
                    if (request.get("black").getAsBoolean()) {
                        user.blacklist.add(uid);
                    } else if (!user.blacklist.remove(uid)) {
                        answer.addProperty("code", 404);
                    }
                    return answer;
                default:
                    answer.addProperty("code", 400);
                    return answer;
            }
        }
    }

    /** the user's language channel (three per language, the first by default), the user a member of it */
    private Group channel(User user) {
        if (user.channel == null) {
            user.channel = user.lang + "-1";
        }
        Group group = group(user.channel, user.uid);
        group.bizType = "channel";
        return group;
    }

    private static JsonObject channelJson(Group group) {
        JsonObject json = new JsonObject();
        json.addProperty("gid", group.gid);
        json.addProperty("name", group.name);
        // 0 fluent, 1 full, 2 crowded
        int members = group.members.size();
        json.addProperty("status", members >= 100 ? 1 : members >= 50 ? 2 : 0);
        return json;
    }

    private static JsonObject groupJson(Group group) {
        JsonObject json = new JsonObject();
        json.addProperty("gid", group.gid);
        json.addProperty("name", group.name);
        json.addProperty("bizType", group.bizType);
        return json;
    }

    /** what a route answers: the rspdata, for the user the request's game player id names */
    private interface Answer {
        JsonElement answer(User user, JsonObject data) throws Exception;
    }

    private void answer(HttpExchange exchange, Answer answer) throws Exception {
        JsonObject body = JsonParser.parseString(StandInServer.readBody(exchange)).getAsJsonObject();
        JsonObject envelope = new JsonObject();
        String key = appKeys.get(body.has("appid") ? body.get("appid").getAsString() : "");
        String gameUid = body.has("gameuid") ? body.get("gameuid").getAsString() : "";
        if (key == null || !sign(body, key).equals(body.get("sign").getAsString())) {
            envelope.addProperty("rtncode", "SIGN_ERROR");
            envelope.addProperty("rtnmsg", "bad signature");
        } else if (gameUid.isEmpty()) {
            envelope.addProperty("rtncode", "NO_PLAYER");
            envelope.addProperty("rtnmsg", "the request names no player");
        } else {
            String reqData = URLDecoder.decode(body.get("reqdata").getAsString(), "UTF-8");
            User user = user(gameUid);
            if (body.has("lang")) {
                user.lang = body.get("lang").getAsString();
            }
            try {
                JsonElement result = answer.answer(user, JsonParser.parseString(reqData).getAsJsonObject());
                envelope.addProperty("rtncode", "SUCCESS");
                envelope.addProperty("rtnmsg", "");
                envelope.addProperty("rspdata", URLEncoder.encode(result.toString(), "UTF-8"));
            } catch (AccountApi.Refused refused) {
                envelope.addProperty("rtncode", refused.code);
                envelope.addProperty("rtnmsg", refused.getMessage());
            }
        }
        StandInServer.sendJson(exchange, 200, envelope);
    }

    /** MD5 of the body without its sign, keys sorted, and the app's key */
    private static String sign(JsonObject body, String key) throws Exception {
        Map<String, JsonElement> sorted = new TreeMap<>();
        body.entrySet().forEach(entry -> sorted.put(entry.getKey(), entry.getValue()));
        sorted.remove("sign");
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String signed = gson.toJson(sorted) + key;
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))));
    }
}
