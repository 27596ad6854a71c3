package com.ixriza.sdk.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ixriza.im.chat.Config;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.Wait;
import com.ixriza.sdk.core.IxriZaCore;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.ImApi;
import standin.StandInServer;

/** The IM as the Lua game drives it: init, a share to a second user, a chat from them, unread counts */
@RunWith(RobolectricTestRunner.class)
public class OneMTIMLuaBridgeTest {
    public static String request(String name, String args) throws Exception {
        // Same envelope as the other bridge tests, with session "3" and args nested as a JSON
        // string.
        return new JSONObject().put("name", name).put("session", "3").put("args", args).toString();
    }

    /** lena's unread count in the game's unread callback, -1 for another call */
    private static int unreadOfLena(String call) {
        // Only answers named "unread" count, and their args map a target id to its count; other
        // names, a missing key or text that is not JSON all give -1, which no wait accepts.
        try {
            JSONObject json = new JSONObject(call);
            return "unread".equals(json.getString("name")) ? new JSONObject(json.getString("args")).optInt("lena", -1) : -1;
        } catch (JSONException e) {
            return -1;
        }
    }

    /** whether the game heard an answer to its call name with args that hold this JSON */
    public static boolean heard(String name, String args) {
        // Args sit in the payload as a quoted JSON string, so the fragment's own quotes are
        // escaped there; quote() escapes them the same way, and the substring drops the added
        // outer quotes. {"count":1} is searched for as {\"count\":1}.
        String quoted = JSONObject.quote(args);
        // The name is matched as a raw "name":"..." substring of the payload, with no spaces
        // allowed around the colon.
        return Cocos2dxLuaJavaBridge.calls.stream().anyMatch(call -> call[1].contains("\"name\":\"" + name + "\"")
                && call[1].contains(quoted.substring(1, quoted.length() - 1)));
    }

    @Test
    public void initShareAndUnreadReachTheGame() throws Exception {
        StandInServer server = StandInServer.get();
        Cocos2dxLuaJavaBridge.calls.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        // The IM needs an online game player, and this one becomes the IM's signed-in user.
        IxriZaCore.gameOnline("luke", "luke", "1", "0", "1.0");
        // the tests share this process: the IM client may still be signed in as an earlier test's user
        ChatManager.init(IxriZaCore.getApplication(), Config.getLonglinkServer(), Config.getLonglinkPort(), null);
        // Disconnecting first means lua_init below has to sign in anew as this test's player.
        ChatManager.Instance().disconnect(true);
        // Callbacks are registered before lua_init so that nothing the IM sends after signing in
        // is missed.
        OneMTIMLuaBridge.lua_registerOnUnreadCountChangedCallback(request("unread", "{}"));
        OneMTIMLuaBridge.lua_registerUnreadMessageCountCallback(request("total", "{}"));
        OneMTIMLuaBridge.lua_registerOnConversationAddedCallback(request("added", "{}"));
        // Code 200 only accepts the init; the sign-in is seen when the server reports the user
        // online.
        assertEquals(200, new JSONObject(OneMTIMLuaBridge.lua_init("{}")).getInt("code"));
        Wait.until(() -> server.im.online("luke"));

        // Conversation type 1 with a one-to-one target; content is a JSON string, and it must
        // arrive unchanged as the message text.
        OneMTIMLuaBridge.lua_sendShareMessage(request("share", new JSONObject().put("targetId", "lena")
                .put("conversationType", 1).put("shareType", 1).put("content", "{\"title\":\"castle\"}").toString()));
        Wait.until(() -> !server.im.messagesFor("lena").isEmpty());
        List<JsonObject> lenas = server.im.messagesFor("lena");
        assertEquals("{\"title\":\"castle\"}", ImApi.text(lenas.get(lenas.size() - 1)));

        // The server's say() is expected to return 0 for a message it delivered.
        assertEquals(0, server.im.say("lena", 0, "luke", "thanks"));
        // One message from the second user should raise that conversation's unread count to 1 and,
        // through the other callbacks, the total and a newly added conversation.
        Wait.until(() -> Cocos2dxLuaJavaBridge.calls.stream().anyMatch(call -> unreadOfLena(call[1]) == 1));
        assertTrue(heard("total", "{\"count\":1}"));
        assertTrue(heard("added", "{\"targetId\":\"lena\",\"conversationType\":1}"));
        // The conversation list answers at once, and after the chat it holds exactly that one
        // conversation.
        JSONArray list = new JSONObject(OneMTIMLuaBridge.lua_getConversationList("{}")).getJSONArray("data");
        assertEquals(1, list.length());
        assertEquals("lena", list.getJSONObject(0).getString("targetId"));
        assertEquals(1, list.getJSONObject(0).getInt("conversationType"));
    }

    @Test
    public void theGameNumbersChatsOneAndTwoAndHearsARemovedOne() throws Exception {
        StandInServer server = StandInServer.get();
        Cocos2dxLuaJavaBridge.calls.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        IxriZaCore.gameOnline("uma", "uma", "1", "0", "1.0");
        ChatManager.init(IxriZaCore.getApplication(), Config.getLonglinkServer(), Config.getLonglinkPort(), null);
        ChatManager.Instance().disconnect(true);
        // The server creates a group with both users as members, so a share into it reaches the
        // other member.
        server.im.group("gu", "uma", "vic");
        OneMTIMLuaBridge.lua_registerOnConversationRemovedCallback(request("removed", "{}"));
        OneMTIMLuaBridge.lua_init("{}");
        Wait.until(() -> server.im.online("uma"));

        // 0 is no type of the game's: that call fails, and the IM goes on
        String share = new JSONObject().put("targetId", "gu").put("shareType", 1).put("content", "{}").toString();
        // Conversation type 0 is refused at once with code 0, and the next share still goes
        // through.
        assertEquals(0, new JSONObject(OneMTIMLuaBridge.lua_sendShareMessage(request("share", new JSONObject(share)
                .put("conversationType", 0).toString()))).getInt("code"));
        // Type 2 targets the group, so the message shows up in the other member's list.
        OneMTIMLuaBridge.lua_sendShareMessage(request("share", new JSONObject(share).put("conversationType", 2).toString()));
        Wait.until(() -> !server.im.messagesFor("vic").isEmpty());
        // The latest messages come back later through a Lua answer named "latest", hence the wait
        // for its fragment.
        OneMTIMLuaBridge.lua_getLatestMessages(request("latest", "{\"targetId\":\"gu\",\"conversationType\":2,\"count\":5}"));
        Wait.until(() -> heard("latest", "{\"messages\":[{\"content\":\"{}\""));

        // The test then waits for the removed callback for this group, so this call must end the
        // player's membership.
        server.im.join("gu", "uma", false);
        Wait.until(() -> heard("removed", "{\"targetId\":\"gu\",\"conversationType\":2}"));
    }
}
