/*
 * Part of the stand-in server: a stream the SDK posts JSON records to (the remote log, the report
 * stream). Keeps every record it gets and prints it.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecordApi {
    public final List<JsonObject> entries = new CopyOnWriteArrayList<>();
    private final String path;

    RecordApi(String path) {
        this.path = path;
    }

    void register(StandInServer server) {
        server.route(path, exchange -> {
            JsonObject record = JsonParser.parseString(StandInServer.readBody(exchange)).getAsJsonObject();
            entries.add(record);
            System.out.println("server: " + path.substring(1) + " " + record);
            JsonObject ok = new JsonObject();
            ok.addProperty("code", 0);
            StandInServer.sendJson(exchange, 200, ok);
        });
    }
}
