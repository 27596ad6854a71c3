/*
 * Tests the SDK bridge's settings and player state as the Lua game sets and reads them. Each test
 * instance subscribes to the default EventBus for GameOnlineEvent and GameLanguageChangedEvent and
 * collects them in events, so tests can count how often the bridge posts. Player state is read
 * back through lua_getAppInfo, whose data field is a JSON string. Subscription starts after the
 * activity is set up and ends after each test.
 */
package com.ixriza.sdk.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.IxriZaLanguage;

import org.cocos2dx.lua.AppActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import sdk.game.core.event.message.GameLanguageChangedEvent;
import sdk.game.core.event.message.GameOnlineEvent;

/** SDK settings and the player's state, as the Lua game sets and reads them */
@RunWith(RobolectricTestRunner.class)
public class OneMTSDKLuaBridgeTest {
    /**
     * Online and language events in the order they were posted; tests assert on its size only.
     */
    private final List<Object> events = new ArrayList<>();
    private AppActivity activity;

    @Subscribe
    public void onOnline(GameOnlineEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onLanguage(GameLanguageChangedEvent event) {
        events.add(event);
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Registering after setup means only events from the test's own bridge calls are counted.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        // Without this, a subscriber left over from an earlier test would still receive events.
        EventBus.getDefault().unregister(this);
    }

    private static String request(String args) throws Exception {
        // Every request uses the name "call" and session "1"; only args change.
        return new JSONObject().put("name", "call").put("session", "1").put("args", args).toString();
    }

    private static JSONObject appInfo() throws Exception {
        JSONObject reply = new JSONObject(OneMTSDKLuaBridge.lua_getAppInfo("{}"));
        // The reply's data is a JSON string, so it is parsed a second time.
        return new JSONObject(reply.getString("data"));
    }

    @Test
    public void onlineOfflineRelineKeepThePlayerAndPostTheEvent() throws Exception {
        // vipLevel goes in as the number 3 and is read back as the string "3".
        String online = OneMTSDKLuaBridge.lua_online(request(
                "{\"playerName\":\"Ann\",\"playerId\":\"p1\",\"serverId\":\"s9\",\"vipLevel\":3,\"gameVersion\":\"2.0.1\"}"));
        assertEquals(200, new JSONObject(online).getInt("code"));
        JSONObject info = appInfo();
        assertEquals("Ann", info.getString("playerName"));
        assertEquals("s9", info.getString("serverId"));
        assertEquals("3", info.getString("vipLevel"));
        assertEquals("2.0.1", info.getString("gameVersion"));
        // The app id and package name come from the SDK's own setup, not from the request.
        assertEquals("10001", info.getString("appId"));
        assertEquals(activity.getPackageName(), info.getString("packageName"));
        assertTrue(info.getBoolean("online"));
        // Going online posts exactly one GameOnlineEvent.
        assertEquals(1, events.size());

        OneMTSDKLuaBridge.lua_offline("{}");
        // Offline clears only the online flag; the player stays, as the id read below shows.
        assertFalse(appInfo().getBoolean("online"));
        assertEquals("p1", appInfo().getString("playerId"));
        OneMTSDKLuaBridge.lua_reline("{}");
        assertTrue(appInfo().getBoolean("online"));
        // Reline posts a second online event, making two in all.
        assertEquals(2, events.size());

        OneMTSDKLuaBridge.lua_updateGamePlayer(request(
                "{\"playerName\":\"Bo\",\"playerId\":\"p1\",\"serverId\":\"s10\",\"sysPhoto\":\"7\"}"));
        assertEquals("Bo", appInfo().getString("playerName"));
        assertEquals("s10", appInfo().getString("serverId"));
    }

    @Test
    public void aMissingFieldIsRefused() throws Exception {
        // No vipLevel, so online is refused as bad parameters.
        String online = OneMTSDKLuaBridge.lua_online(request(
                "{\"playerName\":\"Ann\",\"playerId\":\"p1\",\"serverId\":\"s9\",\"gameVersion\":\"2.0.1\"}"));
        assertEquals(OneMTSDKLuaJavaBridge.OMTResponseFailParameters, new JSONObject(online).getString("message"));
        // The same player as before but with no sysPhoto is refused.
        String player = OneMTSDKLuaBridge.lua_updateGamePlayer(request("{\"playerName\":\"Bo\",\"playerId\":\"p1\",\"serverId\":\"s10\"}"));
        assertEquals(OneMTSDKLuaJavaBridge.OMTResponseFailParameters, new JSONObject(player).getString("message"));
        assertEquals(OneMTSDKLuaJavaBridge.OMTResponseFailParameters,
                new JSONObject(OneMTSDKLuaBridge.lua_setChinaVersion(request("{}"))).getString("message"));
        // None of the refused calls may post an event.
        assertTrue(events.isEmpty());
    }

    @Test
    public void languageChangeAppliesAndIsPostedOnce() throws Exception {
        // The test expects "1" to select ARABIC, which turns on right-to-left and switches the
        // activity's locale to "ar".
        OneMTSDKLuaBridge.lua_setAppLanguage(request("{\"lang\":\"1\"}"));
        assertEquals(IxriZaLanguage.ARABIC, IxriZaCore.getGameLanguage());
        assertTrue(IxriZaCore.isRTL());
        assertEquals("ar", activity.getResources().getConfiguration().locale.getLanguage());
        // Setting the language already in use posts no event.
        OneMTSDKLuaBridge.lua_setAppLanguage(request("{\"lang\":\"1\"}"));
        // An unknown code falls back to ENGLISH, and this change posts the second event.
        OneMTSDKLuaBridge.lua_setAppLanguage(request("{\"lang\":\"99\"}"));
        assertEquals(IxriZaLanguage.ENGLISH, IxriZaCore.getGameLanguage());
        assertEquals(2, events.size());
    }

    @Test
    public void settingsReachTheCore() throws Exception {
        OneMTSDKLuaBridge.lua_setAppVersion(request("{\"version\":\"3.1\"}"));
        OneMTSDKLuaBridge.lua_setChinaVersion(request("{\"chinaVersion\":true}"));
        OneMTSDKLuaBridge.lua_setGameReviewing(request("{\"isReviewing\":true}"));
        // A log level call answers code 200; nothing else about it is checked.
        assertEquals(200, new JSONObject(OneMTSDKLuaBridge.lua_setLogLevel(request("{\"logLevel\":6}"))).getInt("code"));
        assertEquals("3.1", IxriZaCore.getGameVersion());
        assertTrue(IxriZaCore.getChinaVersion());
        assertTrue(IxriZaCore.isGameReviewing());
        // The SDK version is a fixed value the bridge reports.
        assertEquals("1.10.2", new JSONObject(OneMTSDKLuaBridge.lua_getSdkVersion("{}")).getString("data"));
    }

    @Test
    public void systemLocaleTag() {
        // The tag keeps the region when there is one: qualifiers zh-rTW give "zh-TW".
        assertEquals("en", OneMTSDKLuaBridge.lua_getSystemLocale("{}"));
        RuntimeEnvironment.setQualifiers("zh-rTW");
        assertEquals("zh-TW", OneMTSDKLuaBridge.lua_getSystemLocale("{}"));
        RuntimeEnvironment.setQualifiers("in-rID");
        // The old "in" language code comes back as "id", with the region dropped.
        assertEquals("id", OneMTSDKLuaBridge.lua_getSystemLocale("{}"));
    }
}
