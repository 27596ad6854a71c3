package com.ixriza.sdk.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.ixriza.sdk.Wait;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.user.base.EmailApiManager;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The account as the Lua game drives it: its account events, visitor logins, the user it answers with */
@RunWith(RobolectricTestRunner.class)
public class IxriZaAccountLuaBridgeTest {
    /**
     * The server the SDK talks to in these tests; account.users maps a user id to its JSON record,
     * and account.codes maps an email to its sent verify code.
     */
    private StandInServer server;

    private static String request(String name, String args) throws JSONException {
        // The bridge expects args as a JSON string nested inside the envelope, not as an object,
        // so request("visitor", "{}") gives {"name":"visitor","session":"7","args":"{}"}; the name
        // is what lets the test tell answers apart.
        return new JSONObject().put("name", name).put("session", "7").put("args", args).toString();
    }

    /** the args of the last call of the Lua function made for this request name; null when none */
    private static JSONObject lastArgs(String function, String name) throws JSONException {
        // Stays null until a match is found, so a caller can poll with "!= null" until the answer
        // has arrived.
        JSONObject found = null;
        // The scan holds the list's monitor because bridge threads append answers while a test is
        // polling.
        synchronized (Cocos2dxLuaJavaBridge.calls) {
            for (String[] call : Cocos2dxLuaJavaBridge.calls) {
                JSONObject json = new JSONObject(call[1]);
                // call[0] is the Lua function's name and call[1] its JSON payload; optString gives
                // "" for a payload with no name, which never equals a request name.
                if (call[0].equals(function) && name.equals(json.optString("name"))) {
                    // No break: later matches overwrite earlier ones, so the newest answer for
                    // this name wins. Its args are a JSON string and are parsed a second time.
                    found = new JSONObject(json.getString("args"));
                }
            }
        }
        return found;
    }

    private static JSONObject userInfo() throws JSONException {
        // lua_getUserInfo answers at once, but its data field is itself a JSON string, so the
        // reply is parsed twice.
        return new JSONObject(new JSONObject(IxriZaAccountLuaBridge.lua_getUserInfo("{}")).getString("data"));
    }

    @Before
    public void startTheGame() throws Exception {
        server = StandInServer.get();
        // Answers left by an earlier test could otherwise meet this test's waits at once.
        Cocos2dxLuaJavaBridge.calls.clear();
        // Building and setting up the game activity gives the SDK the activity it works from
        // before any bridge call.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void visitorLoginReachesTheGameAndUserInfoAnswersThatUser() throws Exception {
        // Account events will carry the name "events" from now on, which is what lastArgs looks
        // for on the event callback function.
        IxriZaAccountLuaBridge.lua_setAccountCallBack(request("events", "{}"));
        // Code 200 only says the call was accepted; the login's outcome arrives later as a Lua
        // callback, hence the wait.
        assertEquals(200, new JSONObject(IxriZaAccountLuaBridge.lua_visitorLogin(request("visitor", "{}"))).getInt("code"));
        Wait.until(() -> lastArgs(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, "visitor") != null);

        JSONObject result = lastArgs(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, "visitor");
        // The test expects result 0 here, while the refused platform login below answers 1 along
        // with an errorCode.
        assertEquals(0, result.getInt("result"));
        String userId = result.getJSONObject("data").getString("userId");
        JSONObject event = lastArgs(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, "events");
        assertEquals(IxriZaAccountLuaBridge.ACCOUNT_ACTION_LOGIN, event.getInt("action"));
        assertEquals(userId, event.getJSONObject("data").getString("userId"));
        assertEquals(userId, userInfo().getString("userId"));
        // The authId given to the game must be the session id the server stored for this user.
        assertEquals(server.account.users.get(userId).get("sessionId").getAsString(), userInfo().getString("authId"));

        // the same device logs in as the same visitor; a visitor register starts a new one
        Cocos2dxLuaJavaBridge.calls.clear();
        // A new request name keeps this wait from being met by the first login's answer.
        IxriZaAccountLuaBridge.lua_visitorLogin(request("again", "{}"));
        Wait.until(() -> lastArgs(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, "again") != null);
        assertEquals(userId, userInfo().getString("userId"));
        // A register, unlike a login, must give a user id other than the device's current visitor.
        IxriZaAccountLuaBridge.lua_visitorRegister(request("newGame", "{}"));
        Wait.until(() -> lastArgs(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, "newGame") != null);
        assertNotEquals(userId, userInfo().getString("userId"));
    }

    /**
     * It registers rather than logs in, so each call gives a fresh visitor; the tests rely on this
     * to switch away from a bound account.
     */
    private static String visitorLogin(String name) throws Exception {
        IxriZaAccountLuaBridge.lua_visitorRegister(request(name, "{}"));
        Wait.until(() -> lastArgs(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, name) != null);
        return userInfo().getString("userId");
    }

    @Test
    public void aBoundPlatformLogsInToTheAccountItIsBoundTo() throws Exception {
        String bound = visitorLogin("first");
        // Before the bind the visitor reports 0 for bound, and after it 1.
        assertEquals(0, new JSONObject(IxriZaAccountLuaBridge.lua_isAccountBind("{}")).getInt("data"));
        IxriZaAccountLuaBridge.lua_bindWithPlatform(request("bind", "{\"platform\":\"10\"}"));
        Wait.until(() -> lastArgs(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, "bind") != null);
        assertEquals(0, lastArgs(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, "bind").getInt("result"));
        // The bind status is kept per platform: the bound platform answers 1 and any other
        // platform 0.
        assertEquals(1, new JSONObject(IxriZaAccountLuaBridge.lua_getAccountBindStatus(request("status", "{\"platform\":\"10\"}"))).getInt("data"));
        assertEquals(0, new JSONObject(IxriZaAccountLuaBridge.lua_getAccountBindStatus(request("status", "{\"platform\":\"2\"}"))).getInt("data"));
        assertEquals(1, new JSONObject(IxriZaAccountLuaBridge.lua_isAccountBind("{}")).getInt("data"));

        // Moving to a new visitor first means the platform login below has to switch the game back
        // to the bound account.
        assertNotEquals(bound, visitorLogin("second"));
        IxriZaAccountLuaBridge.lua_loginWithPlatform(request("google", "{\"platform\":\"10\"}"));
        Wait.until(() -> lastArgs(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, "google") != null);
        assertEquals(bound, userInfo().getString("userId"));
        // a platform no account is bound to is refused, with the server's error for the game
        IxriZaAccountLuaBridge.lua_loginWithPlatform(request("twitter", "{\"platform\":\"5\"}"));
        // A refused login must leave the current user as it was, as the assert after this wait
        // checks.
        Wait.until(() -> lastArgs(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, "twitter") != null);
        JSONObject refused = lastArgs(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, "twitter");
        assertEquals(1, refused.getInt("result"));
        assertEquals("NO_ACCOUNT", refused.getJSONObject("data").getString("errorCode"));
        assertEquals(bound, userInfo().getString("userId"));
    }

    @Test
    public void loginUsesTheSavedSessionAndAnEndedSessionFailsTheLogin() throws Exception {
        String userId = visitorLogin("visitor");
        IxriZaAccountLuaBridge.lua_setAccountCallBack(request("events", "{}"));
        IxriZaAccountLuaBridge.lua_login(request("login", "{}"));
        Wait.until(() -> lastArgs(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, "login") != null);
        assertEquals(userId, lastArgs(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, "login").getJSONObject("data").getString("userId"));

        // Changing the server's session id makes the session the client saved stop matching, so
        // the next login with it must fail.
        server.account.users.get(userId).addProperty("sessionId", "ended");
        Cocos2dxLuaJavaBridge.calls.clear();
        // lua_loginForClient takes no request envelope, so its outcome is only seen as an account
        // event, not as a named answer.
        IxriZaAccountLuaBridge.lua_loginForClient("{}");
        Wait.until(() -> lastArgs(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, "events") != null);
        JSONObject event = lastArgs(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, "events");
        assertEquals(IxriZaAccountLuaBridge.ACCOUNT_ACTION_LoginFail, event.getInt("action"));
        assertEquals("SESSION_INVALID", event.getJSONObject("data").getJSONObject("error").getString("errorCode"));
    }

    @Test
    public void aDeletedAccountIsNotLoggedInAgainWithItsSession() throws Exception {
        IxriZaAccountLuaBridge.lua_setAccountCallBack(request("events", "{}"));
        String deleted = visitorLogin("visitor");
        // The account keeps its session, but the server now marks it deleted.
        server.account.users.get(deleted).addProperty("deleted", true);
        Cocos2dxLuaJavaBridge.calls.clear();
        IxriZaAccountLuaBridge.lua_loginForClient("{}");
        Wait.until(() -> lastArgs(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, "events") != null);
        assertEquals("ACCOUNT_DELETED", lastArgs(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, "events")
                .getJSONObject("data").getJSONObject("error").getString("errorCode"));

        // the next login goes to this install's visitor instead of the deleted account's session
        Cocos2dxLuaJavaBridge.calls.clear();
        // After the refused login, the test expects a LOGIN event for a user other than the
        // deleted one.
        IxriZaAccountLuaBridge.lua_loginForClient("{}");
        Wait.until(() -> lastArgs(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, "events") != null);
        assertEquals(IxriZaAccountLuaBridge.ACCOUNT_ACTION_LOGIN, lastArgs(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, "events").getInt("action"));
        assertNotEquals(deleted, userInfo().getString("userId"));
    }

    /** the next account event the game gets */
    private static JSONObject nextEvent() throws Exception {
        // Only the event callback and the "events" name are checked, so any account event meets
        // the wait.
        Wait.until(() -> lastArgs(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, "events") != null);
        JSONObject event = lastArgs(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, "events");
        // Clearing after reading makes the next nextEvent wait for a new event instead of
        // returning this one again.
        Cocos2dxLuaJavaBridge.calls.clear();
        return event;
    }

    private static String loginErrorCode() throws Exception {
        return nextEvent().getJSONObject("data").getJSONObject("error").getString("errorCode");
    }

    @Test
    public void anEmailNeedsItsPasswordAndItsCodeAndAFailedHikitsugiLoginIsToldAsSuch() throws Exception {
        visitorLogin("visitor");
        IxriZaAccountLuaBridge.lua_setAccountCallBack(request("events", "{}"));
        Cocos2dxLuaJavaBridge.calls.clear();
        Activity game = IxriZaCore.getGameActivity();
        // The email methods are called straight on the manager with a null callback, so their
        // outcomes are read from the account events. An empty email and password are expected to
        // give NO_ACCOUNT.
        EmailApiManager.getInstance().loginWithEmail(game, "", "", null);
        assertEquals("NO_ACCOUNT", loginErrorCode());
        EmailApiManager.getInstance().registerWithEmail(game, "ann@example.org", "secret1", null, null);
        // Registering without a verify code is expected to fail with WRONG_CODE.
        assertEquals("WRONG_CODE", loginErrorCode());
        EmailApiManager.getInstance().sendVerifyCodeToEmailV5(game, "ann@example.org", "1", null);
        // Sending a code stores it on the server under the email, and the registration below can
        // only use it once it is stored.
        Wait.until(() -> server.account.codes.containsKey("ann@example.org"));
        EmailApiManager.getInstance().registerWithEmail(game, "ann@example.org", "secret1", server.account.codes.get("ann@example.org"), null);
        assertEquals(IxriZaAccountLuaBridge.ACCOUNT_ACTION_LOGIN, nextEvent().getInt("action"));

        IxriZaAccountLuaBridge.lua_loginWithPlatform(request("hikitsugi", "{\"platform\":\"6\"}"));
        JSONObject failed = nextEvent();
        // The failure comes through the event callback as its own action, and the server's message
        // is passed on unchanged in errorMsg.
        assertEquals(IxriZaAccountLuaBridge.ACCOUNT_ACTION_HikitsugiLoginFail, failed.getInt("action"));
        assertEquals("no such account", failed.getJSONObject("data").getString("errorMsg"));
    }
}
