/*
 * Drives the Lua-facing pay bridge with JSON requests shaped like the game's, then checks both
 * what the bridge answers and what reaches the StandInServer. The first test runs init, then a
 * purchase with no payInfo, then a purchase with payInfo; that last one fails asynchronously and
 * must leave a fatal log entry naming the order and product. The second test checks that a record
 * sent through BillingReporter.reportKafka is already stored on the server when its completion
 * callback runs. Each test builds an AppActivity before calling the SDK.
 */
package com.ixriza.sdk.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ixriza.sdk.Wait;
import com.ixriza.sdk.lua.IxriZaPayKitLuaBridge;
import com.ixriza.sdk.lua.OneMTSDKLuaJavaBridge;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/**
 * Payment as far as the code goes from the start: the pay channels' class names (and the order
 * cache's database name) are hidden strings, so no billing flow is ever made
 */
@RunWith(RobolectricTestRunner.class)
public class PayKitBridgeTest {

    /**
     * Builds the envelope the bridge methods parse: the call's name, a fixed session "3", and args
     * turned into a JSON string nested inside the outer JSON, so {"payChannel":"2"} becomes a
     * string value rather than an object.
     */
    private static String request(String name, JSONObject args) throws Exception {
        return new JSONObject().put("name", name).put("session", "3").put("args", args.toString()).toString();
    }

    @Test
    public void aPurchaseWithNoPayChannelIsReportedAsUndelivered() throws Exception {
        List<JsonObject> log = StandInServer.get().log.entries;
        // The log list lives on the server object returned by get(), so it is cleared first;
        // otherwise a fatal entry left by another test could satisfy the wait below.
        log.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        String init = IxriZaPayKitLuaBridge.lua_init(request("lua_init", new JSONObject().put("payChannel", "2")));
        assertEquals(OneMTSDKLuaJavaBridge.OMTResponseFailCash, new JSONObject(init).getString("message"));

        // A purchase whose args have no payInfo key is answered synchronously with the
        // parameter-failure message.
        String none = IxriZaPayKitLuaBridge.lua_purchase(request("lua_purchase", new JSONObject()));
        assertEquals(OneMTSDKLuaJavaBridge.OMTResponseFailParameters, new JSONObject(none).getString("message"));

        JSONObject payInfo = new JSONObject().put("productId", "gem_100").put("gameOrderSn", "o-1").put("payChannel", "2");
        IxriZaPayKitLuaBridge.lua_purchase(request("lua_purchase", new JSONObject().put("payInfo", payInfo.toString())));
        // The failure of a purchase with payInfo is only visible in the server log and arrives
        // later, so the test polls until a fatal-level entry appears.
        Wait.until(() -> log.stream().anyMatch(e -> "fatal".equals(e.get("level").getAsString())));
        JsonObject fatal = log.stream().filter(e -> "fatal".equals(e.get("level").getAsString())).findFirst().get();
        // The order number must be its own field in values, while the product id only has to
        // appear somewhere in them.
        assertEquals("o-1", fatal.getAsJsonObject("values").get("gameOrderSn").getAsString());
        assertTrue(fatal.getAsJsonObject("values").toString().contains("gem_100"));
    }

    @Test
    public void anOrdersRecordIsTakenByTheServerBeforeItsCallbackHears() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        List<JsonObject> records = StandInServer.get().report.entries;
        List<Boolean> taken = new ArrayList<>();
        // The callback records whether the server already held a "paid" event at the moment it
        // ran; a list is used because the lambda cannot assign a local variable.
        BillingReporter.reportKafka("paid", Collections.singletonMap("gameOrderSn", "o-2"), null,
                () -> taken.add(records.stream().anyMatch(r -> r.get("event").getAsString().equals("paid"))));
        // Waiting on the callback rather than on the records means a callback that fires too early
        // shows up as [false] instead of a timeout.
        Wait.until(() -> !taken.isEmpty());
        assertEquals(Collections.singletonList(true), taken);
    }
}
