package com.ixriza.im.client.remote;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The IM server's long link: one JSON object per line each way. A request carries a "seq" that its
 * answer repeats; what the server sends on its own (new messages, notices) has none.
 */
class LongLink {
    interface Receiver {
        void onPush(JSONObject push);

        /** the link closed without close() being called */
        void onLost();
    }

    interface Answer {
        /** the server's answer; code 0 is success, -1 means the link was lost before it came */
        void onAnswer(JSONObject answer);
    }

    private final Socket socket = new Socket();
    private final Map<Integer, Answer> pending = new ConcurrentHashMap<>();
    private final AtomicInteger seq = new AtomicInteger();
    private final Receiver receiver;
    private Writer writer;
    private volatile boolean closed;
    private volatile boolean ended;

    LongLink(Receiver receiver) {
        this.receiver = receiver;
    }

    /** connects and starts reading; call off the main thread */
    void open(String host, int port) throws java.io.IOException {
        socket.connect(new InetSocketAddress(host, port), 10_000);
        writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        Thread thread = new Thread(() -> read(reader), "im-longlink");
        thread.setDaemon(true);
        thread.start();
    }

    private void read(BufferedReader reader) {
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                JSONObject json = new JSONObject(line);
                Answer answer = json.has("seq") ? pending.remove(json.getInt("seq")) : null;
                if (answer != null) {
                    answer.onAnswer(json);
                } else if (!json.has("seq")) {
                    receiver.onPush(json);
                }
            }
        } catch (Exception e) {
            if (!closed) {
                e.printStackTrace();
            }
        }
        ended = true;
        for (Integer key : pending.keySet()) {
            Answer answer = pending.remove(key);
            if (answer != null) {
                answer.onAnswer(new JSONObject(Map.of("code", -1)));
            }
        }
        if (!closed) {
            receiver.onLost();
        }
    }

    /** sends request with op; answer (may be null) is told the server's answer */
    void request(String op, JSONObject request, Answer answer) {
        int number = seq.incrementAndGet();
        try {
            request.put("op", op).put("seq", number);
            if (answer != null) {
                pending.put(number, answer);
            }
            if (ended) {
                throw new java.io.IOException("link lost");
            }
            synchronized (this) {
                writer.write(request.toString());
                writer.write('\n');
                writer.flush();
            }
        } catch (Exception e) {
            Answer waiting = pending.remove(number);
            if (waiting != null) {
                waiting.onAnswer(new JSONObject(Map.of("code", -1)));
            }
        }
    }

    void close() {
        closed = true;
        try {
            socket.close();
        } catch (java.io.IOException ignored) {
            // closing anyway
        }
    }
}
