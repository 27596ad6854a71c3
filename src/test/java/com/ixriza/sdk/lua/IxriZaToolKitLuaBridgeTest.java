/*
 * Checks the toolkit bridge's static lua_* methods as the Lua game calls them, with a Robolectric
 * AppActivity as the game. The getters answer at once with code 200 and a data field, and answer()
 * asserts the code before handing the reply on. Device values come from Robolectric shadows the
 * test sets, such as the SIM operator and the memory info. lua_notchScreen and lua_goToStore post
 * their work to the main looper, so the test idles it before checking the recorded Lua call or the
 * started activity.
 */
package com.ixriza.sdk.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The toolkit bridge as the Lua game calls it, from the game's activity */
@RunWith(RobolectricTestRunner.class)
public class IxriZaToolKitLuaBridgeTest {
    private AppActivity activity;

    @Before
    public void start() {
        // Cleared before the activity is built, so the notch test can count exactly one Lua call.
        Cocos2dxLuaJavaBridge.calls.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static JSONObject answer(String reply) throws Exception {
        JSONObject json = new JSONObject(reply);
        // The raw reply is the failure message, so a wrong code shows the whole answer.
        assertEquals(reply, 200, json.getInt("code"));
        return json;
    }

    private static String request(String name, String args) throws Exception {
        // The same envelope the game sends: a name, the session "7" and args as a nested JSON
        // string.
        return new JSONObject().put("name", name).put("session", "7").put("args", args).toString();
    }

    @Test
    public void deviceGettersAnswer() throws Exception {
        assertEquals("android", answer(IxriZaToolKitLuaBridge.lua_platform("{}")).getString("data"));
        assertFalse(answer(IxriZaToolKitLuaBridge.lua_OSVersion("{}")).getString("data").isEmpty());
        assertFalse(answer(IxriZaToolKitLuaBridge.lua_deviceModel("{}")).getString("data").isEmpty());
        // Robolectric's default locale gives "en".
        assertEquals("en", answer(IxriZaToolKitLuaBridge.lua_deviceLanguage("{}")).getString("data"));
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("60201");
        shadowOf(telephony).setSimOperatorName("Orange");
        // The carrier getters answer what the shadowed TelephonyManager was just given.
        assertEquals("60201", answer(IxriZaToolKitLuaBridge.lua_carrier("{}")).getString("data"));
        assertEquals("Orange", answer(IxriZaToolKitLuaBridge.lua_carrierName("{}")).getString("data"));
        // The test expects 1 under Robolectric's default active network.
        assertEquals(1, answer(IxriZaToolKitLuaBridge.lua_currentNetworkStatus("{}")).getInt("data"));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 bytes is 4 GiB, which the bridge answers as 4096 in megabytes; 1L << 30
        // available gives 1024.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(4096, answer(IxriZaToolKitLuaBridge.lua_getTotalMemory("{}")).getDouble("data"), 0);
        // Used memory is total minus available: 4096 - 1024 = 3072.
        assertEquals(3072, answer(IxriZaToolKitLuaBridge.lua_getUsedMemory("{}")).getDouble("data"), 0);
        assertEquals(1024, answer(IxriZaToolKitLuaBridge.lua_getAvailableMemory("{}")).getDouble("data"), 0);
        int disk = answer(IxriZaToolKitLuaBridge.lua_getTotalDiskSpace("{}")).getInt("data");
        int free = answer(IxriZaToolKitLuaBridge.lua_getAvailableDiskSpace("{}")).getInt("data");
        // Disk sizes depend on the host, so only their relation is checked: some space, and free
        // no more than total.
        assertTrue(disk > 0 && free <= disk);
        assertFalse(answer(IxriZaToolKitLuaBridge.lua_isNotchScreen("{}")).getBoolean("data"));
        assertTrue(answer(IxriZaToolKitLuaBridge.lua_getStatusBarHeight("{}")).getInt("data") > 0);
        assertTrue(answer(IxriZaToolKitLuaBridge.lua_getNotchProperty("{}")).getString("data").contains("statusBarHeight"));
    }

    @Test
    public void notchScreenAnswersThroughLua() throws Exception {
        answer(IxriZaToolKitLuaBridge.lua_notchScreen(request("lua_notchScreen", "{}")));
        // Runs the work lua_notchScreen posted, which sends its answer to Lua.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Cocos2dxLuaJavaBridge.calls.size());
        assertEquals("OMTSDK2LuaCallBackFunc", Cocos2dxLuaJavaBridge.calls.get(0)[0]);
        JSONObject back = new JSONObject(Cocos2dxLuaJavaBridge.calls.get(0)[1]);
        // The session from the request is echoed back, so the game can match the answer to its
        // call.
        assertEquals("7", back.getString("session"));
        JSONObject result = new JSONObject(back.getString("args"));
        assertEquals(0, result.getInt("error"));
        // With no notch, the top safe inset is expected to be 0.
        assertEquals(0, result.getJSONObject("safeInsetRect").getInt("top"));
    }

    @Test
    public void goToStoreOpensTheMarketPageOfTheGame() throws Exception {
        answer(IxriZaToolKitLuaBridge.lua_goToStore(request("lua_goToStore", "{\"url\":\"com.android.vending\"}")));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void goToStoreRefusesAnUnknownMarketOrNoArgs() throws Exception {
        String unknown = IxriZaToolKitLuaBridge.lua_goToStore(request("lua_goToStore", "{\"url\":\"com.example.market\"}"));
        // A store package the bridge does not know and empty args both fail as bad parameters.
        assertEquals(OneMTSDKLuaJavaBridge.OMTResponseFailParameters, new JSONObject(unknown).getString("message"));
        String empty = IxriZaToolKitLuaBridge.lua_goToStore(request("lua_goToStore", ""));
        assertEquals(OneMTSDKLuaJavaBridge.OMTResponseFailParameters, new JSONObject(empty).getString("message"));
        String malformed = IxriZaToolKitLuaBridge.lua_goToStore(request("lua_goToStore", "{url"));
        // Args that are not JSON fail with a different message than args that are valid but
        // unknown.
        assertEquals(OneMTSDKLuaJavaBridge.OMTResponseFailCash, new JSONObject(malformed).getString("message"));
        shadowOf(Looper.getMainLooper()).idle();
        // None of the three refused calls may start an activity, even once posted work has run.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
