/*
 * Exposes ChatManager to the Java API as a bound service whose binder is an IRemoteClient.Stub.
 * Most binder methods rebuild a Conversation from type, target and line and pass the call straight
 * to ChatManager.Instance(). Listener setters wrap each AIDL listener in a ChatManager listener
 * whose calls go through tell, so a RemoteException is printed instead of thrown into ChatManager.
 * Asynchronous results come back the same way, through forwarded callbacks.
 */
package com.ixriza.im.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixriza.im.chat.repository.ConversationHandlerDispatcher;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.NullGroupInfo;
import com.ixriza.im.client.model.UnreadCount;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.GroupListCallback;
import com.ixriza.im.client.remote.GetRemoteMessageCallback;
import com.ixriza.im.client.remote.OnReceiveInfoUpdateListener;
import com.ixriza.im.client.remote.SendMessageCallback;
import com.ixriza.im.entry.IMMessage;
import com.ixriza.im.util.GsonUtilExt;
import com.ixriza.sdk.core.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM client (ChatManager) as a bound service, for the Java API's ConnectionService. It runs in
 * the app's process: the binder it gives is its own object.
 */
public class ClientService extends Service {
    /** a call on a listener of the binder side */
    private interface RemoteCall {
        /**
         * Lets a lambda call an AIDL method that declares RemoteException.
         */
        void run() throws RemoteException;
    }

    /** makes the call; a listener that is gone (RemoteException) is only logged */
    private static void tell(RemoteCall call) {
        try {
            // Only RemoteException is caught; any other exception from the listener still reaches
            // the caller.
            call.run();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created once per service instance and returned by every onBind.
     */
    private final IRemoteClient.Stub client = new IRemoteClient.Stub() {
        private ChatManager chat() {
            return ChatManager.Instance();
        }

        private Conversation conversation(int type, String target, int line) {
            // Converts the int type back into the enum; target and line pass through unchanged.
            return new Conversation(Conversation.ConversationType.type(type), target, line);
        }

        @Override
        public void setServerAddress(String host, int port) {
            // Initialises ChatManager again with the application and the new host and port; the
            // last argument is passed as null.
            ChatManager.init(getApplication(), host, port, null);
        }

        @Override
        public void startLog() {
            chat().startLog();
        }

        /** the long link keeps its pace in the background: nothing to change */
        @Override
        public void setForeground(int foreground) {
        }

        @Override
        public boolean connect(String userId, String token, String serverId) {
            // Returns ChatManager's own result unchanged.
            return chat().connect(userId, token, serverId);
        }

        @Override
        public void disconnect(boolean clearSession) {
            chat().disconnect(clearSession);
        }

        @Override
        public void setOnReceiveMessageListener(IOnReceiveMessageListener listener) {
            // Each call hands ChatManager a new forwarder around the listener, and this service
            // removes none.
            chat().addOnReceiveMessageListener((messages, hasMore) -> tell(() -> listener.onReceive(messages, hasMore)));
        }

        @Override
        public void setOnConnectionStatusChangeListener(IOnConnectionStatusChangeListener listener) {
            // The same forwarding as for messages, here for connection status.
            chat().addConnectionChangeListener(status -> tell(() -> listener.onConnectionStatusChange(status)));
        }

        @Override
        public void setOnUserInfoUpdateListener(IOnUserInfoUpdateListener listener) {
            // User info updates come from ConversationHandlerDispatcher, the same source
            // UserViewModel listens to, not from ChatManager.
            ConversationHandlerDispatcher.INSTANCE.registerUserInfoUpdateCallback(userInfos -> tell(() -> listener.onUserInfoUpdated(userInfos)));
        }

        @Override
        public void setOnGroupInfoUpdateListener(IOnGroupInfoUpdateListener listener) {
            chat().addGroupInfoUpdateListener(groupInfos -> tell(() -> listener.onGroupInfoUpdated(groupInfos)));
        }

        /** members come with their group's info: nothing tells them on their own */
        @Override
        public void setOnGroupMembersUpdateListener(IOnGroupMembersUpdateListener listener) {
        }

        /** this IM has no friends */
        @Override
        public void setOnFriendUpdateListener(IOnFriendUpdateListener listener) {
        }

        /** the user's settings go through HTTP, not the long link */
        @Override
        public void setOnSettingUpdateListener(IOnSettingUpdateListener listener) {
        }

        /** this IM has no channels on the long link */
        @Override
        public void setOnChannelInfoUpdateListener(IOnChannelInfoUpdateListener listener) {
        }

        @Override
        public void setOMTIMSetUserSwitchListener(IOMTIMSetUserSwitchListener listener) {
            // Forwards each userSwitch that ChatManager reports, unchanged.
            chat().addOnReceiveSetUserSwitchListener(userSwitch -> tell(() -> listener.onReceiveSetUserSwitch(userSwitch)));
        }

        @Override
        public void setOMTIMSetInfoUpdateListener(IOMTIMOnReceiveInfoUpdateListener listener) {
            // One adapter forwards each of these callbacks through tell, with its arguments
            // unchanged.
            chat().addOnReceiveInfoUpdateListenerListener(new OnReceiveInfoUpdateListener() {
                @Override
                public void onBannedStatus(String state) {
                    tell(() -> listener.onBannedStatus(state));
                }

                @Override
                public void onReceiveInfoUpdate(int type, String target) {
                    tell(() -> listener.onReceiveInfoUpdate(type, target));
                }

                @Override
                public void onReceiveJoinGroup(String groupId) {
                    tell(() -> listener.onReceiveJoinGroup(groupId));
                }

                @Override
                public void onReceivePullGroupMember(String groupId) {
                    tell(() -> listener.onReceivePullGroupMember(groupId));
                }

                @Override
                public void onReceiveQuitGroup(String groupId) {
                    tell(() -> listener.onReceiveQuitGroup(groupId));
                }

                @Override
                public void onShareMessageSendFailure(int errorCode, String targetId, int type) {
                    tell(() -> listener.onShareMessageSendFailure(errorCode, targetId, type));
                }
            });
        }

        @Override
        public boolean getRequestGroupList(IGroupListCallback callback) {
            // The list arrives later through the callback; onFail is forwarded as onFailure.
            chat().getRequestGroupList(new GroupListCallback() {
                @Override
                public void onSuccess(List<GroupInfo> groups) {
                    tell(() -> callback.onSuccess(groups));
                }

                @Override
                public void onFail(int errorCode) {
                    tell(() -> callback.onFailure(errorCode));
                }
            });
            // Always true: success or failure is known only from the callback.
            return true;
        }

        @Override
        public List<ConversationInfo> getConversationList(int[] types, int[] lines) {
            // Converts the AIDL's int arrays into the lists ChatManager takes, keeping their
            // order; empty arrays give empty lists.
            List<Conversation.ConversationType> typeList = new ArrayList<>();
            for (int type : types) {
                typeList.add(Conversation.ConversationType.type(type));
            }
            List<Integer> lineList = new ArrayList<>();
            for (int line : lines) {
                lineList.add(line);
            }
            return chat().getConversationList(typeList, lineList);
        }

        @Override
        public ConversationInfo getConversation(int type, String target, int line) {
            return chat().getConversation(conversation(type, target, line));
        }

        @Override
        public UnreadCount getUnreadCount(int type, String target, int line) {
            return chat().getUnreadCount(conversation(type, target, line));
        }

        @Override
        public void clearUnreadStatus(int type, String target, int line) {
            chat().clearUnreadStatus(conversation(type, target, line));
        }

        @Override
        public void removeConversation(int type, String target, int line, boolean clearMsg) {
            chat().removeConversation(conversation(type, target, line), clearMsg);
        }

        @Override
        public void setConversationTop(int type, String target, int line, boolean top) {
            chat().setConversationTop(conversation(type, target, line), top);
        }

        @Override
        public void setConversationDraft(int type, String target, int line, String draft) {
            chat().setConversationDraft(conversation(type, target, line), draft);
        }

        @Override
        public void insertSystemGroupToConverationList(int type, String target, int line, long timestamp) {
            // Passes the raw int type, unlike the methods that build a Conversation.
            chat().insertConversationToConverationList(type, target, line, timestamp);
        }

        @Override
        public UserInfo getUserInfo(String userId, String groupId, boolean refresh) {
            return chat().getUserInfo(userId, groupId, refresh);
        }

        /** the stored group, null while it is not known; listener is told what a fetch brings */
        @Override
        public GroupInfo getGroupInfo(String groupId, boolean refresh, IOnGroupInfoUpdateListener listener) {
            GroupInfo group = chat().getGroupInfo(groupId, false);
            // ChatManager returns a NullGroupInfo for a group it does not know. A known group with
            // refresh false is returned without a fetch. An unknown group starts a fetch and
            // returns null.
            boolean unknown = group instanceof NullGroupInfo;
            if (refresh || unknown) {
                chat().getGroupInfoAsync(groupId, true, listener);
            }
            return unknown ? null : group;
        }

        @Override
        public Message getMessage(long messageId) {
            return chat().getMessage(messageId);
        }

        @Override
        public Message getMessageByUidAndConversation(long messageUid, int type, String target) {
            // Matches only on the conversation's type value and target, not its line. A message
            // from another conversation, or a null target, gives null.
            Message message = chat().getMessageByUid(messageUid);
            return message != null && message.conversation.type.getValue() == type && message.conversation.target.equals(target)
                    ? message : null;
        }

        @Override
        public List<Message> getMessages(Conversation conversation, long fromIndex, boolean before, int count, String withUser) {
            // Takes an already built Conversation, unlike the methods that pass type, target and
            // line.
            return chat().getMessages(conversation, fromIndex, before, count, withUser);
        }

        @Override
        public List<Message> getMessagesByUid(Conversation conversation, long fromUid, boolean before, int count, String withUser) {
            return chat().getMessagesByUid(conversation, fromUid, before, count, withUser);
        }

        @Override
        public void getRemoteMessages(Conversation conversation, long beforeUid, int count, IGetRemoteMessageCallback callback) {
            // Remote messages arrive through the callback; onFail is forwarded as onFailure.
            chat().getRemoteMessages(conversation, beforeUid, count, new GetRemoteMessageCallback() {
                @Override
                public void onSuccess(List<Message> messages) {
                    tell(() -> callback.onSuccess(messages));
                }

                @Override
                public void onFail(int errorCode) {
                    tell(() -> callback.onFailure(errorCode));
                }
            });
        }

        @Override
        public Message insertMessage(Message message, boolean notify) {
            return chat().insertMessage(message, notify);
        }

        /** the stored message takes the content (its JSON) and status of the Java API's message */
        @Override
        public boolean updateMessageFromJson(String imMessageJson) {
            // A null parse result, or a message id that is not stored, returns false and changes
            // nothing.
            IMMessage changed = GsonUtil.fromJsonStr(imMessageJson, IMMessage.class);
            Message message = changed == null ? null : chat().getMessage(changed.messageId);
            if (message == null) {
                return false;
            }
            // The content is parsed as the class of the stored content, so the JSON must match
            // that message's type. When it parses to null, the old content stays.
            com.ixriza.im.client.message.MessageContent content = GsonUtilExt.INSTANCE.fromJsonWithEnum(changed.content,
                    message.content.getClass());
            if (content != null) {
                message.content = content;
            }
            // status is an index into MessageStatus.values(), so it must be in range or the lookup
            // throws.
            message.status = com.ixriza.im.client.message.core.MessageStatus.values()[changed.status];
            // The message is stored again through insertMessage, with notify false.
            chat().insertMessage(message, false);
            return true;
        }

        @Override
        public void updateMessageStatusSendFailuer(long messageId, boolean notify) {
            // An unknown message id is ignored.
            Message message = chat().getMessage(messageId);
            if (message != null) {
                chat().updateMessageStatusSendFail(message, notify);
            }
        }

        @Override
        public void setMediaMessagePlayed(long messageId) {
            chat().setMediaMessagePlayed(messageId);
        }

        // Adapts ChatManager's send callback to the AIDL one, renaming onFail to onFailure and
        // onPrepare to onPrepared; send and sendAudio both use it.
        private SendMessageCallback forward(ISendMessageCallback callback) {
            return new SendMessageCallback() {
                @Override
                public void onSuccess(long messageUid, long timestamp) {
                    tell(() -> callback.onSuccess(messageUid, timestamp));
                }

                @Override
                public void onFail(int errorCode) {
                    tell(() -> callback.onFailure(errorCode));
                }

                @Override
                public void onPrepare(long messageId, long savedTime) {
                    tell(() -> callback.onPrepared(messageId, savedTime));
                }
            };
        }

        @Override
        public void send(Message message, ISendMessageCallback callback, int expireDuration) {
            chat().sendMessage(message, expireDuration, forward(callback));
        }

        @Override
        public void sendAudio(Message message, ISendMessageCallback callback, int expireDuration) {
            chat().sendAudioMessage(message, forward(callback));
        }

        @Override
        public void clearDbMessage(String target, long keepMillis) {
            chat().clearDbMessage(target, keepMillis);
        }

        @Override
        public void clearDbGroupMessage(String target, int keepCount) {
            chat().clearDbGroupMessage(target, keepCount);
        }

        @Override
        public boolean deleteMessageWithUserIds(List<String> userIds) {
            // Always true; ChatManager's outcome is not reported.
            chat().deleteMessageWithUserIds(userIds);
            return true;
        }

        @Override
        public boolean gdprDeleteFriend(String userId) {
            // Always true as well.
            chat().gdprDeleteFriend(userId);
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the same stub for every intent.
        return client;
    }
}
