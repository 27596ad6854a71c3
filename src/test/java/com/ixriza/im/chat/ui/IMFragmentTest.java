package com.ixriza.im.chat.ui;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.Wait;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.lua.OneMTIMLuaBridge;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ImApi;
import standin.StandInServer;

/** The chat screen the game opens with a second user: the history, a text sent, a message received */
@RunWith(RobolectricTestRunner.class)
public class IMFragmentTest {
    private IMFragment fragment;

    private boolean shows(String text) {
        for (UiMessage message : fragment.adapter.messages) {
            if (message.message.content instanceof TextMessageContent
                    && text.equals(((TextMessageContent) message.message.content).getContent())) {
                return fragment.recyclerView.getAdapter() == fragment.adapter;
            }
        }
        return false;
    }

    @Test
    public void chatShowsHistorySendsAndReceives() throws Exception {
        StandInServer server = StandInServer.get();
        FragmentActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        IxriZaCore.gameOnline("mia", "mia", "1", "0", "1.0");
        // the tests share this process: the IM client may still be signed in as an earlier test's user
        ChatManager.init(IxriZaCore.getApplication(), Config.getLonglinkServer(), Config.getLonglinkPort(), null);
        ChatManager.Instance().disconnect(true);
        assertEquals(0, server.im.say("nils", 0, "mia", "hello mia"));
        OneMTIMLuaBridge.lua_init("{}");
        Wait.until(() -> server.im.online("mia"));

        OneMTIMLuaBridge.lua_startChatUI(new JSONObject().put("name", "chat")
                .put("args", new JSONObject().put("chatUIType", 1).put("targetId", "nils").toString()).toString());
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(IMFragment.class.getName()) != null);
        fragment = (IMFragment) activity.getSupportFragmentManager().findFragmentByTag(IMFragment.class.getName());
        Wait.until(() -> shows("hello mia"));

        fragment.inputPanel.editText.setText("hi nils");
        fragment.inputPanel.sendButton.performClick();
        Wait.until(() -> server.im.messagesFor("nils").stream().anyMatch(message -> "hi nils".equals(ImApi.text(message))));
        Wait.until(() -> shows("hi nils"));

        assertEquals(0, server.im.say("nils", 0, "mia", "how are you"));
        Wait.until(() -> shows("how are you"));
    }
}
