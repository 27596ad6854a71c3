/*
 * Connects one open chat conversation to the chat client and exposes its events to the screen as
 * LiveData. The constructor registers the view model with the chat manager, the receive dispatcher
 * and the auto-play manager, and onCleared removes those registrations. Incoming callbacks are
 * kept only when their message belongs to the conversation in conversationAtomicReference, then
 * wrapped in UiMessage, filled with sender extras by updateExtra and posted. Each stream is
 * created lazily by its accessor, and posts to a stream that does not exist yet are dropped. init
 * or setConversation must run first, because most methods dereference the stored conversation.
 */
package com.ixriza.im.chat.ui.conversation;

import android.text.Editable;
import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import com.ixriza.im.DebugUtil;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.audio.AutoPlayManager;
import com.ixriza.im.chat.cache.UserSettingManager;
import com.ixriza.im.chat.repository.ConversationHandlerDispatcher;
import com.ixriza.im.chat.sensitive.SensitiveManager;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.chat.user.UserInfoConfig;
import com.ixriza.im.client.message.GameExtra;
import com.ixriza.im.client.message.MediaMessageContent;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.MessageContent;
import com.ixriza.im.client.message.RichShareMessageContent;
import com.ixriza.im.client.message.SoundMessageContent;
import com.ixriza.im.client.message.StickerMessageContent;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.ModifyMyInfoEntry;
import com.ixriza.im.client.model.ModifyMyInfoType;
import com.ixriza.im.client.model.NullUserInfo;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.GetRemoteMessageCallback;
import com.ixriza.im.client.remote.OnClearMessageListener;
import com.ixriza.im.client.remote.OnGroupInfoUpdateListener;
import com.ixriza.im.client.remote.OnMessageUpdateListener;
import com.ixriza.im.client.remote.OnRecallMessageListener;
import com.ixriza.im.client.remote.OnReceiveMessageListener;
import com.ixriza.im.client.remote.OnSendMessageListener;
import com.ixriza.im.client.remote.SendMessageCallback;
import com.ixriza.im.entry.IMConversation;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.im.entry.IMMessage;
import com.ixriza.im.game.CallGameProxy;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.voice.msgvoice.MsgVoiceCallback;
import com.ixriza.sdk.voice.msgvoice.IxriZaMsgVoice;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements seven listener interfaces, so the constructor and onCleared must stay paired for each
 * registration.
 */
public class ConversationViewModel extends ViewModel implements OnReceiveMessageListener, OnSendMessageListener,
        OnRecallMessageListener, OnMessageUpdateListener, OnClearMessageListener, AutoPlayManager.IAutoPlayNotifyUiUpdate, OnGroupInfoUpdateListener {

    /**
     * Stream for single messages shown as new: send-prepare and message-update callbacks. It stays
     * null until messageLiveData() is called, and postNewMessage skips posting while it is null.
     */
    public MutableLiveData<UiMessage> messageLiveData;
    /**
     * Stream for changes to messages already on screen: send success or failure, upload progress,
     * recall and auto-play state.
     */
    public MutableLiveData<UiMessage> messageUpdateLiveData;
    /**
     * Stream for batches of received messages from the current conversation, filled by
     * onReceiveMessage through postsNewMessage.
     */
    public MutableLiveData<List<UiMessage>> messagesLiveData;
    /**
     * Clear signal for the current conversation. Each post carries a new Object, so consecutive
     * clears are distinct values.
     */
    public MutableLiveData<Object> clearMessageLiveData;
    /**
     * Signal posted with a null value when one received batch holds 20 or more messages for a
     * group conversation.
     */
    public MutableLiveData<UiMessage> groupMessageFalutLiveData;

    /**
     * Peer user info, filled only for Single conversations by getTargetUserInfo. Its updateDt is
     * the baseline when deciding whether an incoming message extra is newer.
     */
    public UserInfo mTargetInfo;
    /**
     * While true, onReceiveMessage drops whole batches. It is checked both before and after the
     * batch is built.
     */
    public boolean isSwitching = false;
    /**
     * Current conversation. It is empty until init or setConversation runs, and background tasks
     * read it when they run, not when they are posted.
     */
    public AtomicReference<Conversation> conversationAtomicReference = new AtomicReference<>();
    public MutableLiveData<UiMessage> messageRemovedLiveData;
    public boolean isSystemGroup = false;
    /**
     * When true, receiving a message in this conversation also clears its unread status.
     */
    public AtomicBoolean isIMVisible = new AtomicBoolean(false);
    /**
     * Set to true only by init; setConversation leaves it unchanged.
     */
    public boolean isInit;
    public MutableLiveData<List<GroupInfo>> groupInfoUpdateLiveData;
    /**
     * Optional private-chat user. When non-empty, each outgoing message built here gets it as its
     * single toUsers entry, and it is passed as the last argument of local history queries.
     */
    public String channelPrivateChatUser;

    /**
     * Registers this instance with all seven listener sources as soon as it is created, before any
     * conversation is set. Callbacks that arrive before init would dereference an empty
     * conversation reference.
     */
    public ConversationViewModel() {
        ConversationHandlerDispatcher.INSTANCE.addOnReceiveMessageListener(this);
        ChatManager.Instance().addRecallMessageListener(this);
        ChatManager.Instance().addSendMessageListener(this);
        ChatManager.Instance().addOnMessageUpdateListener(this);
        ChatManager.Instance().addClearMessageListener(this);
        AutoPlayManager.getInstance().addNotifyListener(this);
        ChatManager.Instance().addGroupInfoUpdateListener(this);
    }

    /**
     * The conversation is stored before isSystemGroup() runs, because that method reads it from
     * the reference. getTargetUserInfo works on the argument directly.
     */
    public void init(Conversation conversation,String chatUserId) {
        conversationAtomicReference.set(conversation);
        // 先获取用户信息
        getTargetUserInfo(conversation);
        channelPrivateChatUser = chatUserId;
        isSystemGroup = isSystemGroup();
        isInit = true;
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * Returns true when the stored conversation is of type Group, comparing the types by their
     * numeric value. It throws if no conversation has been set.
     */
    public boolean isSystemGroup() {
        return conversationAtomicReference.get().type.getValue() == Conversation.ConversationType.Group.getValue();
    }

    public ConversationInfo getConversationInfo(Conversation conversation) {
        return ChatManager.Instance().getConversation(conversation);
    }

    public void setConversationSwitching(boolean isSwitching) {
        this.isSwitching = isSwitching;
    }

    /**
     * Same steps as init apart from the isInit flag. The conversation must be stored before
     * isSystemGroup() reads it.
     */
    public void setConversation(Conversation conversation, String channelPrivateChatUser) {
        conversationAtomicReference.set(conversation);
        this.channelPrivateChatUser = channelPrivateChatUser;
        isSystemGroup = isSystemGroup();
        getTargetUserInfo(conversation);
    }

    /**
     * Auto-play callback. It forwards the playback state as a message update only when the message
     * belongs to the current conversation.
     */
    public void autoPlayNotifyUI(UiMessage uiMessage) {
        if (uiMessage != null&&uiMessage.message!=null) {
            if(isMessageInCurrentConversation(uiMessage.message))
            postMessageUpdate(uiMessage);
        }
    }

    public void setIMVisible(boolean visible) {
        isIMVisible.set(visible);
    }

    /**
     * Removes the registrations made in the constructor so the singletons no longer hold this view
     * model after it is cleared.
     */
    @Override
    public void onCleared() {
        ConversationHandlerDispatcher.INSTANCE.removeOnReceiveMessageListener(this);
        ChatManager.Instance().removeRecallMessageListener(this);
        ChatManager.Instance().removeSendMessageListener(this);
        ChatManager.Instance().removeOnMessageUpdateListener(this);
        ChatManager.Instance().removeClearMessageListener(this);
        ChatManager.Instance().removeOnMessageUpdateListener(this);
        AutoPlayManager.getInstance().removerNotifyListener(this);
        ChatManager.Instance().removeGroupInfoUpdateListener(this);
    }

    /**
     * lastMessage is null when the batch held only outgoing messages, so only the unread clearing
     * can happen then.
     */
    private void handCurrentConversation(Message lastMessage) {
        if (lastMessage != null) {
            updateUserInfoExtraWithUidTodb(lastMessage);
        }
        // 界面可见时清除当前会话的未读状态
        if (isIMVisible.get()) {
            ChatManager.Instance().clearUnreadStatus(conversationAtomicReference.get());
        }
    }

    /**
     * Uses Conversation.equals against the current conversation. A message with a null
     * conversation would throw here.
     */
    private boolean isMessageInCurrentConversation(Message message) {
        return message.conversation.equals(conversationAtomicReference.get());
    }

    /**
     * Builds the status payload for the game proxy. The message is serialized with Gson into a
     * string under the key "message", so the JSON holds an embedded JSON string. The conversation
     * type value is raised by one, for example 0 becomes 1. If put fails, an empty object is
     * returned.
     */
    private JSONObject parseMessage2JSONObject(Message message) {
        JSONObject jsonObject = new JSONObject();
        IMMessage imMessage = message.toIMMessage();
        IMConversation advertiserConversation = new IMConversation(message.conversation.type.getValue() + 1,
                message.conversation.target);
        imMessage.setConversation(advertiserConversation);
        try {
            jsonObject.put("message", GsonUtil.toJsonStr(imMessage));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Hands the value to the UI thread through UIUtils.postTaskSafely, then uses setValue there. A
     * null message, a null content message or a not-yet-created stream is dropped silently.
     */
    private void postNewMessage(UiMessage message) {
        if (message != null) {
            if (message.message != null && messageLiveData != null) {
                UIUtils.postTaskSafely(() -> messageLiveData.setValue(message));
            }
        }
    }

    /**
     * 消息更新
     *
     * @param message
     */
    public void postMessageUpdate(UiMessage message) {
        // Dropped silently when the update stream was never requested or the message carries no
        // Message.
        if (message != null) {
            if (message.message != null && messageUpdateLiveData != null) {
                UIUtils.postTaskSafely(() -> messageUpdateLiveData.setValue(message));
            }
        }
    }

    /**
     * 新消息列表
     *
     * @param messages
     */
    private void postsNewMessage(List<UiMessage> messages) {
        // An empty list is never posted, so observers do not receive empty batches from received
        // messages.
        if(messages!=null&&!messages.isEmpty()) {
            if (messagesLiveData != null) {
                UIUtils.postTaskSafely(() -> messagesLiveData.setValue(messages));
            }
        }
    }

    public Conversation getConversation() {
        return conversationAtomicReference.get();
    }

    public String getChannelPrivateChatUser() {
        return channelPrivateChatUser;
    }

    public boolean getSystemGroup() {
        return isSystemGroup;
    }

    /**
     * Lazy creation without locking. The view should call these accessors on the main thread
     * before events arrive, or earlier events are lost.
     */
    public MutableLiveData<UiMessage> messageLiveData() {
        if (messageLiveData == null) {
            messageLiveData = new MutableLiveData<>();
        }
        return messageLiveData;
    }

    public MutableLiveData<UiMessage> messageRemovedLiveData() {
        if (messageRemovedLiveData == null) {
            messageRemovedLiveData = new MutableLiveData<>();
        }
        return messageRemovedLiveData;
    }

    public MutableLiveData<List<GroupInfo>> groupInfoUpdateLiveData() {
        if (groupInfoUpdateLiveData == null) {
            groupInfoUpdateLiveData = new MutableLiveData<>();
        }
        return groupInfoUpdateLiveData;
    }

    public MutableLiveData<UiMessage> messageUpdateLiveData() {
        if (messageUpdateLiveData == null) {
            messageUpdateLiveData = new MutableLiveData<>();
        }
        return messageUpdateLiveData;
    }

    public MutableLiveData<List<UiMessage>> messagesLiveData() {
        if (messagesLiveData == null) {
            messagesLiveData = new MutableLiveData<>();
        }
        return messagesLiveData;
    }

    public MutableLiveData<Object> clearMessageLiveData() {
        if (clearMessageLiveData == null) {
            clearMessageLiveData = new MutableLiveData<>();
        }
        return clearMessageLiveData;
    }

    public MutableLiveData<UiMessage> groupMessageFalutLiveData() {
        if (groupMessageFalutLiveData == null) {
            groupMessageFalutLiveData = new MutableLiveData<>();
        }
        return groupMessageFalutLiveData;
    }

    /**
     * Hands an uploaded voice message to the chat manager's audio send path with the caller's
     * callback.
     */
    private void sendAudioMessage(Message messageAudio, SendMessageCallback sendMessageCallback) {
        ChatManager.Instance().sendAudioMessage(messageAudio, sendMessageCallback);
    }

    /**
     * First page: both anchors are 0 and the page size is 15. In the group loader a zero uid
     * anchor means local messages are not checked against an anchor.
     */
    public MutableLiveData<List<UiMessage>> getMessages() {
        return loadOldMessages(0L,0L,15);
    }

    /**
     * 群消息附带业务类型和服务器id
     *
     */
    private void sendExtra(Message message) {
        // Runs only for group conversations. getGroupInfo is expected to return non-null, since
        // its result is dereferenced. bizType stays empty when the group has no text/voice level
        // extra.
        if (message.conversation.type == Conversation.ConversationType.Group) {
            GroupInfo groupInfo = ChatManager.Instance().getGroupInfo(message.conversation.target, false);
            String bizType = "";
            if (groupInfo.groupTextVoiceLevelExtra != null) {
                bizType = groupInfo.groupTextVoiceLevelExtra.bizType;
            }
            if (message.messageExtra == null) {
                message.messageExtra = new GameExtra();
            }

            // Both values are written into messageExtra and then serialized into content.extra, so
            // the server receives them inside the content. If serialization throws, content.extra
            // keeps its previous value.
            message.messageExtra.bizType = bizType;
            message.messageExtra.serverId = IMParameter.getInstance().getServerid();
            try {
                message.content.extra = ChatManager.Instance().getGson().toJson(message.messageExtra);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes only messages sent by the logged-in user. Their extra is replaced with the user's
     * current gameExtra, with the original contentName kept and the three VIP switches written as
     * 1 or 0. The single-chat branch reads UserInfoConfig, and the group branch reads the user's
     * info within the group. setSenderName runs for every message, sent or not.
     */
    final void updateExtra(UiMessage uiMessage) {
        Message message = uiMessage.message;
        if (message.direction == MessageDirection.Send
                && TextUtils.equals(message.sender, ChatManager.Instance().getUserId())) {
            // The filtered text is computed only when sensContent is empty, so a value already set
            // by sendTextMsg is kept.
            if (message.content instanceof TextMessageContent && TextUtils.isEmpty(message.sensContent)) {
                message.sensContent = SensitiveManager.getInstance().replaceSensitiveWord(
                        ((TextMessageContent) message.content).getContent());
            }
            if (message.conversation.type == Conversation.ConversationType.Single) {
                // contentName is read before messageExtra is reassigned below; otherwise it would
                // be lost.
                String contentName = message.messageExtra != null ? message.messageExtra.contentName : "";
                UserInfo userInfo = UserInfoConfig.getInstance().getUserInfo();
                if (userInfo != null) {
                    message.content.extra = userInfo.extra;
                    // messageExtra now refers to the same object as userInfo.gameExtra, so the
                    // following writes also change that user object.
                    message.messageExtra = userInfo.gameExtra;
                    if (message.messageExtra != null) {
                        message.messageExtra.contentName = contentName;
                        message.messageExtra.switchVipNumber = UserSettingManager.getInstance().isVipNumber() ? 1 : 0;
                        message.messageExtra.switchVipChatThemeId = UserSettingManager.getInstance().isVipChat() ? 1 : 0;
                        message.messageExtra.switchVipAvatarThemeId = UserSettingManager.getInstance().isVipPortratiBox() ? 1 : 0;
                    }
                }
            } else if (message.conversation.type == Conversation.ConversationType.Group) {
                // Same rule as the single-chat branch, but the user info is looked up for the
                // current user inside the group identified by the conversation target.
                String contentName = message.messageExtra != null ? message.messageExtra.contentName : "";
                String userId = ChatManager.Instance().getUserId();
                UserInfo userInfo = ChatManager.Instance().getUserInfo(userId, message.conversation.target, false);
                if (userInfo != null) {
                    message.content.extra = userInfo.extra;
                    message.messageExtra = userInfo.gameExtra;
                    if (message.messageExtra != null) {
                        message.messageExtra.contentName = contentName;
                        message.messageExtra.switchVipNumber = UserSettingManager.getInstance().isVipNumber() ? 1 : 0;
                        message.messageExtra.switchVipChatThemeId = UserSettingManager.getInstance().isVipChat() ? 1
                                : 0;
                        message.messageExtra.switchVipAvatarThemeId = UserSettingManager.getInstance().isVipPortratiBox()
                                ? 1
                                : 0;
                    }
                }
            }
        }

        setSenderName(uiMessage);
    }

    /**
     * Single chats take the name from the extra, and fall back to the local display name or an
     * empty string. Group messages sent by the user get the sender's gameExtra and VIP switches.
     * Received group messages are left unchanged here.
     */
    private void setSenderName(UiMessage uiMessage) {
        Message message = uiMessage.message;
        if (message.conversation.type == Conversation.ConversationType.Single) {
            String name = message.messageExtra != null ? message.messageExtra.name : null;
            uiMessage.name = TextUtils.isEmpty(name) ? getUserInfoDisplayName(uiMessage.message.sender) : name;
        } else if (message.conversation.type == Conversation.ConversationType.Group
                && message.direction == MessageDirection.Send) {
            UserInfo userInfo = ChatManager.Instance().getUserInfo(uiMessage.message.sender, false);
            if (userInfo != null && userInfo.gameExtra != null) {
                uiMessage.message.messageExtra = userInfo.gameExtra;
                uiMessage.message.messageExtra.switchVipNumber = UserSettingManager.getInstance().isVipNumber() ? 1
                        : 0;
                uiMessage.message.messageExtra.switchVipChatThemeId = UserSettingManager.getInstance().isVipChat() ? 1
                        : 0;
                uiMessage.message.messageExtra.switchVipAvatarThemeId = UserSettingManager.getInstance()
                        .isVipPortratiBox() ? 1 : 0;
            }
        }
    }

    /**
     * 拉取数据接口
     *
     * @param messageId
     * @param messageUid
     * @param count
     * @return
     */
    public MutableLiveData<List<UiMessage>> loadOldMessages(long messageId, long messageUid, int count) {
        // Groups go through the gap-aware loader. Other types read local history first and use the
        // server only when nothing is stored locally.
        if (conversationAtomicReference.get().type == Conversation.ConversationType.Group) {
            return loadOldMessagesGroup(messageId, messageUid, count);
        } else {
            MutableLiveData<List<UiMessage>> result = new MutableLiveData<>();
            // Runs on the chat manager's old-message handler. postValue delivers the result to
            // observers on the main thread.
            ChatManager.Instance().getOldMessageWorkHandler().post(() -> {
                // Local query anchored at messageId. The uid anchor is used only for the remote
                // fallback below.
                List<Message> messageList = ChatManager.Instance().getMessages(conversationAtomicReference.get(),
                        messageId, true, count, channelPrivateChatUser);
                if (messageList != null && !messageList.isEmpty()) {
                    List<UiMessage> uiMessages = new ArrayList<>();
                    for (Message msg : messageList) {
                        UiMessage uiMessage = new UiMessage(msg);
                        updateExtra(uiMessage);
                        uiMessages.add(uiMessage);
                    }
                    if (!uiMessages.isEmpty()) {
                        result.postValue(uiMessages);
                        return;
                    }
                }
                // Reached only when the local query returned nothing. The remote fetch is anchored
                // at messageUid.
                ChatManager.Instance().getRemoteMessages(conversationAtomicReference.get(), messageUid, count,
                        new GetRemoteMessageCallback() {
                            @Override
                            public void onSuccess(List<Message> messages) {
                                if (messages != null && !messages.isEmpty()) {
                                    List<UiMessage> uiMessages = new ArrayList<>();
                                    for (Message msg : messages) {
                                        UiMessage uiMessage = new UiMessage(msg);
                                        updateExtra(uiMessage);
                                        uiMessages.add(uiMessage);
                                    }
                                    result.postValue(uiMessages);
                                } else {
                                    // Empty and failed fetches still post an empty list, so the
                                    // caller's observer always receives exactly one value.
                                    result.postValue(new ArrayList<>());
                                }
                            }

                            @Override
                            public void onFail(int errorCode) {
                                result.postValue(new ArrayList<>());
                            }
                        });
            });

            return result;
        }
    }

    /**
     * Loads a local page for a group and checks that message uids are consecutive. Messages before
     * the first break in the sequence are dropped and fetched from the server instead. The local
     * list is assumed to run oldest to newest, which is why it is walked from the end.
     */
    public MutableLiveData<List<UiMessage>> loadOldMessagesGroup(long fromMessageId, long fromMessageUid,
            int count) {
        MutableLiveData<List<UiMessage>> result = new MutableLiveData<>();
        ChatManager.Instance().getOldMessageWorkHandler().post(() -> {
            long startMessageUid = fromMessageUid;

            // Logs the starting anchors; the message text reads "gap start".
            IMLogUtil.xlogD("断层开始" + fromMessageId + "--" + startMessageUid);
            List<Message> messageList = ChatManager.Instance().getMessages(conversationAtomicReference.get(),
                    fromMessageId, true, count, channelPrivateChatUser);
            List<UiMessage> uiMessages = new ArrayList<>();
            boolean hasGap = false;

            if (messageList != null && !messageList.isEmpty()) {
                Message currentMsg;
                Message preMsg = null;
                // With two or more local messages, continuity is checked between neighbours. A
                // single message is handled in the else branch.
                if (messageList.size() > 1) {
                    // Walks from newest to oldest and inserts at index 0, so uiMessages keeps the
                    // local order.
                    for (int i = messageList.size() - 1; i >= 0; i--) {
                        currentMsg = messageList.get(i);
                        // Sending and failed messages are always kept. They do not become preMsg,
                        // so the uid check skips over them.
                        if (currentMsg.status == MessageStatus.Send_Failure || currentMsg.status == MessageStatus.Sending) {
                            UiMessage uiMessage = new UiMessage(currentMsg);
                            updateExtra(uiMessage);
                            uiMessages.add(0, uiMessage);
                        } else {
                            if (preMsg != null) {
                                // Example: preMsg uid 105 and current 104 give 1, so 104 is kept.
                                // A current uid of 101 gives 4, which marks a gap and stops the
                                // loop without keeping 101. A difference of 0 or less is kept.
                                long messageUidDiff = (preMsg.messageUid - currentMsg.messageUid);
                                if (messageUidDiff == 1) {
                                    UiMessage uiMessage = new UiMessage(currentMsg);
                                    updateExtra(uiMessage);
                                    uiMessages.add(0, uiMessage);
                                } else if (messageUidDiff > 1) {
                                    hasGap = true;
                                } else {
                                    UiMessage uiMessage = new UiMessage(currentMsg);
                                    updateExtra(uiMessage);
                                    uiMessages.add(0, uiMessage);
                                }
                            } else {
                                // The newest confirmed message is compared with the anchor uid,
                                // for example anchor 200 and message 199 give 1 and it is kept. An
                                // anchor of 0 accepts the message with no check.
                                if (startMessageUid != 0) {
                                    long messageUidDiff = (startMessageUid - currentMsg.messageUid);
                                    if (messageUidDiff == 1) {
                                        UiMessage uiMessage = new UiMessage(currentMsg);
                                        updateExtra(uiMessage);
                                        uiMessages.add(0, uiMessage);
                                    } else if (messageUidDiff > 1) {
                                        hasGap = true;
                                    } else {
                                        UiMessage uiMessage = new UiMessage(currentMsg);
                                        updateExtra(uiMessage);
                                        uiMessages.add(0, uiMessage);
                                    }
                                } else {
                                    UiMessage uiMessage = new UiMessage(currentMsg);
                                    updateExtra(uiMessage);
                                    uiMessages.add(0, uiMessage);
                                }
                            }
                            preMsg = currentMsg;
                        }
                        // Stops at the first gap, so everything older than it comes from the
                        // remote fetch.
                        if (hasGap) {
                            break;
                        }
                    }
                } else {
                    // One local message: it is kept unless it is more than one uid older than a
                    // non-zero anchor.
                    currentMsg = messageList.get(0);
                    if (startMessageUid == 0) {
                        startMessageUid = currentMsg.messageUid;
                        UiMessage uiMessage = new UiMessage(currentMsg);
                        updateExtra(uiMessage);
                        uiMessages.add(0, uiMessage);
                    } else {
                        // A difference greater than 1 leaves the message out. A difference below 1
                        // keeps it, as do equal or newer uids.
                        long messageUidDiff = (startMessageUid - currentMsg.messageUid);
                        if (messageUidDiff == 1) {
                            UiMessage uiMessage = new UiMessage(currentMsg);
                            updateExtra(uiMessage);
                            uiMessages.add(0, uiMessage);
                            startMessageUid = currentMsg.messageUid;
                        } else if (messageUidDiff < 1) {
                            UiMessage uiMessage = new UiMessage(currentMsg);
                            updateExtra(uiMessage);
                            uiMessages.add(0, uiMessage);
                        }
                    }
                    // 只有一条本地消息时总是补拉远端消息
                    hasGap = true;
                }
                // On a gap, the remote anchor becomes the uid of the oldest kept message, which
                // sits at index 0. With nothing kept, the original fromMessageUid stays.
                if (hasGap) {
                    if (!uiMessages.isEmpty()) {
                        startMessageUid = uiMessages.get(0).message.messageUid;
                    }
                } else if (!uiMessages.isEmpty()) {
                    // No gap and something kept: the local page is posted and the server is not
                    // asked.
                    result.postValue(uiMessages);
                    return;
                }
            }
            // Requests only the missing part of the page. For example, count 15 with 6 kept asks
            // for 9. With no local messages, the whole count is requested from the original
            // anchor.
            int diffCount = count - uiMessages.size();
            // Logs the remote anchor and count; the message text reads "gap occurred".
            IMLogUtil.xlogD("发生断层 id：" + startMessageUid + " 数量:" + diffCount);
            ChatManager.Instance().getRemoteMessages(conversationAtomicReference.get(), startMessageUid, diffCount,
                    new GetRemoteMessageCallback() {
                        @Override
                        public void onSuccess(List<Message> messageList) {
                            IMLogUtil.xlogD("获取断层消息成功：" + (messageList == null ? 0 : messageList.size()));
                            if (messageList != null && !messageList.isEmpty()) {
                                Message currentMsg;
                                // Prepends remote messages from last to first, so they come before
                                // the kept local ones in the same order the server returned them.
                                for (int i = messageList.size() - 1; i >= 0; i--) {
                                    currentMsg = messageList.get(i);
                                    UiMessage uiMessage = new UiMessage(currentMsg);
                                    updateExtra(uiMessage);
                                    uiMessages.add(0, uiMessage);
                                }
                            }
                            result.postValue(uiMessages);
                        }

                        @Override
                        public void onFail(int errorCode) {
                            IMLogUtil.xlogD("获取断层消息失败");
                            // On failure the local part is still posted, possibly empty, so the
                            // observer always receives a result.
                            result.postValue(uiMessages);
                        }
                    });
        });

        return result;
    }

    /**
     * 设置草稿
     * <p>
     * 草稿设置为null,相当于清空草稿
     *
     * @param conversation
     */
    public void saveDraft(Conversation conversation, Editable editable) {
        // The draft is written on the work handler. A null editable stores a null draft, which
        // clears it. Any exception during conversion or saving is printed and dropped.
        ChatManager.Instance().getWorkHandler().post(() -> {
            try {
                String draft = editable != null ? Draft.toDraftJson(editable) : null;
                ChatManager.Instance().setConversationDraft(conversation, draft);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Notifies the removed stream with setValue, so this must be called on the main thread. The
     * stream is skipped if it was never requested.
     */
    public void deleteMessage(Message message) {
        if (messageRemovedLiveData != null) {
            messageRemovedLiveData.setValue(new UiMessage(message));
        }
        ChatManager.Instance().deleteMessage(message);
    }

    /**
     * The original message is deleted first and its content is sent as a new message in the
     * current conversation. Sound content is uploaded again.
     */
    public void resendMessage(Message message, SendMessageCallback sendMessageCallback) {
        deleteMessage(message);
        if (message.content instanceof SoundMessageContent) {
            reSendAudioFile((SoundMessageContent) message.content, sendMessageCallback);
        } else {
            sendMessage(message.content, sendMessageCallback);
        }
    }

    /**
     * Playback is ignored while the message is still sending or when its content is not media.
     */
    public void clickPlayAudio(UiMessage uiMessage) {
        Message message = uiMessage.message;
        MessageContent messageContent = message.content;
        if (message.status != MessageStatus.Sending && messageContent instanceof MediaMessageContent) {
            AutoPlayManager.getInstance().clickPlayMessage(uiMessage);
        }
    }

    /**
     * Returns without calling the callback when there is no content or no local file path. The
     * message is inserted as Sending before the upload, so it is stored while the upload runs.
     */
    public void reSendAudioFile(SoundMessageContent messageContent, SendMessageCallback sendMessageCallback) {
        if (messageContent == null) {
            return;
        }
        String localRecIdentifier = messageContent.localPath;
        if (TextUtils.isEmpty(localRecIdentifier)) {
            return;
        }
        Message messageAudio = new Message();
        messageAudio.conversation = conversationAtomicReference.get();
        messageAudio.content = messageContent;
        messageAudio.sender = ChatManager.Instance().getUserId();
        messageAudio.status = MessageStatus.Sending;
        messageAudio.serverTime = System.currentTimeMillis();
        messageAudio.direction = MessageDirection.Send;
        messageAudio = ChatManager.Instance().insertMessage(messageAudio, true);
        Message finalMessageAudio = messageAudio;
        MsgVoiceCallback.OnCompleteListener listener = new MsgVoiceCallback.OnCompleteListener() {
            @Override
            public void onComplete(boolean successful, String localRecIdentifier, String remoteRecIdentifier) {
                // A successful upload must also return a non-empty remote id. Otherwise the stored
                // message is marked as failed.
                if (successful && !TextUtils.isEmpty(remoteRecIdentifier)) {
                    messageContent.remoteUrl = remoteRecIdentifier;
                    sendAudioMessage(finalMessageAudio, sendMessageCallback);
                } else {
                    ChatManager.Instance().updateMessageStatusSendFail(finalMessageAudio, true);
                }
            }
        };
        IxriZaMsgVoice.upload(localRecIdentifier, listener);
    }

    /**
     * Same flow as reSendAudioFile, but the local file id is passed in and the content is not
     * checked for null.
     */
    public void sendAudioFile(SoundMessageContent soundMessageContent, String localRecIdentifier,
            SendMessageCallback sendMessageCallback) {
        Message messageAudio = new Message();
        messageAudio.conversation = conversationAtomicReference.get();
        messageAudio.content = soundMessageContent;
        messageAudio.sender = ChatManager.Instance().getUserId();
        messageAudio.status = MessageStatus.Sending;
        messageAudio.serverTime = System.currentTimeMillis();
        messageAudio.direction = MessageDirection.Send;
        Message finalMessageAudio = ChatManager.Instance().insertMessage(messageAudio, true);
        IxriZaMsgVoice.upload(localRecIdentifier, new MsgVoiceCallback.OnCompleteListener() {
            @Override
            public void onComplete(boolean successful, String localIdentifier, String remoteRecIdentifier) {
                if (successful && !TextUtils.isEmpty(remoteRecIdentifier)) {
                    soundMessageContent.remoteUrl = remoteRecIdentifier;
                    sendAudioMessage(finalMessageAudio, sendMessageCallback);
                } else {
                    ChatManager.Instance().updateMessageStatusSendFail(finalMessageAudio, true);
                }
            }
        });
    }

    /**
     * Fire-and-forget send: the callback does nothing, so results reach the screen only through
     * the send listener methods below.
     */
    public void sendMessage(Message message) {
        message.sender = ChatManager.Instance().getUserId();
        sendExtra(message);
        ChatManager.Instance().sendMessage(message, new SendMessageCallback() {
            @Override
            public void onSuccess(long messageUid, long timestamp) {

            }

            @Override
            public void onPrepare(long savedTime, long timestamp) {

            }

            @Override
            public void onFail(int errorCode) {

            }
        });
    }

    /**
     * Builds a message for the current conversation, addressed to the private-chat user when one
     * is set.
     */
    public void sendMessage(MessageContent content) {
        Message message = new Message();
        message.conversation = conversationAtomicReference.get();
        message.content = content;
        if(!TextUtils.isEmpty(channelPrivateChatUser)) {
            message.toUsers = new String[] {channelPrivateChatUser};
        }
        sendMessage(message);
    }

    /**
     * Sets the sender and group extras before handing the message to the chat manager with the
     * caller's callback.
     */
    public void sendMessage(Message message, SendMessageCallback sendMessageCallback) {
        message.sender = ChatManager.Instance().getUserId();
        sendExtra(message);
        ChatManager.Instance().sendMessage(message, sendMessageCallback);
    }

    public void sendMessage(MessageContent content, SendMessageCallback sendMessageCallback) {
        Message message = new Message();
        message.conversation = conversationAtomicReference.get();
        message.content = content;
        if(!TextUtils.isEmpty(channelPrivateChatUser)) {
            message.toUsers = new String[] {channelPrivateChatUser};
        }
        sendMessage(message, sendMessageCallback);
    }

    public void sendStickerMsg(String path, String remoteUrl, String text, int stickerType) {
        MediaMessageContent mediaMessageContent = new StickerMessageContent(path, text, stickerType);
        mediaMessageContent.remoteUrl = remoteUrl;
        sendMessage(mediaMessageContent);
    }

    /**
     * Storing sensContent here means updateExtra keeps it instead of running the sensitive-word
     * filter again. The draft is cleared on the work handler after the send is queued.
     */
    public void sendTextMsg(TextMessageContent txtTest, SendMessageCallback sendMessageCallback, String sensContent) {
        Message message = new Message();
        message.conversation = conversationAtomicReference.get();
        message.content = txtTest;
        if(!TextUtils.isEmpty(channelPrivateChatUser)) {
            message.toUsers = new String[] {channelPrivateChatUser};
        }
        message.sensContent = sensContent;
        sendMessage(message, sendMessageCallback);
        ChatManager.Instance().getWorkHandler().post(
                () -> ChatManager.Instance().setConversationDraft(conversationAtomicReference.get(), null));
    }

    public void sendTextMsg(RichShareMessageContent txtTest, SendMessageCallback sendMessageCallback) {
        Message message = new Message();
        message.conversation = conversationAtomicReference.get();
        message.content = txtTest;
        if(!TextUtils.isEmpty(channelPrivateChatUser)) {
            message.toUsers = new String[] {channelPrivateChatUser};
        }
        sendMessage(message, sendMessageCallback);
        // Unlike the text variant, the draft is cleared on the calling thread.
        ChatManager.Instance().setConversationDraft(conversationAtomicReference.get(), null);
    }

    /**
     * Posted to the work handler, unlike the direct call in handCurrentConversation.
     */
    public void clearUnreadStatus(Conversation conversation) {
        ChatManager.Instance().getWorkHandler().post(() -> {
            ChatManager.Instance().clearUnreadStatus(conversation);
        });
    }

    /**
     * Only Single conversations refresh mTargetInfo. For other types it keeps whatever value it
     * had before.
     */
    public void getTargetUserInfo(Conversation conversation) {
        Conversation.ConversationType conversationType = conversation.type;
        if (conversationType == Conversation.ConversationType.Single) {
            mTargetInfo = ChatManager.Instance().getUserInfo(conversation.target, false);
        }
    }

    /**
     * Returns an empty string, never null, when the user or the name is missing.
     */
    public String getUserInfoDisplayName(String userId) {
        UserInfo userInfo = ChatManager.Instance().getUserInfo(userId, false);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.name)) {
            return userInfo.name;
        }
        return "";
    }

    /**
     * Looks up the user by userId and returns the name, or an empty string when there is none.
     */
    public String getGroupMemberDisplayName(String groupId, String userId) {
        UserInfo userInfo = ChatManager.Instance().getUserInfo(userId, false);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.name)) {
            return userInfo.name;
        }
        return "";
    }

    /**
     * Runs 500 ms later on the work handler, clearing unread status without notifying and then
     * removing the conversation. The conversation is read when the task runs, so a conversation
     * set during the delay is the one affected.
     */
    public void removeConversationInfo() {
        ChatManager.Instance().getWorkHandler().postDelayed(() -> {
            // 清空未读数
            ChatManager.Instance().clearUnreadStatusNoNotify(conversationAtomicReference.get(), true);
            // 从会话列表中删除
            ChatManager.Instance().removeConversation(conversationAtomicReference.get(), true);
        }, 500);
    }

    /**
     * 用收到消息中较新的用户名称和extra更新本地库中的对方用户信息
     * 
     * @param message
     */
    private void updateUserInfoExtraWithUidTodb(Message message) {
        // Updates the stored peer only for received single-chat messages from the current target.
        // The extra must be strictly newer than the stored updateDt, which counts as 0 for
        // NullUserInfo or a null target. Example: updateTime 1700 against 1500 writes the content
        // extra and the extra's name. Any exception is printed and ignored.
        try {
            if (message.conversation.type == Conversation.ConversationType.Single) {
                if (message.direction == MessageDirection.Receive) {
                    if (TextUtils.equals(message.conversation.target, conversationAtomicReference.get().target)) {
                        GameExtra extra = message.messageExtra;
                        long extraTime = extra != null ? extra.updateTime : 0;
                        long userUpdateDt = 0;
                        if (mTargetInfo != null && mTargetInfo instanceof NullUserInfo == false) {
                            userUpdateDt = mTargetInfo.updateDt;
                        }
                        if (extra != null && extraTime > userUpdateDt) {
                            ModifyMyInfoEntry entryExtra = new ModifyMyInfoEntry(ModifyMyInfoType.Modify_Extra,
                                    message.content.extra);
                            List<ModifyMyInfoEntry> infoEntries = new ArrayList<>();
                            infoEntries.add(entryExtra);
                            ModifyMyInfoEntry entrydisplayName = new ModifyMyInfoEntry(ModifyMyInfoType.Modify_DisplayName,
                                    extra.name);
                            infoEntries.add(entrydisplayName);
                            ChatManager.Instance().updateUserInfoTodb(infoEntries,
                                    conversationAtomicReference.get().target);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The game proxy is told about every send-status change, including messages in other
     * conversations. The screen update happens only for the current conversation.
     */
    @Override
    public void onSendSuccess(Message message) {
        CallGameProxy.getInstance().onSendMessageStatusChanged(parseMessage2JSONObject(message));
        if (isMessageInCurrentConversation(message)) {
            UiMessage uiMessage = new UiMessage(message);
            updateExtra(uiMessage);
            postMessageUpdate(uiMessage);
        }
    }

    @Override
    public void onSendFail(Message message, int errorCode) {
        CallGameProxy.getInstance().onSendMessageStatusChanged(parseMessage2JSONObject(message));
        if (isMessageInCurrentConversation(message)) {
            UiMessage uiMessage = new UiMessage(message);
            updateExtra(uiMessage);
            postMessageUpdate(uiMessage);
        }
    }

    /**
     * Send-prepare goes to the new-message stream, because this is the first time the message
     * appears.
     */
    @Override
    public void onSendPrepare(Message message, long timeStamp) {
        CallGameProxy.getInstance().onSendMessageStatusChanged(parseMessage2JSONObject(message));
        if (isMessageInCurrentConversation(message)) {
            UiMessage uiMessage = new UiMessage(message);
            updateExtra(uiMessage);
            postNewMessage(uiMessage);
        }
    }

    @Override
    public void onMediaUpload(Message message, String remoteUrl) {

    }

    /**
     * Percentage with multiplication before division, for example 512 of 2048 gives 25. The extra
     * is not refreshed here.
     */
    @Override
    public void onProgress(Message message, long uploaded, long total) {
        if (isMessageInCurrentConversation(message)) {
            UiMessage uiMessage = new UiMessage(message);
            uiMessage.progress = (int) (uploaded * 100 / total);
            postMessageUpdate(uiMessage);
        }
    }

    @Override
    public void onRecallMessage(Message message) {
        if (message != null && isMessageInCurrentConversation(message)) {
            UiMessage uiMessage = new UiMessage(message);
            updateExtra(uiMessage);
            postMessageUpdate(uiMessage);
        }
    }

    /**
     * Uses postValue, so this callback may arrive on any thread. A clear for another conversation
     * is ignored.
     */
    @Override
    public void onClearMessage(Conversation conversation) {
        if (clearMessageLiveData != null && conversation != null
                && conversation.equals(conversationAtomicReference.get())) {
            clearMessageLiveData.postValue(new Object());
        }
    }

    /**
     * Updates are delivered on messageLiveData, the same stream as prepared messages, not on
     * messageUpdateLiveData.
     */
    @Override
    public void onMessageUpdate(Message message) {
        if (isMessageInCurrentConversation(message)) {
            UiMessage uiMessage = new UiMessage(message);
            updateExtra(uiMessage);
            postNewMessage(uiMessage);
        }
    }

    /**
     * Nothing happens unless the batch stream has been requested. Messages from other
     * conversations are filtered out. lastMsg ends as the last received message of this
     * conversation in the batch.
     */
    @Override
    public void onReceiveMessage(List<Message> list, boolean hasMore) {

        if (isSwitching) {
            return;
        }
        if (messagesLiveData != null&&list!=null&&list.size()>0) {
            boolean isCurrentSession=false;
            Message lastMsg=null;
            List<UiMessage> uiMessages = new ArrayList<>();
            for (Message message : list) {
                if (isMessageInCurrentConversation(message)) {
                    isCurrentSession=true;
                    UiMessage uiMessage = new UiMessage(message);
                    updateExtra(uiMessage);
                    uiMessages.add(uiMessage);
                    // 收到的语音消息按设置加入自动播放
                    if (uiMessage.message.direction == MessageDirection.Receive) {
                        // Received voice messages are queued for auto-play only when the user
                        // setting is on.
                        if (UserSettingManager.getInstance().isAutoPlayAudio() && uiMessage.message.content instanceof SoundMessageContent) {
                            AutoPlayManager.getInstance().addPlay(uiMessage);
                        }
                        lastMsg=message;
                    }
                }
            }
            IMLogUtil.xlogD("当前会话"+conversationAtomicReference.get().target+"，接收新消息的size="+uiMessages.size());
            // Example: a group batch with 25 messages for this conversation triggers the signal.
            // 19 messages do not. The batch is still posted below.
            if(conversationAtomicReference.get().type==Conversation.ConversationType.Group&&uiMessages.size() >= 20 && groupMessageFalutLiveData != null) {
                UIUtils.postTaskSafely(() -> groupMessageFalutLiveData.setValue(null));
                IMLogUtil.xlogD("groupMessageFalutLiveData"+ DebugUtil.INSTANCE.stackTrace(this,3));
            }
            // Checked again because switching may have started while the batch was being built.
            if (isSwitching) {
                return;
            }
            postsNewMessage(uiMessages);
            IMLogUtil.xlogD("postsNewMessage"+ DebugUtil.INSTANCE.stackTrace(this,3));
            // Unread clearing and peer info updates run only when at least one message belonged to
            // this conversation.
            if(isCurrentSession) {
                handCurrentConversation(lastMsg);
                IMLogUtil.xlogD("handCurrentConversation"+ DebugUtil.INSTANCE.stackTrace(this,3));
            }
        }
    }

    /**
     * Uses setValue, so group info updates must be delivered on the main thread. They are dropped
     * if the stream was never requested.
     */
    @Override
    public void onGroupInfoUpdate(List<GroupInfo> groupInfos) {
        if (groupInfoUpdateLiveData != null) {
            groupInfoUpdateLiveData.setValue(groupInfos);
        }
    }

}
