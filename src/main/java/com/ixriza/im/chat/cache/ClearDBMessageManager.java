/*
 * Trims stored messages for one conversation on the chat work thread. Single chats drop messages
 * older than a time window, and every other conversation type is trimmed to a message count.
 * currentTarget records which conversation to trim, and onBackGroundClear later passes that saved
 * copy to clear.
 */
package com.ixriza.im.chat.cache;

import android.text.TextUtils;

import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.remote.ChatManager;

public class ClearDBMessageManager {

    /**
     * Seven days in milliseconds: 7*24*60*60*1000 = 604800000.
     */
    public long time = 7 * 24 * 60 * 60 * 1000L;

    public int count = 200;

    public Conversation mCurrentTarget = null;

    private ClearDBMessageManager() {
    }

    public static ClearDBMessageManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void clear(Conversation target) {
        if (target == null) {
            return;
        }

        if (TextUtils.isEmpty(target.target)) {
            return;
        }

        // Posting to the work handler keeps the database deletion off the caller's thread; any
        // failure is only printed.
        ChatManager.Instance().getWorkHandler().post(() -> {
            try {
                if (target.type == Conversation.ConversationType.Single) {
                    ChatManager.Instance().clearDbMessage(target.target, time);
                } else {
                    ChatManager.Instance().clearDbGroupMessage(target.target, count);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    public void currentTarget(Conversation conversation) {

        // Builds a new Conversation from type, target and line, so later changes to the caller's
        // object do not alter what gets cleared.
        mCurrentTarget = new Conversation(conversation.type, conversation.target, conversation.line);
    }

    public void onBackGroundClear() {

        clear(mCurrentTarget);
    }

    public void setTime(long time) {
        this.time = time;
    }

    public static final class SingletonHolder {
        public static final ClearDBMessageManager INSTANCE = new ClearDBMessageManager();
    }
}
