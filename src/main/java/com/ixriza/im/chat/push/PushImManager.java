/*
 * Queues raw push payload strings and, when asked, acts on the most recent one by opening the IM
 * screen or a chat. addPushContent stores payloads in arrival order, and handlePushContent parses
 * only the last one with Gson into PushContent and switches on its page field. Navigation is
 * posted to ChatManager's main handler, and the queue is emptied once the payload parses and the
 * switch completes, so older payloads are dropped.
 */
package com.ixriza.im.chat.push;

import android.os.Bundle;

import com.google.gson.Gson;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.game.IMLuaBridgeProxy;

import java.util.ArrayList;
import java.util.List;

public class PushImManager {

    public List<String> mPushContents = new ArrayList<>();

    public static PushImManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static final class SingletonHolder {
        public static final PushImManager INSTANCE = new PushImManager();
    }

    private PushImManager() {
    }

    public void addPushContent(String pushContent) {
        String log = "pushContent=" + pushContent;
        mPushContents.add(pushContent);
    }

    public void clear() {
        mPushContents.clear();
    }

    public void handlePushContent() {
        try{
            if (mPushContents.isEmpty()) {
                return;
            }
            // Only the newest payload is used; the earlier ones are discarded by clear below.
            int pos = mPushContents.size() - 1;
            String pushContentStr = mPushContents.get(pos);
            PushContent pushContent = new Gson().fromJson(pushContentStr, PushContent.class);
            // Returning here leaves the queue intact, as does any exception caught at the end.
            if (pushContent == null) {
                String log = "pushContent=" + pushContent;
                return;
            }
            switch (pushContent.page) {
                case 0:
                    break;
                case 1:
                    // Page 1 opens the IM main view with an empty target and chatUIType, and page
                    // 2 passes the payload's targetId with chatUIType "-1". Page 0 and any other
                    // value only clear the queue.
                    Bundle imBundle = new Bundle();
                    imBundle.putString("target", "");
                    imBundle.putString("chatUIType", "");
                    ChatManager.Instance().getMainHandler().post(() -> {
                        IMLuaBridgeProxy.gotoIMFragment(imBundle);
                    });
                    break;
                case 2:
                    Bundle chatBundle = new Bundle();
                    chatBundle.putString("target", pushContent.targetId);
                    chatBundle.putString("chatUIType", String.valueOf(-1));
                    ChatManager.Instance().getMainHandler().post(() -> {
                        IMLuaBridgeProxy.gotoIMFragment(chatBundle);
                    });
                    break;
                default:
                    break;
            }
            clear();
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }
}
