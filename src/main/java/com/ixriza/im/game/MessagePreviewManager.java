package com.ixriza.im.game;

import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.core.util.GsonUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * The latest messages of the conversation the game shows a preview of: sent to the game when it
 * asks, and again whenever a message comes into that conversation.
 */
public class MessagePreviewManager {
    private static final MessagePreviewManager INSTANCE = new MessagePreviewManager();
    private volatile Conversation watched;
    private volatile int limit;
    private boolean started;

    public static MessagePreviewManager getInstance() {
        return INSTANCE;
    }

    /** watches for new messages of the conversation asked for */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        ChatManager.Instance().addOnReceiveMessageListener((messages, hasMore) -> {
            for (Message message : messages) {
                if (message.conversation.equals(watched)) {
                    send();
                    return;
                }
            }
        });
    }

    /** sends the game the limit latest messages of the conversation (type: its ConversationType value) */
    public void getLatestMessages(String target, int type, int limit) {
        watched = new Conversation(Conversation.ConversationType.type(type), target, com.ixriza.im.chat.Config.getLine());
        this.limit = limit;
        start();
        send();
    }

    private void send() {
        Conversation conversation = watched;
        ChatManager.Instance().getWorkHandler().post(() -> {
            if (conversation == null) {
                return;
            }
            LastesMessage latest = new LastesMessage();
            List<Message> messages = ChatManager.Instance().getMessages(conversation, 0, true, limit, null);
            for (Message message : messages) {
                LastesMessage.LasteMessage item = new LastesMessage.LasteMessage();
                item.content = message.getPreview();
                item.name = message.messageExtra != null && message.messageExtra.name != null ? message.messageExtra.name
                        : ChatManager.Instance().getUserInfo(message.sender, false).name;
                latest.list.add(item);
            }
            try {
                JSONObject json = new JSONObject(GsonUtil.toJsonStr(latest));
                ChatManager.Instance().getMainHandler().post(() -> CallGameProxy.getInstance().onLatestMessage(json));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /** a new user or language: no preview is watched until the game asks again */
    public void handleSwitchAccountOrLanguage() {
        watched = null;
    }
}
