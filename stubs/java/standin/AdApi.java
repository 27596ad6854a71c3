/*
 * Part of the stand-in server: the SDK server's advert and start-up settings. Gives each device of
 * an app one union id (POST /ad/getUnionId) and answers the settings the SDK reads at start
 * (GET /config/server, set with settings.put).
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AdApi {
    /** union id by "appId/deviceId" */
    public final Map<String, String> unionIds = new ConcurrentHashMap<>();
    /** the SDK's server settings, e.g. adPreloadTimeout (seconds) */
    public final Map<String, String> settings = new ConcurrentHashMap<>();

    void register(StandInServer server) {
        settings.put("adPreloadTimeout", "120");
        server.route("/ad/getUnionId", exchange -> {
            JsonObject request = JsonParser.parseString(StandInServer.readBody(exchange)).getAsJsonObject();
            String device = request.get("appId").getAsString() + "/" + (request.has("deviceId") ? request.get("deviceId").getAsString() : "");
            String unionId = unionIds.computeIfAbsent(device, key -> UUID.randomUUID().toString().replace("-", ""));
            JsonObject data = new JsonObject();
            data.addProperty("unionId", unionId);
            StandInServer.sendJson(exchange, 200, VoiceApi.result("SUCCESS", "ok", data));
        });
        server.route("/config/server", exchange -> {
            JsonObject config = new JsonObject();
            settings.forEach(config::addProperty);
            StandInServer.sendJson(exchange, 200, config);
        });
    }
}
