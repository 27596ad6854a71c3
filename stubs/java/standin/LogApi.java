/*
 * Part of the stand-in server: the SDK's remote log (IxriZaLogger). Keeps every entry it gets and
 * prints it.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogApi {
    public final List<JsonObject> entries = new CopyOnWriteArrayList<>();

    void register(StandInServer server) {
        server.route("/log", exchange -> {
            JsonObject entry = JsonParser.parseString(StandInServer.readBody(exchange)).getAsJsonObject();
            entries.add(entry);
            System.out.println("server: log " + entry);
            JsonObject ok = new JsonObject();
            ok.addProperty("code", 0);
            StandInServer.sendJson(exchange, 200, ok);
        });
    }
}
