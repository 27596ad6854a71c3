package com.ixriza.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.push.LocalPushConfig;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.Wait;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.IxriZaPush;
import com.ixriza.sdk.lua.IxriZaPushLuaBridge;
import com.ixriza.sdk.lua.IxriZaSupportLuaBridge;
import com.ixriza.sdk.lua.OneMTIMLuaBridge;
import com.ixriza.sdk.service.provider.LocalPushProviderService;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import global.game.data.internal.action.PushActionType;
import sdk.base.service.core.locator.ServiceLocator;
import standin.StandInServer;

/** A local notification an SDK module posts, and the player opening it */
@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

    @Test
    public void anOpenedLocalPushReachesItsModuleAndTheGame() throws Exception {
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        LocalPushProviderService push = ServiceLocator.getService(LocalPushProviderService.class);
        List<Object> heard = new ArrayList<>();
        // The module listener records appStatus and the extras' targetId, and the game listener on
        // the next line records message id and body, so this one list shows which listener fired
        // first and with what.
        push.registerDidReceiveLocalMessageCallback((appStatus, params) -> heard.add(appStatus + " " + params.get("targetId")));
        IxriZaPush.registerDidReceiveMessageCallback((messageId, content) -> heard.add(messageId + " " + content.get("body")));

        Map<String, Object> content = new HashMap<>();
        content.put("title", "");
        content.put("body", "Ann: hello");
        content.put("extras", Collections.singletonMap("targetId", "p2"));
        List<Integer> sent = new ArrayList<>();
        // Sends under notification id 1000 with a fireDate of 0. The result callback collects
        // codes, and the test expects exactly one code, 0, once the looper has been idled.
        push.sendPushMessage(1000, content, Collections.singletonMap("fireDate", 0), (code, msg) -> sent.add(code));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(0), sent);
        NotificationManager manager = (NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The id passed to sendPushMessage is the id the notification is posted under, so it is
        // looked up by 1000.
        Notification shown = shadowOf(manager).getNotification(1000);
        assertEquals("Ann: hello", shown.extras.getString(Notification.EXTRA_TEXT));

        // the player opens it: the running game is brought up with it
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        // Pausing before newIntent mirrors a running activity that receives an intent, and resume
        // is where the opened push is expected to be dispatched to both listeners.
        game.pause().newIntent(open).resume();
        assertEquals(2, heard.size());
        // The module listener hears first, with appStatus 1 for this open and targetId p2. The
        // game listener hears second, with id 1000 and the body text.
        assertEquals("1 p2", heard.get(0));
        assertEquals("1000 Ann: hello", heard.get(1));
    }

    @Test
    public void anOpenedSupportPushReachesLuaAsJsonAndTakesItsAction() throws Exception {
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        // calls is a static list shared across tests, so it is cleared to make indexes 0 and 1
        // belong to this test.
        Cocos2dxLuaJavaBridge.calls.clear();
        String request = "{\"name\":\"n\",\"session\":\"1\",\"args\":\"{}\"}";
        // Both Lua registrations take the same JSON request, and their deliveries are appended to
        // Cocos2dxLuaJavaBridge.calls in the order they are made.
        IxriZaPushLuaBridge.lua_registerDidReceiveMessageCallback(request);
        IxriZaSupportLuaBridge.lua_setGameSupportCallback(request);
        Map<String, Object> content = new HashMap<>();
        content.put("body", "Sale");
        content.put("type", PushActionType.TYPE_GAME_MALL);
        content.put("extras", Collections.singletonMap("targetId", "p4"));
        // Null options and a null result callback are accepted. No title is put in content, so the
        // posted title is expected to be empty.
        ServiceLocator.getService(LocalPushProviderService.class).sendPushMessage(1002, content, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(1002);
        assertEquals("", shown.extras.getString(Notification.EXTRA_TITLE));

        game.pause().newIntent(shadowOf(shown.contentIntent).getSavedIntent()).resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Each recorded call holds a JSON string at index 1 whose args field is itself a JSON
        // string, hence the double parse. The first call carries the push, with its extras under
        // data.
        JSONObject push = new JSONObject(new JSONObject(Cocos2dxLuaJavaBridge.calls.get(0)[1]).getString("args"));
        assertEquals("p4", push.getJSONObject("data").getJSONObject("extras").getString("targetId"));
        // The second call carries the action taken for TYPE_GAME_MALL, asserted to be action 0.
        JSONObject action = new JSONObject(new JSONObject(Cocos2dxLuaJavaBridge.calls.get(1)[1]).getString("args"));
        assertEquals(0, action.getInt("action"));
    }

    @Test
    public void withNoGameCallbackTheModuleHearsAnOpenedPushOnce() throws Exception {
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        LocalPushProviderService push = ServiceLocator.getService(LocalPushProviderService.class);
        List<Object> heard = new ArrayList<>();
        push.registerDidReceiveLocalMessageCallback((appStatus, params) -> heard.add(params.get("targetId")));
        // Clearing the game callback leaves only the module listener to hear the open.
        IxriZaPush.registerDidReceiveMessageCallback(null);

        Map<String, Object> content = new HashMap<>();
        content.put("extras", Collections.singletonMap("targetId", "p3"));
        push.sendPushMessage(1001, content, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE);
        game.pause().newIntent(shadowOf(shadowOf(manager).getNotification(1001).contentIntent).getSavedIntent()).resume();
        // A second pause and resume without a new intent must not deliver the push again, so the
        // list holds p3 exactly once.
        game.pause().resume();
        assertEquals(Collections.singletonList("p3"), heard);
    }

    @Test
    public void anAllianceMessageInTheBackgroundIsNotified() throws Exception {
        StandInServer server = StandInServer.get();
        // the device creates the manifest's start-up provider: the process lifecycle follows the game
        Robolectric.setupContentProvider(InitializationProvider.class, "and.onemt.pp.en.androidx-startup");
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        IxriZaCore.gameOnline("yan", "yan", "1", "0", "1.0");
        ChatManager.init(IxriZaCore.getApplication(), Config.getLonglinkServer(), Config.getLonglinkPort(), null);
        ChatManager.Instance().disconnect(true);
        server.im.group("gy", "yan", "zoe");
        OneMTIMLuaBridge.lua_init("{}");
        Wait.until(() -> server.im.online("yan") && LocalPushConfig.getInstance().getPushType() != null);

        game.pause().stop();
        // Stopping the only activity lets the process lifecycle fall to CREATED, the background
        // state in which an incoming alliance message is expected to become a notification.
        Wait.until(() -> ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.CREATED);
        // zoe posts to group gy, and say is expected to return 0 before the notification is
        // awaited.
        assertEquals(0, server.im.say("zoe", 1, "gy", "to arms"));
        NotificationManager manager = (NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification arrives asynchronously from the chat connection, so it is polled for
        // under id 1000.
        Wait.until(() -> shadowOf(manager).getNotification(1000) != null);
        assertTrue(shadowOf(manager).getNotification(1000).extras.getString(Notification.EXTRA_TEXT).endsWith("to arms"));
    }
}
