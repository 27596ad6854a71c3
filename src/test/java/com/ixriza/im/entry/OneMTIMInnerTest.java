package com.ixriza.im.entry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.ixriza.im.client.ClientService;
import com.ixriza.sdk.Wait;
import com.ixriza.sdk.core.IxriZaCore;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.ImApi;
import standin.StandInServer;

/** The Java API: log in through the bound client service, receive, send, read the history */
@RunWith(RobolectricTestRunner.class)
public class OneMTIMInnerTest {
    @Test
    public void loginReceiveSendAndReadTheHistory() throws Exception {
        StandInServer server = StandInServer.get();
        Robolectric.buildActivity(AppActivity.class).setup();
        Application app = IxriZaCore.getApplication();
        // the device runs the declared service when the API binds it
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ClientService.class),
                new ComponentName(app, ClientService.class), Robolectric.setupService(ClientService.class).onBind(null));
        IxriZaCore.gameOnline("Hal", "hal", "1", "0", "1.0");

        List<Integer> statuses = new ArrayList<>();
        List<IMMessage> received = new ArrayList<>();
        OneMTIMInner.init((code, msg) -> statuses.add(code), new IMMessageReceiver() {
            @Override public void onReceivedMessage(List<IMMessage> messages) { received.addAll(messages); }
            @Override public void onMessageUpdated(List<IMMessage> messages) { }
        }, new IMConversationListener() {
            @Override public void onConversationAdded(List<IMConversation> conversations) { }
            @Override public void onConversationChanged(List<IMConversation> conversations) { }
            @Override public void onConversationRemoved(List<IMConversation> conversations) { }
        });
        OneMTIMInner.login();
        Wait.until(() -> statuses.contains(1));

        assertEquals(0, server.im.say("ivy", 0, "hal", "hello hal"));
        Wait.until(() -> !received.isEmpty());
        assertEquals("hello hal", received.get(0).displayContent);
        assertEquals("ivy", received.get(0).sender);

        IMConversation ivy = new IMConversation(0, "ivy");
        int[] sent = new int[1];
        OneMTIMInner.sendTextMessage(ivy, "hi ivy", null, new IMSendMessageCallback() {
            @Override public void onSuccess() { sent[0] = 1; }
            @Override public void onFail(int code) { sent[0] = -code; }
        });
        Wait.until(() -> sent[0] != 0);
        assertEquals(1, sent[0]);
        List<JsonObject> ivys = server.im.messagesFor("ivy");
        assertEquals("hi ivy", ImApi.text(ivys.get(ivys.size() - 1)));

        List<IMMessage> history = new ArrayList<>();
        OneMTIMInner.getMessageList(ivy, 0, 0, true, 10, history::addAll);
        Wait.until(() -> history.size() == 2);
        assertEquals("hello hal", history.get(0).displayContent);
        assertEquals("hi ivy", history.get(1).displayContent);
    }
}
