/*
 * Part of the stand-in server: the pay server. It checks each store purchase once (an order with a
 * receipt, not delivered before), keeps the delivered orders, and answers a player's subscriptions
 * among the codes asked.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayApi {
    /** delivered orders by the store's order id */
    public final Map<String, JsonObject> orders = new ConcurrentHashMap<>();

    void register(StandInServer server) {
        server.route("/pay/check", exchange -> {
            JsonObject order = JsonParser.parseString(StandInServer.readBody(exchange)).getAsJsonObject();
            String orderId = order.has("orderId") ? order.get("orderId").getAsString() : "";
            String receipt = order.has("receipt") ? order.get("receipt").getAsString() : "";
            JsonObject answer;
            if (orderId.isEmpty() || receipt.isEmpty()) {
                answer = VoiceApi.result("PARAM_ERROR", "no order or receipt", null);
            } else if (orders.putIfAbsent(orderId, order) != null) {
                answer = VoiceApi.result("ORDER_DELIVERED", "order already delivered", null);
            } else {
                JsonObject data = new JsonObject();
                data.addProperty("orderId", orderId);
                answer = VoiceApi.result("SUCCESS", "ok", data);
            }
            System.out.println("server: pay check " + orderId + " -> " + answer.get("rtncode").getAsString());
            StandInServer.sendJson(exchange, 200, answer);
        });
        server.route("/pay/subscriptions", exchange -> {
            JsonObject query = JsonParser.parseString(StandInServer.readBody(exchange)).getAsJsonObject();
            String userId = query.has("userId") ? query.get("userId").getAsString() : "";
            JsonArray codes = query.has("subsCodes") ? query.getAsJsonArray("subsCodes") : new JsonArray();
            JsonArray owned = new JsonArray();
            for (JsonObject order : orders.values()) {
                boolean subscription = order.has("productType") && order.get("productType").getAsInt() == 1;
                boolean mine = order.has("userId") && order.get("userId").getAsString().equals(userId);
                for (JsonElement product : order.has("productIds") ? order.getAsJsonArray("productIds") : new JsonArray()) {
                    if (subscription && mine && codes.contains(product)) {
                        owned.add(product);
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("subscriptions", owned);
            StandInServer.sendJson(exchange, 200, VoiceApi.result("SUCCESS", "ok", data));
        });
    }
}
