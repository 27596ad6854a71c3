/*
 * A static facade that hands each chat operation to the shared IMClientManager.INSTANCE and keeps
 * no state of its own. Methods that take an IMConversation mostly unpack it into its type and
 * target before forwarding, while translate, saveDraft and the conversation-list methods pass the
 * object whole. A few methods guard against null input: removeConversation, insertConversation and
 * clearUnreadStatus skip the call silently, getUnreadCount returns a fresh UnreadCount, and
 * playAudio reports an error to its listener instead.
 */
package com.ixriza.im.entry;

import android.os.RemoteException;

import com.ixriza.im.chat.IMClientManager;
import com.ixriza.im.client.model.UnreadCount;

import java.util.List;

public class OneMTIMInner {
    public static void registerUserInfoListener(IMUserInfoListener imUserInfoListener) {
        IMClientManager.INSTANCE.registerUserInfoListener(imUserInfoListener);
    }

    public static void init(IMConnectionListener connectionListener, IMMessageReceiver messageReceiver, IMConversationListener conversationListener) {
        IMClientManager.INSTANCE.init(connectionListener, messageReceiver, conversationListener);
    }

    public static void login() {
        IMClientManager.INSTANCE.login();
    }

    public static void logout(boolean isLogoutRemote) {
        // The isLogoutRemote flag is passed straight to IMClientManager.logOut, so its meaning is
        // settled there.
        IMClientManager.INSTANCE.logOut(isLogoutRemote);


    }

    /**
     * Blocks the calling thread until the manager returns, which is why it declares
     * InterruptedException. There is no null guard, so conversation must be non-null or getType
     * throws a NullPointerException. The trailing null is forwarded as given.
     */
    public static List<IMMessage> getMessageListSync(IMConversation conversation, long startMessageId, long before, boolean older, int count) throws InterruptedException {
        return IMClientManager.INSTANCE.getMessageListSync(conversation.getType(), conversation.getTarget(), startMessageId, before, older, count, null);
    }

    public static void getMessageList(IMConversation conversation, long startMessageId, long before, boolean older, int count, IMHistoryMessagesCallback callback) {
        // The non-blocking counterpart of getMessageListSync: it takes the same paging arguments,
        // returns nothing, and hands the result to callback.
        IMClientManager.INSTANCE.getMessageList(conversation.getType(), conversation.getTarget(), startMessageId, before, older, count, null, callback);
    }

    public static void sendTextMessage(IMConversation conversation, String text, String extra, IMSendMessageCallback callback) {
        // Like the other send methods, this dereferences conversation with no null check, so
        // callers must pass a real conversation. The outcome arrives through callback, not a
        // return value.
        IMClientManager.INSTANCE.sendTextMessage(conversation.getType(), conversation.getTarget(), text, extra, callback);
    }

    public static void sendStickerMessage(IMConversation conversation, String localPath, String remoteUrl, String extra, IMSendMessageCallback callback) {
        IMClientManager.INSTANCE.sendStickerMessage(conversation.getType(), conversation.getTarget(), localPath, remoteUrl, extra, callback);
    }

    public static void sendAudioMessage(IMConversation conversation, String localPath, int duration, String extra, IMSendMessageCallback callback) {
        IMClientManager.INSTANCE.sendAudioMessage(conversation.getType(), conversation.getTarget(), localPath, duration, extra, callback);
    }

    public static void sendCustomMessage(IMConversation conversation, String content, String serverPushText, String extend, IMSendMessageCallback callback) {
        IMClientManager.INSTANCE.sendCustomMessage(conversation.getType(), conversation.getTarget(), content, serverPushText, extend, callback);
    }

    public static void getRecentConversationList() {
        IMClientManager.INSTANCE.getRecentConversationList();
    }

    public static void removeConversation(IMConversation conversation, boolean deisAlsoClearMessage) {
        if (conversation != null) {
            // The deisAlsoClearMessage flag is forwarded unchanged; a null conversation makes the
            // whole call a no-op.
            IMClientManager.INSTANCE.removeConversation(conversation, deisAlsoClearMessage);
        }
    }

    public static void insertConversation(IMConversation conversation) {
        if (conversation != null) {
            IMClientManager.INSTANCE.insertConversation(conversation);
        }
    }

    public static void clearUnreadStatus(IMConversation conversation) {
        if (conversation != null) {
            IMClientManager.INSTANCE.clearUnreadStatus(conversation);
        }
    }

    public static void setDefaultConversation(IMConversation defConversation) {
        IMClientManager.INSTANCE.setDefaultConversation(defConversation);
    }

    public static void getUserInfo(String userId, String groupId) {
        IMClientManager.INSTANCE.getUserInfo(userId, groupId);
    }

    public static void getGroupInfo(String imGroupId, IMGroupInfoListener imGroupInfoListener) {
        IMClientManager.INSTANCE.getGroupInfo(imGroupId, imGroupInfoListener);
    }

    public static UnreadCount getUnreadCount(IMConversation conversation) {
        if (conversation != null) {
            // Callers never get null from the null branch, only an empty UnreadCount, so they can
            // read it without checking.
            return IMClientManager.INSTANCE.getUnreadCount(conversation);
        } else {
            return new UnreadCount();
        }
    }

    public static void translate(IMConversation conversation,String bizType, List<String> msgIdList, IMTranslationCallback translationCallback) {
        // Unlike the send methods, the conversation is passed whole and not null-checked here;
        // msgIdList and bizType go through as given.
        IMClientManager.INSTANCE.translate(conversation,bizType, msgIdList, translationCallback);
    }

    public static void fetchLanguageChannelGroups(IMLanguageChannelCallback languageChannelCallback) {
        IMClientManager.INSTANCE.fetchLanguageChannelGroups(languageChannelCallback);
    }

    public static void fetchLanguageChannels(int groupIndex, IMLanguageChannelCallback languageChannelCallback) {
        IMClientManager.INSTANCE.fetchLanguageChannels(groupIndex, languageChannelCallback);
    }

    public static void changeLanguageChannel(String channel, IMLanguageChannelCallback languageChannelCallback) {
        IMClientManager.INSTANCE.changeLanguageChannel(channel, languageChannelCallback);
    }

    public static void saveDraft(IMConversation conversation, String content) throws RemoteException {
        // RemoteException from the manager is not caught here, so every caller must handle it.
        IMClientManager.INSTANCE.saveDraft(conversation, content);
    }

    public static void playAudio(IMMessage msg, IMAudioMessageListener audioMessageListener) {
        // A null message never reaches the manager: the listener gets onError(-1, -3) at once and
        // the method returns. The listener itself is used without a check, so it must be non-null
        // on this path.
        if (msg == null) {
            audioMessageListener.onError(-1,-3);
            return;
        }
        IMClientManager.INSTANCE.playAudioMessage(msg, audioMessageListener);

    }

    public static void stopAudio() {
        IMClientManager.INSTANCE.stopAudioMessage();
    }

    public static void report(String targetId,int chatType, long reqTime, IMBasicCallback imBasicCallback) {
        IMClientManager.INSTANCE.report(targetId,chatType,reqTime, imBasicCallback);
    }

    public static void exportLogs() {
        IMClientManager.INSTANCE.exportLogs();
    }
}
