/*
 * Declares each call the app makes on the IM client: server address and logging, connecting, one
 * setter per listener kind, conversation and unread bookkeeping, user and group lookups, local
 * message reads and edits, sends, and purges. Conversations are named by type value, target id and
 * line, except in the message-page reads and the remote history fetch, which take a Conversation.
 * Calls given a callback answer through it, while the others return their result directly.
 */
package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.UnreadCount;
import com.ixriza.im.client.model.UserInfo;

import java.util.List;

/**
 * The IM client as ClientService gives it to a binder: conversation types as their values. The
 * service runs in the app's process, so the binder is local and asInterface gives the service's
 * own object.
 */
public interface IRemoteClient extends IInterface {
    void setServerAddress(String host, int port) throws RemoteException;

    void startLog() throws RemoteException;

    void setForeground(int foreground) throws RemoteException;

    /**
     * Takes user id, token and server id together; the boolean is this call's own answer, while
     * link states are told separately to the listener set by setOnConnectionStatusChangeListener.
     */
    boolean connect(String userId, String token, String serverId) throws RemoteException;

    void disconnect(boolean clearSession) throws RemoteException;

    void setOnReceiveMessageListener(IOnReceiveMessageListener listener) throws RemoteException;

    void setOnConnectionStatusChangeListener(IOnConnectionStatusChangeListener listener) throws RemoteException;

    void setOnUserInfoUpdateListener(IOnUserInfoUpdateListener listener) throws RemoteException;

    void setOnGroupInfoUpdateListener(IOnGroupInfoUpdateListener listener) throws RemoteException;

    void setOnGroupMembersUpdateListener(IOnGroupMembersUpdateListener listener) throws RemoteException;

    void setOnFriendUpdateListener(IOnFriendUpdateListener listener) throws RemoteException;

    void setOnSettingUpdateListener(IOnSettingUpdateListener listener) throws RemoteException;

    void setOnChannelInfoUpdateListener(IOnChannelInfoUpdateListener listener) throws RemoteException;

    void setOMTIMSetUserSwitchListener(IOMTIMSetUserSwitchListener listener) throws RemoteException;

    void setOMTIMSetInfoUpdateListener(IOMTIMOnReceiveInfoUpdateListener listener) throws RemoteException;

    /**
     * The group list itself arrives through the callback's onSuccess or onFailure, not through the
     * boolean.
     */
    boolean getRequestGroupList(IGroupListCallback callback) throws RemoteException;

    List<ConversationInfo> getConversationList(int[] types, int[] lines) throws RemoteException;

    ConversationInfo getConversation(int type, String target, int line) throws RemoteException;

    UnreadCount getUnreadCount(int type, String target, int line) throws RemoteException;

    void clearUnreadStatus(int type, String target, int line) throws RemoteException;

    void removeConversation(int type, String target, int line, boolean clearMsg) throws RemoteException;

    void setConversationTop(int type, String target, int line, boolean top) throws RemoteException;

    void setConversationDraft(int type, String target, int line, String draft) throws RemoteException;

    void insertSystemGroupToConverationList(int type, String target, int line, long timestamp) throws RemoteException;

    UserInfo getUserInfo(String userId, String groupId, boolean refresh) throws RemoteException;

    GroupInfo getGroupInfo(String groupId, boolean refresh, IOnGroupInfoUpdateListener listener) throws RemoteException;

    Message getMessage(long messageId) throws RemoteException;

    Message getMessageByUidAndConversation(long messageUid, int type, String target) throws RemoteException;

    List<Message> getMessages(Conversation conversation, long fromIndex, boolean before, int count, String withUser) throws RemoteException;

    /**
     * Takes the same paging arguments as getMessages but starts from a server messageUid, which
     * stays 0 until the server has a message.
     */
    List<Message> getMessagesByUid(Conversation conversation, long fromUid, boolean before, int count, String withUser) throws RemoteException;

    /**
     * Answers only through the callback, onSuccess with the messages or onFailure with an error
     * code; beforeUid is a server messageUid.
     */
    void getRemoteMessages(Conversation conversation, long beforeUid, int count, IGetRemoteMessageCallback callback) throws RemoteException;

    Message insertMessage(Message message, boolean notify) throws RemoteException;

    boolean updateMessageFromJson(String imMessageJson) throws RemoteException;

    void updateMessageStatusSendFailuer(long messageId, boolean notify) throws RemoteException;

    void setMediaMessagePlayed(long messageId) throws RemoteException;

    /**
     * Progress comes through the callback: onPrepared gives the local messageId, onProgress
     * uploaded and total, onMediaUploaded the remote url, and onSuccess the server messageUid and
     * timestamp, or onFailure an error code.
     */
    void send(Message message, ISendMessageCallback callback, int expireDuration) throws RemoteException;

    void sendAudio(Message message, ISendMessageCallback callback, int expireDuration) throws RemoteException;

    /**
     * clearDbMessage is bounded by a keepMillis span, clearDbGroupMessage below by a keepCount of
     * messages.
     */
    void clearDbMessage(String target, long keepMillis) throws RemoteException;

    void clearDbGroupMessage(String target, int keepCount) throws RemoteException;

    boolean deleteMessageWithUserIds(List<String> userIds) throws RemoteException;

    boolean gdprDeleteFriend(String userId) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteClient {
        /**
         * Must equal the string attachInterface stores and asInterface queries, or the lookup
         * returns null.
         */
        private static final String DESCRIPTOR = "com.ixriza.im.client.IRemoteClient";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder from this process holding that descriptor returns the
         * service's own object, cast; with no proxy here, any other binder yields null.
         */
        public static IRemoteClient asInterface(IBinder binder) {
            return binder == null ? null : (IRemoteClient) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
