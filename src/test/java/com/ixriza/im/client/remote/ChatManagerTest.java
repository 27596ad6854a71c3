package com.ixriza.im.client.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixriza.im.chat.repository.DefaultConversationListRepository;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.sdk.Wait;
import com.ixriza.sdk.core.IxriZaCore;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.ImApi;
import standin.StandInServer;

/** The IM client on the stand-in IM server's long link, with a second user played by the server */
@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {
    private StandInServer server;
    /**
     * Every status passed to the connection listener, in order; the refusal test waits for 1
     * before it sends.
     */
    private final List<Integer> statuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.get();
        Robolectric.buildActivity(AppActivity.class).setup();
        // The long link is opened on the loopback address, one port above the server's own port.
        ChatManager.init(IxriZaCore.getApplication(), "127.0.0.1", server.getPort() + 1, null);
        ChatManager.Instance().addConnectionChangeListener(statuses::add);
    }

    /**
     * Builds a single-chat message to target with text content and nothing else set.
     */
    private Message text(String target, String text) {
        Message message = new Message();
        message.conversation = new Conversation(Conversation.ConversationType.Single, target, 0);
        message.content = new TextMessageContent(text);
        return message;
    }

    @Test
    public void offlineMessageArrivesAndAnswerReachesTheOtherUser() throws Exception {
        // Queued before ann connects, so it must reach her as an offline message.
        assertEquals(0, server.im.say("bob", 0, "ann", "are you there?"));
        ChatManager.Instance().connect("ann", server.im.login("ann"), "1");
        Wait.until(() -> DefaultConversationListRepository.INSTANCE.getConversationListFromMem().stream()
                .anyMatch(info -> info.conversation.target.equals("bob")));
        // Exactly one conversation, bob's, with one unread message and its text as the preview.
        assertEquals(1, DefaultConversationListRepository.INSTANCE.getConversationListFromMem().size());
        ConversationInfo info = DefaultConversationListRepository.INSTANCE.getConversationListFromMem().get(0);
        assertEquals(1, info.unreadCount.unread);
        assertEquals("are you there?", info.lastMessage.getPreview());

        // A one-element array lets the callbacks write it. It holds a positive uid on success,
        // minus the error code on failure, and 0 while no answer has come.
        long[] sent = new long[1];
        ChatManager.Instance().sendMessage(text("bob", "yes"), new SendMessageCallback() {
            @Override public void onSuccess(long messageUid, long timestamp) { sent[0] = messageUid; }
            @Override public void onFail(int errorCode) { sent[0] = -errorCode; }
            @Override public void onPrepare(long messageId, long savedTime) { }
        });
        Wait.until(() -> sent[0] != 0);
        assertTrue(sent[0] > 0);
        List<com.google.gson.JsonObject> bobs = server.im.messagesFor("bob");
        // The server's newest message for bob is ann's reply, with ann as its target field.
        assertEquals("yes", ImApi.text(bobs.get(bobs.size() - 1)));
        assertEquals("ann", bobs.get(bobs.size() - 1).get("target").getAsString());
    }

    @Test
    public void sendFailsWhenTheServerRefuses() throws Exception {
        ChatManager.Instance().connect("cid", server.im.login("cid"), "1");
        Wait.until(() -> statuses.contains(1));
        // dan's blacklist holding cid makes the server refuse the send, which must fail with
        // ImApi.BLOCKED.
        server.im.user("dan").blacklist.add("cid");
        Message message = text("dan", "hello");
        int[] failed = new int[1];
        ChatManager.Instance().sendMessage(message, new SendMessageCallback() {
            @Override public void onSuccess(long messageUid, long timestamp) { }
            @Override public void onFail(int errorCode) { failed[0] = errorCode; }
            @Override public void onPrepare(long messageId, long savedTime) { }
        });
        Wait.until(() -> failed[0] != 0);
        assertEquals(ImApi.BLOCKED, failed[0]);
        Conversation conversation = message.conversation;
        // The newest stored message in the conversation, fetched with a count of 1, must carry
        // Send_Failure.
        assertEquals(MessageStatus.Send_Failure, ChatManager.Instance().getMessages(conversation, 0, true, 1, null).get(0).status);
    }
}
