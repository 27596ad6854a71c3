/*
 * Runs the user's session: a per-user ChatStore plus one long link, opened and signed in on the
 * work thread and reopened 3000 ms after a loss or a failed open. connect swaps the store when the
 * user changes, loads the stored conversation list, then opens the link. Every call after login
 * goes through request, which answers -1 at once when the link is absent or not signed in. Pushed
 * and fetched messages are decoded through the contentTypes registry, stored only when their uid
 * is new, and then passed to the conversation dispatcher and the listeners. Sends are stored
 * first, then sent, then saved again with the answer; reads go straight to the store and give
 * empty or placeholder results before connect.
 */
package com.ixriza.im.client.remote;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.ixriza.im.chat.repository.ConversationHandlerDispatcher;
import com.ixriza.im.chat.repository.DefaultConversationListRepository;
import com.ixriza.im.client.IOnGroupInfoUpdateListener;
import com.ixriza.im.client.message.CustomMessageContent;
import com.ixriza.im.client.message.GameExtra;
import com.ixriza.im.client.message.GroupTextVoiceLevelExtra;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.MessageContent;
import com.ixriza.im.client.message.RichNotificationMessageContent;
import com.ixriza.im.client.message.RichShareMessageContent;
import com.ixriza.im.client.message.RichShareTeamRequestMessageContent;
import com.ixriza.im.client.message.RichShareTeamResultMessageContent;
import com.ixriza.im.client.message.SoundMessageContent;
import com.ixriza.im.client.message.StickerMessageContent;
import com.ixriza.im.client.message.SystemShareMessageContent;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.message.UnknownMessageContent;
import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.message.core.MessagePayload;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.im.client.message.notification.AddGroupMemberNotificationContent;
import com.ixriza.im.client.message.notification.BlackNotificationContent;
import com.ixriza.im.client.message.notification.ChangeGroupNameNotificationContent;
import com.ixriza.im.client.message.notification.ChangeGroupPortraitNotificationContent;
import com.ixriza.im.client.message.notification.CreateGroupNotificationContent;
import com.ixriza.im.client.message.notification.DismissGroupNotificationContent;
import com.ixriza.im.client.message.notification.ForbidNotificationContent;
import com.ixriza.im.client.message.notification.GroupJoinTypeNotificationContent;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.GroupMember;
import com.ixriza.im.client.model.ModifyMyInfoEntry;
import com.ixriza.im.client.model.ModifyMyInfoType;
import com.ixriza.im.client.model.NullGroupInfo;
import com.ixriza.im.client.model.NullUserInfo;
import com.ixriza.im.client.model.SearchConversation;
import com.ixriza.im.client.model.UnreadCount;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.entry.IMLogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM client: the long link to the IM server, signed in with the token of the HTTP auth, and
 * the user's local store. Messages are stored before they are sent and when they arrive; the
 * conversation list, unread counts and infos follow from them. Connection, receive, user-switch
 * and info listeners are told on the main thread; send listeners on the work thread, as each send
 * step happens (their one listener, ConversationViewModel, posts to the UI itself); the others on
 * the caller's thread.
 */
public class ChatManager {
    /** set when the process was recreated while the IM was connected, so caches are rebuilt */
    public static boolean IS_RECYCLED = false;

    /** the content classes by their ContentTag type */
    private static final Map<Integer, Class<? extends MessageContent>> contentTypes = new HashMap<>();

    static {
        // Registers each listed class under its ContentTag type, which decodeContent looks up. A
        // class without the annotation would fail this static block, and when two classes share a
        // type only the later one is kept. A type missing from this list decodes as
        // UnknownMessageContent.
        for (Class<? extends MessageContent> type : java.util.Arrays.asList(TextMessageContent.class, SoundMessageContent.class,
                StickerMessageContent.class, CustomMessageContent.class, RichShareMessageContent.class,
                RichShareTeamRequestMessageContent.class, RichShareTeamResultMessageContent.class,
                SystemShareMessageContent.class, RichNotificationMessageContent.class,
                CreateGroupNotificationContent.class, AddGroupMemberNotificationContent.class, DismissGroupNotificationContent.class,
                ChangeGroupNameNotificationContent.class, ChangeGroupPortraitNotificationContent.class,
                GroupJoinTypeNotificationContent.class, ForbidNotificationContent.class, BlackNotificationContent.class)) {
            contentTypes.put(type.getAnnotation(ContentTag.class).type(), type);
        }
    }

    /**
     * The one client, created or replaced by init and returned by Instance.
     */
    private static ChatManager instance;
    private static Application gContext;

    private final String host;
    private final int port;
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Link opening, push handling, sends and most answer handling are posted here, so they run one
     * at a time, in order.
     */
    private final Handler workHandler = newHandler("im-work");
    /**
     * This thread and the next one are only handed out through their getters, and nothing in this
     * class posts to them.
     */
    private final Handler oldMessageWorkHandler = newHandler("im-old-messages");
    private final Handler gameWordHandler = newHandler("im-game-words");

    /**
     * Copy-on-write lists let listeners be added or removed from any thread while another thread
     * iterates over them to notify them.
     */
    private final List<OnConnectionStatusChangeListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<OnReceiveMessageListener> receiveMessageListeners = new CopyOnWriteArrayList<>();
    private final List<OnRecallMessageListener> recallMessageListeners = new CopyOnWriteArrayList<>();
    private final List<OnReceiveSetUserSwitchListener> userSwitchListeners = new CopyOnWriteArrayList<>();
    private final List<OnReceiveInfoUpdateListener> infoUpdateListeners = new CopyOnWriteArrayList<>();
    private final List<OnGroupInfoUpdateListener> groupInfoUpdateListeners = new CopyOnWriteArrayList<>();
    private final List<OnSendMessageListener> sendMessageListeners = new CopyOnWriteArrayList<>();
    private final List<OnMessageUpdateListener> messageUpdateListeners = new CopyOnWriteArrayList<>();
    private final List<OnClearMessageListener> clearMessageListeners = new CopyOnWriteArrayList<>();

    /**
     * Volatile because these fields are written on the work thread or the caller's thread and read
     * from the main, work and caller threads.
     */
    private volatile String userId;
    private volatile String token;
    private volatile String serverId;
    private volatile ChatStore store;
    private volatile LongLink link;
    /**
     * True only between a login answer with code 0 and the next close or loss; request refuses to
     * send while it is false.
     */
    private volatile boolean signedIn;
    /**
     * Set by setProtoConversation; storeNew adds no unread count for messages that arrive in this
     * conversation.
     */
    private volatile Conversation currentConversation;
    /**
     * A single Runnable instance, so that disconnect can cancel a pending reconnect with
     * removeCallbacks.
     */
    private final Runnable reopen = this::openLink;

    private ChatManager(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Starts a named HandlerThread and returns a Handler on its looper, so tasks posted to it run
     * one after another on that thread.
     */
    private static Handler newHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    /** prepares the client for the server at host:port and tells callback when it can connect */
    public static void init(Application app, String host, int port, IChatInitCallback callback) {
        gContext = app;
        // A second init with the same host and port keeps the existing instance, with its user,
        // store and listeners; a different address builds a fresh one.
        if (instance == null || !TextUtils.equals(instance.host, host) || instance.port != port) {
            instance = new ChatManager(host, port);
        }
        if (callback != null) {
            // The callback is posted, so it runs on the main thread after init returns, even when
            // init itself is called on the main thread.
            instance.mainHandler.post(callback::onComplete);
        }
    }

    public static ChatManager Instance() {
        if (instance == null) {
            // Calling this before init throws instead of returning null.
            throw new IllegalStateException("ChatManager.init has not run");
        }
        return instance;
    }

    public static Context getgContext() {
        return gContext;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Handler getWorkHandler() {
        return workHandler;
    }

    public Handler getOldMessageWorkHandler() {
        return oldMessageWorkHandler;
    }

    public Handler getGameWordHandler() {
        return gameWordHandler;
    }

    public Gson getGson() {
        return gson;
    }

    /** starts the IM's file log */
    public void startLog() {
        IMLogUtil.openXlog(gContext);
    }

    public void addConnectionChangeListener(OnConnectionStatusChangeListener listener) {
        connectionListeners.add(listener);
    }

    public void addOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListeners.add(listener);
    }

    public void removeOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListeners.remove(listener);
    }

    public void addRecallMessageListener(OnRecallMessageListener listener) {
        recallMessageListeners.add(listener);
    }

    public void removeRecallMessageListener(OnRecallMessageListener listener) {
        recallMessageListeners.remove(listener);
    }

    public void addGroupInfoUpdateListener(OnGroupInfoUpdateListener listener) {
        groupInfoUpdateListeners.add(listener);
    }

    public void removeGroupInfoUpdateListener(OnGroupInfoUpdateListener listener) {
        groupInfoUpdateListeners.remove(listener);
    }

    public void addSendMessageListener(OnSendMessageListener listener) {
        sendMessageListeners.add(listener);
    }

    public void removeSendMessageListener(OnSendMessageListener listener) {
        sendMessageListeners.remove(listener);
    }

    public void addOnMessageUpdateListener(OnMessageUpdateListener listener) {
        messageUpdateListeners.add(listener);
    }

    public void removeOnMessageUpdateListener(OnMessageUpdateListener listener) {
        messageUpdateListeners.remove(listener);
    }

    public void addClearMessageListener(OnClearMessageListener listener) {
        clearMessageListeners.add(listener);
    }

    public void removeClearMessageListener(OnClearMessageListener listener) {
        clearMessageListeners.remove(listener);
    }

    public void addOnReceiveSetUserSwitchListener(OnReceiveSetUserSwitchListener listener) {
        userSwitchListeners.add(listener);
    }

    public void addOnReceiveInfoUpdateListenerListener(OnReceiveInfoUpdateListener listener) {
        infoUpdateListeners.add(listener);
    }

    /**
     * The status values set in this class are 0 for connecting, 1 for signed in, -1 for a link
     * lost or failed to open, -2 for disconnected on request, and -6 for a refused token.
     * Listeners get them on the main thread in the order they were posted.
     */
    private void setStatus(int status) {
        IMLogUtil.xlogD("long link status " + status);
        mainHandler.post(() -> {
            for (OnConnectionStatusChangeListener listener : connectionListeners) {
                listener.onConnectionStatusChange(status);
            }
        });
    }

    /** signs in to the long link as userId with the token of the HTTP auth; false when there is no user */
    public boolean connect(String userId, String token, String serverId) {
        // An empty user or token returns false without touching the current link or store.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            return false;
        }
        // The old link is closed before the user and token change, so its late login answer fails
        // the link check in openLink and is dropped.
        closeLink();
        this.userId = userId;
        this.token = token;
        this.serverId = serverId;
        // The store is reused only when its database name ends with /im_<userId>.db. Switching
        // from user a to user b opens im_b and closes the old store from the work thread, after
        // the tasks already queued there.
        if (store == null || !store.getDatabaseName().endsWith("/im_" + userId + ".db")) {
            ChatStore old = store;
            store = new ChatStore(gContext, userId);
            if (old != null) {
                workHandler.post(old::close);
            }
        }
        // the user's conversation list as stored, before the link changes it
        workHandler.post(DefaultConversationListRepository.INSTANCE::getConversationListFromDB);
        // Posted after the list load, so on the single work thread the stored list is read before
        // the link opens.
        workHandler.post(this::openLink);
        return true;
    }

    private void openLink() {
        // Captured once, so the login uses the user who was current when this attempt started.
        final String connectingUser = userId;
        // Returns when disconnect has cleared the user or a link already exists, so a reopen still
        // queued after a fresh connect does not open a second link.
        if (connectingUser == null || link != null) {
            return;
        }
        setStatus(0);
        LongLink opened = new LongLink(new LongLink.Receiver() {
            @Override
            public void onPush(JSONObject push) {
                // Pushes are moved onto the work thread, where store access and send answers are
                // also handled.
                workHandler.post(() -> handlePush(push));
            }

            @Override
            public void onLost() {
                workHandler.post(() -> {
                    // On a loss, the link and the sign-in flag are cleared, status -1 is reported,
                    // and a reopen runs 3000 ms later; this repeats until a link opens or
                    // disconnect cancels it.
                    link = null;
                    signedIn = false;
                    setStatus(-1);
                    workHandler.postDelayed(reopen, 3000);
                });
            }
        });
        try {
            opened.open(host, port);
        } catch (Exception e) {
            IMLogUtil.xlogD("long link " + host + ":" + port + " " + e);
            setStatus(-1);
            workHandler.postDelayed(reopen, 3000);
            return;
        }
        // The link is published only after open has succeeded.
        link = opened;
        opened.request("login", json("uid", connectingUser, "token", token, "serverId", serverId), answer -> workHandler.post(() -> {
            // An answer for a link that was closed or replaced in the meantime is ignored.
            if (link != opened) {
                return;
            }
            // A missing code reads as -1, and a negative code changes neither the sign-in flag nor
            // the status.
            int code = answer.optInt("code", -1);
            if (code == 0) {
                signedIn = true;
                setStatus(1);
            } else if (code > 0) {
                // the server refused the token
                closeLink();
                // closeLink runs before -6 is reported, and no reopen is scheduled on this path.
                setStatus(-6);
            }
        }));
    }

    private void closeLink() {
        // The field is cleared before the close, so answers that compare against link treat the
        // old link as gone.
        LongLink old = link;
        link = null;
        signedIn = false;
        if (old != null) {
            old.close();
        }
    }

    /** leaves the long link; clearSession also forgets the user and token, so the next login authenticates again */
    public void disconnect(boolean clearSession) {
        // Pending reconnects are cancelled first, so a reopen that is already scheduled does not
        // bring the link back after this call.
        workHandler.removeCallbacks(reopen);
        closeLink();
        if (clearSession) {
            // With userId null, any later openLink returns at once until connect sets a user
            // again.
            userId = null;
            token = null;
        }
        setStatus(-2);
    }

    /** a request of these keys and values (plain values; a null one is left out) */
    private static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        // Reads the arguments as key and value pairs, so the count must be even and each key must
        // be a String; for example, json("uid", "u1", "token", null) gives {"uid":"u1"}.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            try {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            } catch (org.json.JSONException ignored) {
                // a plain value is always taken
            }
        }
        return json;
    }

    private void request(String op, JSONObject request, LongLink.Answer answer) {
        LongLink current = link;
        // Without a link, or before login, answer runs at once on the calling thread with
        // {"code":-1}, and nothing is sent.
        if (current == null || !signedIn) {
            answer.onAnswer(new JSONObject(Map.of("code", -1)));
        } else {
            // written on the work thread, as the link is opened: the callers include the main thread
            workHandler.post(() -> current.request(op, request, answer));
        }
    }

    static MessageContent decodeContent(int type, MessagePayload payload, String extra) {
        MessageContent content;
        try {
            // A type missing from contentTypes gives a null class, and the call on it throws and
            // is caught. A registered class whose decode throws is replaced too, so the raw
            // payload is kept as UnknownMessageContent.
            content = contentTypes.get(type).getDeclaredConstructor().newInstance();
            content.decode(payload);
        } catch (Exception e) {
            UnknownMessageContent unknown = new UnknownMessageContent();
            unknown.type = type;
            unknown.decode(payload);
            content = unknown;
        }
        // extra is set after decode on either path, so the content ends up with the extra given
        // here.
        content.extra = extra;
        return content;
    }

    static GameExtra parseExtra(String extra) {
        try {
            // A null or empty extra, and JSON that Gson cannot parse, both give null instead of an
            // exception.
            return TextUtils.isEmpty(extra) ? null : new Gson().fromJson(extra, GameExtra.class);
        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject toWire(Message message) throws Exception {
        MessagePayload payload = message.content.encode();
        // A null payload or null bytes are sent as an empty content string.
        byte[] bytes = payload == null || payload.binaryContent == null ? new byte[0] : payload.binaryContent;
        // The keys sent are convType, target, line, type, content (Base64 without line breaks),
        // extra and pushContent. A null extra or pushContent leaves its key out, because
        // JSONObject.put drops null values.
        return new JSONObject().put("convType", message.conversation.type.getValue()).put("target", message.conversation.target)
                .put("line", message.conversation.line).put("type", message.getContentType())
                .put("content", Base64.encodeToString(bytes, Base64.NO_WRAP)).put("extra", message.content.extra)
                .put("pushContent", payload == null ? null : payload.pushContent);
    }

    private Message fromWire(JSONObject wire) {
        Message message = new Message();
        // Missing numeric fields read as 0; for example, a message without uid gets messageUid 0.
        message.messageUid = wire.optLong("uid");
        message.sender = wire.optString("sender");
        // A convType that matches no ConversationType leaves the conversation's type null.
        message.conversation = new Conversation(Conversation.ConversationType.type(wire.optInt("convType")), wire.optString("target"),
                wire.optInt("line"));
        MessagePayload payload = new MessagePayload();
        // A missing content reads as an empty string and decodes to an empty byte array.
        payload.binaryContent = Base64.decode(wire.optString("content"), Base64.NO_WRAP);
        payload.pushContent = wire.optString("pushContent", null);
        // isNull catches both a missing key and a JSON null, which optString would turn into the
        // text "null".
        message.content = decodeContent(wire.optInt("type"), payload, wire.isNull("extra") ? null : wire.optString("extra"));
        message.messageExtra = parseExtra(message.content.extra);
        // Messages from the current user count as sent, and all others arrive as Unread.
        message.direction = TextUtils.equals(message.sender, userId) ? MessageDirection.Send : MessageDirection.Receive;
        message.status = message.direction == MessageDirection.Send ? MessageStatus.Sent : MessageStatus.Unread;
        message.serverTime = wire.optLong("time");
        return message;
    }

    private List<Message> fromWire(JSONArray wires) {
        List<Message> messages = new ArrayList<>();
        // A missing messages array gives an empty list.
        for (int i = 0; wires != null && i < wires.length(); i++) {
            messages.add(fromWire(wires.optJSONObject(i)));
        }
        return messages;
    }

    /** stores the server's messages that are not stored yet, and returns those; in messages, one stored already becomes the stored one */
    private List<Message> storeNew(List<Message> messages, boolean countUnread) {
        List<Message> stored = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            // Messages are matched by server uid. A duplicate is neither saved nor counted again,
            // and its slot in the list now holds the stored copy.
            Message old = store.getMessageByUid(message.messageUid);
            if (old != null) {
                messages.set(i, old);
                continue;
            }
            // This needs a store, and it is reached only after connect has set one, because both
            // callers depend on an opened link.
            store.saveMessage(message, message.getContentType());
            // A message counts toward unread only when the caller asks for it, only if it was
            // received, and only outside the conversation the user has open. For example, two
            // received messages in a closed chat each pass 1, while one in the open chat passes 0.
            boolean unread = countUnread && message.direction == MessageDirection.Receive && !message.conversation.equals(currentConversation);
            store.touchConversation(message.conversation, message.serverTime, unread ? 1 : 0);
            stored.add(message);
        }
        return stored;
    }

    private void handlePush(JSONObject push) {
        switch (push.optString("op")) {
            case "receive":
                // Only messages not stored before go on, so a push made only of duplicates returns
                // here without telling anyone.
                List<Message> messages = storeNew(fromWire(push.optJSONArray("messages")), true);
                if (messages.isEmpty()) {
                    return;
                }
                // The LinkedHashSet keeps each changed conversation once, in first-seen order:
                // messages in A, B, A refresh A and then B.
                Set<Conversation> conversations = new LinkedHashSet<>();
                for (Message message : messages) {
                    conversations.add(message.conversation);
                }
                for (Conversation changed : conversations) {
                    conversationChanged(changed);
                }
                // Receive listeners get the new messages on the main thread, after the
                // conversation list has been told.
                mainHandler.post(() -> {
                    for (OnReceiveMessageListener listener : receiveMessageListeners) {
                        listener.onReceiveMessage(messages, false);
                    }
                });
                break;
            case "userSwitch":
                long value = push.optLong("value");
                mainHandler.post(() -> {
                    for (OnReceiveSetUserSwitchListener listener : userSwitchListeners) {
                        listener.onReceiveSetUserSwitch(value);
                    }
                });
                break;
            case "info":
                String target = push.optString("target");
                mainHandler.post(() -> {
                    for (OnReceiveInfoUpdateListener listener : infoUpdateListeners) {
                        // The kind is read inside the loop for each listener. Any kind not listed,
                        // a missing one included, is reported as a share send failure with the
                        // push's code, target and type.
                        switch (push.optString("kind")) {
                            case "banned":
                                listener.onBannedStatus(push.optString("state"));
                                break;
                            case "update":
                                listener.onReceiveInfoUpdate(push.optInt("type"), target);
                                break;
                            case "join":
                                listener.onReceiveJoinGroup(target);
                                break;
                            case "pull":
                                listener.onReceivePullGroupMember(target);
                                break;
                            case "quit":
                                listener.onReceiveQuitGroup(target);
                                break;
                            default:
                                listener.onShareMessageSendFailure(push.optInt("code"), target, push.optInt("type"));
                                break;
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void conversationChanged(Conversation conversation) {
        // Hands the dispatcher the conversation as the store now holds it, or a bare one when the
        // list lacks it.
        ConversationHandlerDispatcher.INSTANCE.handleConversationChanged(getConversation(conversation), true);
    }

    public void sendMessage(Message message, SendMessageCallback callback) {
        sendMessage(message, 0, callback);
    }

    /** stores message, then sends it; expireDuration (s, 0 for none) is how long the server keeps it for members offline; callback may be null */
    public void sendMessage(Message message, int expireDuration, SendMessageCallback callback) {
        // Everything below runs on the work thread, so the caller returns before the message is
        // stored.
        workHandler.post(() -> {
            message.sender = userId;
            message.direction = MessageDirection.Send;
            message.status = MessageStatus.Sending;
            // serverTime starts as the local clock and is replaced by the server's time when the
            // send succeeds.
            message.serverTime = System.currentTimeMillis();
            // A messageExtra set by the caller is kept; otherwise it is parsed from the content's
            // extra.
            if (message.messageExtra == null) {
                message.messageExtra = parseExtra(message.content.extra);
            }
            // With no store, nothing is saved or sent, and the callback gets -1.
            if (store == null) {
                if (callback != null) {
                    mainHandler.post(() -> callback.onFail(-1));
                }
                return;
            }
            // The message is stored and put on the list before sending, so it shows even if the
            // send then fails.
            store.saveMessage(message, message.getContentType());
            store.touchConversation(message.conversation, message.serverTime, 0);
            if (callback != null) {
                // onPrepare gets the messageId as it stands after saveMessage, on the main thread.
                mainHandler.post(() -> callback.onPrepare(message.messageId, message.serverTime));
            }
            // Send listeners run here on the work thread, before the conversation list is told.
            sendMessageListeners.forEach(listener -> listener.onSendPrepare(message, message.serverTime));
            conversationChanged(message.conversation);
            JSONObject wire;
            try {
                wire = toWire(message).put("expire", expireDuration);
            } catch (Exception e) {
                IMLogUtil.xlogD("encode message " + e);
                // An encode failure marks the stored message as failed and tells the send
                // listeners with -1.
                updateMessageStatusSendFail(message, true);
                if (callback != null) {
                    mainHandler.post(() -> callback.onFail(-1));
                }
                return;
            }
            // Without a signed-in link the answer is -1 at once, and this post still lands on the
            // work thread.
            request("send", wire, answer -> workHandler.post(() -> {
                int code = answer.optInt("code", -1);
                // On code 0, the server's uid and time replace the local values; any other code
                // marks the message as failed.
                if (code == 0) {
                    message.messageUid = answer.optLong("uid");
                    message.serverTime = answer.optLong("time");
                    message.status = MessageStatus.Sent;
                } else {
                    message.status = MessageStatus.Send_Failure;
                }
                // The message is saved again with the answer's uid, time and status before the
                // dispatcher, the listeners and the callback hear of it.
                store.saveMessage(message, message.getContentType());
                ConversationHandlerDispatcher.INSTANCE.handleSendStatusChanged(message);
                tellSendStatus(message, code);
                if (callback != null) {
                    mainHandler.post(() -> {
                        // The callback reads the message after the update, on the main thread.
                        if (code == 0) {
                            callback.onSuccess(message.messageUid, message.serverTime);
                        } else {
                            callback.onFail(code);
                        }
                    });
                }
            }));
        });
    }

    /** the conversation's messages from the server, older than beforeUid (0: the newest), stored as they come; callback is told on
     * the work thread, so a caller may wait for it on the main thread */
    public void getRemoteMessages(Conversation conversation, long beforeUid, int count, GetRemoteMessageCallback callback) {
        // Even the immediate -1 answer when offline is posted, so the callback always runs on the
        // work thread.
        request("history", json("convType", conversation.type.getValue(), "target", conversation.target, "line", conversation.line,
                "before", beforeUid, "count", count), answer -> workHandler.post(() -> {
            if (answer.optInt("code", -1) != 0) {
                callback.onFail(answer.optInt("code", -1));
                return;
            }
            List<Message> messages = fromWire(answer.optJSONArray("messages"));
            // countUnread false keeps history out of the unread counts. Messages stored before
            // come back as their stored copies, and the rest come back as fetched and now stored.
            storeNew(messages, false);
            callback.onSuccess(messages);
        }));
    }

    /** count stored messages before (or after) fromMessageId, 0 for the newest, oldest first; withUser: only theirs */
    public List<Message> getMessages(Conversation conversation, long fromMessageId, boolean before, int count, String withUser) {
        // The column name passed decides whether fromMessageId is a local id or, in
        // getMessagesByUid, a server uid; with no store the list is empty.
        return store == null ? new ArrayList<>() : store.getMessages(conversation, "id", fromMessageId, before, count, withUser);
    }

    /** as getMessages, counted from a server uid */
    public List<Message> getMessagesByUid(Conversation conversation, long fromUid, boolean before, int count, String withUser) {
        return store == null ? new ArrayList<>() : store.getMessages(conversation, "uid", fromUid, before, count, withUser);
    }

    public Message getMessage(long messageId) {
        return store == null ? null : store.getMessage(messageId);
    }

    public Message getMessageByUid(long messageUid) {
        return store == null ? null : store.getMessageByUid(messageUid);
    }

    /** stores a message made here (a new one, or the stored one changed) without sending it */
    public Message insertMessage(Message message, boolean notify) {
        // The message is saved with 0 unread and is not sent; notify false lets the caller skip
        // the list refresh.
        if (store != null) {
            store.saveMessage(message, message.getContentType());
            store.touchConversation(message.conversation, message.serverTime, 0);
            if (notify) {
                conversationChanged(message.conversation);
            }
        }
        return message;
    }

    public void updateMessageStatusSendFail(Message message, boolean notify) {
        // The in-memory status changes even without a store. Listeners are told only when there is
        // a store and notify is set, with code -1.
        message.status = MessageStatus.Send_Failure;
        if (store != null) {
            store.setMessageStatus(message.messageId, MessageStatus.Send_Failure);
            if (notify) {
                ConversationHandlerDispatcher.INSTANCE.handleSendStatusChanged(message);
                tellSendStatus(message, -1);
            }
        }
    }

    private void tellSendStatus(Message message, int code) {
        // Runs on the caller's thread, which is the work thread when called from sendMessage; code
        // 0 means success and any other code means failure.
        for (OnSendMessageListener listener : sendMessageListeners) {
            if (code == 0) {
                listener.onSendSuccess(message);
            } else {
                listener.onSendFail(message, code);
            }
        }
    }

    public void deleteMessage(Message message) {
        if (store != null) {
            store.deleteMessage(message.messageId);
            // The list is told after the deletion, so it reads the conversation as stored without
            // the message.
            conversationChanged(message.conversation);
        }
    }

    /** sends a voice message whose recording is uploaded already (its remoteUrl set) */
    public void sendAudioMessage(Message message, SendMessageCallback callback) {
        // Takes the same path as any other message: store, prepare, send.
        sendMessage(message, callback);
    }

    public UnreadCount getUnreadCount(Conversation conversation) {
        // A conversation not on the list gives a new count of 0.
        return getConversation(conversation).unreadCount;
    }

    /** the conversation as the list shows it; one with only the conversation when the list does not hold it */
    public ConversationInfo getConversation(Conversation conversation) {
        // An info is returned in every case, so callers need not check for null.
        ConversationInfo info = store == null ? null : store.getConversation(conversation);
        if (info == null) {
            info = new ConversationInfo();
            info.conversation = conversation;
        }
        return info;
    }

    public List<ConversationInfo> getConversationList(List<Conversation.ConversationType> types, List<Integer> lines) {
        return store == null ? new ArrayList<>() : store.getConversationList(types, lines);
    }

    /** the conversations whose target, or its user's or group's name, holds keyword (any case) */
    public List<SearchConversation> searchConversations(String keyword) {
        List<SearchConversation> found = new ArrayList<>();
        // A null keyword becomes "", which every target contains, so every listed conversation
        // matches. Matching ignores case; for example, "Ab" matches target "xAB1".
        String wanted = keyword == null ? "" : keyword.toLowerCase(java.util.Locale.ROOT);
        // Only conversations on the line from Config are searched.
        for (ConversationInfo info : getConversationList(java.util.Arrays.asList(Conversation.ConversationType.values()),
                Collections.singletonList(com.ixriza.im.chat.Config.getLine()))) {
            String target = info.conversation.target;
            // Looking up an unknown user or group starts a fetch; until it lands, an unknown
            // user's name here is "<uid>".
            String name = info.conversation.isGroup() ? getGroupInfo(target, false).name : getUserDisplayName(getUserInfo(target, false));
            if (target.toLowerCase(java.util.Locale.ROOT).contains(wanted)
                    || (name != null && name.toLowerCase(java.util.Locale.ROOT).contains(wanted))) {
                found.add(new SearchConversation(target));
            }
        }
        return found;
    }

    /** takes the conversation off the list; clearMsg also deletes its messages */
    public void removeConversation(Conversation conversation, boolean clearMsg) {
        if (store == null) {
            return;
        }
        // The row is removed first. With clearMsg, the messages follow and clear listeners are
        // told on the caller's thread; the dispatcher hears of the removal in both cases.
        store.removeConversation(conversation);
        if (clearMsg) {
            store.deleteMessagesOf(conversation);
            clearMessageListeners.forEach(listener -> listener.onClearMessage(conversation));
        }
        ConversationHandlerDispatcher.INSTANCE.handleConversationRemoved(conversation);
    }

    public void clearUnreadStatus(Conversation conversation) {
        // Zeroes the count, then refreshes the list only if there is a store.
        clearUnreadStatusNoNotify(conversation, true);
        if (store != null) {
            conversationChanged(conversation);
        }
    }

    /** sets the unread count to 0 without telling the conversation list */
    public void clearUnreadStatusNoNotify(Conversation conversation, boolean clear) {
        // With clear false, nothing is changed.
        if (store != null && clear) {
            store.updateConversation(conversation, "unread", 0);
        }
    }

    public void clearUnReadStatusWithoutQuery(ConversationInfo info, Conversation conversation) {
        clearUnreadStatusNoNotify(conversation, true);
        // Also zeroes the caller's info object, so a row already shown matches the store without
        // reading it again.
        info.unreadCount.unread = 0;
    }

    public void setConversationTop(Conversation conversation, boolean top) {
        if (store != null) {
            store.updateConversation(conversation, "top", top ? 1 : 0);
        }
    }

    public void setConversationTop(ConversationInfo info, Conversation conversation, boolean top) {
        setConversationTop(conversation, top);
        // Same for the pin: the store first, then the caller's object.
        info.isTop = top;
    }

    /** a draft for a conversation not on the list puts it there */
    public void setConversationDraft(Conversation conversation, String draft) {
        if (store != null) {
            // A non-empty draft for a conversation not on the list first adds it, timestamped now;
            // an empty draft never adds one.
            if (!TextUtils.isEmpty(draft) && store.getConversation(conversation) == null) {
                store.touchConversation(conversation, System.currentTimeMillis(), 0);
            }
            store.updateConversation(conversation, "draft", draft);
        }
    }

    /** puts the conversation on the list if it is not there */
    public void insertConversationToConverationList(int type, String target, int line, long timestamp) {
        if (store != null) {
            // Calls touchConversation with 0 unread; a type value with no ConversationType gives a
            // null type.
            store.touchConversation(new Conversation(Conversation.ConversationType.type(type), target, line), timestamp, 0);
        }
    }

    /** tells the conversation list that conversation was added */
    public void notifyAddConversationListener(Conversation conversation) {
        // Tells the dispatcher with the conversation as stored, or a bare one if it is not stored.
        ConversationHandlerDispatcher.INSTANCE.handleAddConversation(getConversation(conversation));
    }

    /** the conversation the user has open: its messages do not count as unread */
    public void setProtoConversation(Conversation conversation) {
        // Read by storeNew on the work thread; with null, received messages in every conversation
        // count as unread.
        currentConversation = conversation;
    }

    public void setMediaMessagePlayed(long messageId) {
        if (store != null) {
            // Marks the message Played, reads it again, and tells update listeners on the caller's
            // thread.
            store.setMessageStatus(messageId, MessageStatus.Played);
            Message message = store.getMessage(messageId);
            messageUpdateListeners.forEach(listener -> listener.onMessageUpdate(message));
        }
    }

    /** GDPR: forgets a user who asked to be forgotten, with the private chat and its messages */
    public void gdprDeleteFriend(String uid) {
        if (store != null) {
            // Removes the private chat on the current line together with its messages, then the
            // user's stored record.
            removeConversation(new Conversation(Conversation.ConversationType.Single, uid, com.ixriza.im.chat.Config.getLine()), true);
            store.deleteUser(uid);
        }
    }

    /** GDPR: deletes the messages these users sent in any chat */
    public void deleteMessageWithUserIds(List<String> userIds) {
        if (store != null) {
            for (String uid : userIds) {
                store.deleteMessagesFrom(uid);
            }
        }
    }

    /** drops the chat's messages older than keepMillis */
    public void clearDbMessage(String target, long keepMillis) {
        if (store != null) {
            // The cutoff is now minus keepMillis, with 0 for the count; for example, keepMillis
            // 86400000 drops what is older than one day. clearDbGroupMessage does the reverse,
            // passing 0 for the time and keepCount for the count.
            store.trimMessages(target, System.currentTimeMillis() - keepMillis, 0);
        }
    }

    /** keeps only the group chat's newest keepCount messages */
    public void clearDbGroupMessage(String target, int keepCount) {
        if (store != null) {
            store.trimMessages(target, 0, keepCount);
        }
    }

    /** the groups this user is in, from the server */
    public void getRequestGroupList(GroupListCallback callback) {
        request("groups", new JSONObject(), answer -> workHandler.post(() -> {
            if (answer.optInt("code", -1) != 0) {
                // A failure goes to the callback on the main thread.
                mainHandler.post(() -> callback.onFail(answer.optInt("code", -1)));
                return;
            }
            List<GroupInfo> groups = new ArrayList<>();
            JSONArray list = answer.optJSONArray("groups");
            for (int i = 0; list != null && i < list.length(); i++) {
                groups.add(groupFromWire(list.optJSONObject(i)));
            }
            // Groups are stored and group listeners are told here on the work thread, before the
            // callback gets the list on the main thread.
            onGroupInfoUpdated(groups);
            mainHandler.post(() -> callback.onSuccess(groups));
        }));
    }

    private GroupInfo groupFromWire(JSONObject wire) {
        GroupInfo group = new GroupInfo();
        // Missing keys read as "" (sendInterval as 0). The level extra is built every time, so a
        // fetched group's bizType is "" rather than null when absent.
        group.target = wire.optString("gid");
        group.name = wire.optString("name");
        group.portrait = wire.optString("portrait");
        group.extra = wire.optString("extra");
        GroupTextVoiceLevelExtra level = new GroupTextVoiceLevelExtra();
        level.bizType = wire.optString("bizType");
        level.bizTypeName = wire.optString("bizTypeName");
        level.textMinLevel = wire.optString("textMinLevel");
        level.voiceMinLevel = wire.optString("voiceMinLevel");
        level.sendInterval = wire.optInt("sendInterval");
        group.groupTextVoiceLevelExtra = level;
        return group;
    }

    /** stores the groups' infos and tells the conversation list */
    public void onGroupInfoUpdated(List<GroupInfo> groups) {
        // Group listeners run on the caller's thread; with no store or no list, nobody is told.
        if (store == null || groups == null) {
            return;
        }
        for (GroupInfo group : groups) {
            store.saveGroup(group);
        }
        ConversationHandlerDispatcher.INSTANCE.handleGroupInfoUpdate(groups);
        for (OnGroupInfoUpdateListener listener : groupInfoUpdateListeners) {
            listener.onGroupInfoUpdate(groups);
        }
    }

    /** the stored group (a NullGroupInfo until the server told of it), fetched again when refresh or unknown */
    public GroupInfo getGroupInfo(String groupId, boolean refresh) {
        // Returns at once. For an unknown or refreshed group the fetch is asynchronous, and its
        // result reaches the dispatcher and the listeners later, not this return value.
        GroupInfo group = store == null ? null : store.getGroup(groupId);
        if (group == null || refresh) {
            getGroupInfoAsync(groupId, true, null);
        }
        return group == null ? new NullGroupInfo(groupId) : group;
    }

    /** fetches the group and its members from the server and tells listener */
    public void getGroupInfoAsync(String groupId, boolean refresh, IOnGroupInfoUpdateListener listener) {
        request("group", json("gid", groupId), answer -> workHandler.post(() -> {
            JSONObject wire = answer.optJSONObject("group");
            // A failed answer, or one without a group, gives the listener an empty list and stores
            // nothing.
            if (answer.optInt("code", -1) != 0 || wire == null) {
                tellGroups(listener, new ArrayList<>());
                return;
            }
            List<GroupInfo> groups = Collections.singletonList(groupFromWire(wire));
            // The group is stored and announced before its members are saved.
            onGroupInfoUpdated(groups);
            List<GroupMember> members = new ArrayList<>();
            JSONArray list = answer.optJSONArray("members");
            for (int i = 0; list != null && i < list.length(); i++) {
                GroupMember member = new GroupMember();
                member.groupId = groupId;
                member.memberId = list.optJSONObject(i).optString("uid");
                // A member without an alias gets null, so display names fall back to the user's
                // name.
                member.alias = list.optJSONObject(i).optString("alias", null);
                members.add(member);
            }
            onGroupMembersUpdate(groupId, members);
            // The listener hears on the work thread, after both saves.
            tellGroups(listener, groups);
        }));
    }

    /** tells listener (when there is one) the groups a fetch brought, none for a group the server does not know */
    private static void tellGroups(IOnGroupInfoUpdateListener listener, List<GroupInfo> groups) {
        if (listener != null) {
            try {
                // The listener's method declares RemoteException, which is logged and dropped.
                listener.onGroupInfoUpdated(groups);
            } catch (android.os.RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public List<GroupMember> getGroupMembers(String groupId, boolean refresh) {
        // A refresh only starts a fetch, so the members returned are the ones stored before it.
        if (refresh) {
            getGroupInfoAsync(groupId, true, null);
        }
        return store == null ? new ArrayList<>() : store.getMembers(groupId);
    }

    public void onGroupMembersUpdate(String groupId, List<GroupMember> members) {
        if (store != null && members != null) {
            store.saveMembers(groupId, members);
        }
    }

    /** the user's name: the one the game gave them, else their name on the server, else their id */
    public String getUserDisplayName(UserInfo user) {
        // Null gives "". For example, a gameExtra name "Kai" wins over the name "kai_01", and with
        // neither set the uid is returned.
        if (user == null) {
            return "";
        }
        if (user.gameExtra != null && !TextUtils.isEmpty(user.gameExtra.name)) {
            return user.gameExtra.name;
        }
        return TextUtils.isEmpty(user.name) ? user.uid : user.name;
    }

    /** the member's name in the group: their alias there, else their name, else their id */
    public String getGroupMemberDisplayName(String groupId, String memberId) {
        for (GroupMember member : getGroupMembers(groupId, false)) {
            // The first member with this id and a non-empty alias wins.
            if (TextUtils.equals(member.memberId, memberId) && !TextUtils.isEmpty(member.alias)) {
                return member.alias;
            }
        }
        UserInfo user = getUserInfo(memberId, false);
        // An unknown user is a NullUserInfo named "<id>", which is not empty, so the result is
        // "<memberId>" rather than the bare id until the fetch lands.
        return TextUtils.isEmpty(user.name) ? memberId : user.name;
    }

    /** the stored user (a NullUserInfo until the server told of them), fetched again when refresh or unknown */
    public UserInfo getUserInfo(String userId, boolean refresh) {
        // A null userId skips both the store and the fetch and returns a NullUserInfo named
        // "<null>".
        UserInfo user = store == null || userId == null ? null : store.getUser(userId);
        if ((user == null || refresh) && userId != null) {
            // The fetch answers later. This call still returns the stored user or the placeholder,
            // while the fetched user goes to the store and the dispatcher.
            request("user", json("uid", userId), answer -> workHandler.post(() -> {
                JSONObject wire = answer.optJSONObject("user");
                if (answer.optInt("code", -1) != 0 || wire == null || store == null) {
                    return;
                }
                UserInfo fetched = new UserInfo();
                fetched.uid = userId;
                fetched.name = wire.optString("name");
                fetched.portrait = wire.optString("portrait");
                fetched.extra = wire.optString("extra");
                fetched.updateDt = System.currentTimeMillis();
                store.saveUser(fetched);
                // gameExtra is parsed after saveUser, for the copy handed to the dispatcher.
                fetched.gameExtra = parseExtra(fetched.extra);
                ConversationHandlerDispatcher.INSTANCE.handleUserInfoUpdate(Collections.singletonList(fetched));
            }));
        }
        return user == null ? new NullUserInfo(userId) : user;
    }

    /** stores what a newer message told of the user: their name or extra */
    public void updateUserInfoTodb(List<ModifyMyInfoEntry> entries, String userId) {
        // For an unknown user this is a NullUserInfo, saved with the name "<uid>" unless an entry
        // sets the name, and the lookup also starts a fetch.
        UserInfo user = getUserInfo(userId, false);
        for (ModifyMyInfoEntry entry : entries) {
            if (entry.type == ModifyMyInfoType.Modify_DisplayName) {
                user.name = entry.value;
            } else if (entry.type == ModifyMyInfoType.Modify_Extra) {
                user.extra = entry.value;
            }
        }
        // Only name and extra change, and gameExtra on this object is not parsed again here.
        user.updateDt = System.currentTimeMillis();
        if (store != null) {
            store.saveUser(user);
        }
    }

    /** the users this user blocked, from the server */
    public void getBlackList(GeneralListCallback callback) {
        // The answer is handled on the main thread, including the immediate -1 when offline.
        request("blacklist", new JSONObject(), answer -> mainHandler.post(() -> {
            JSONArray uids = answer.optJSONArray("uids");
            if (answer.optInt("code", -1) != 0 || uids == null) {
                callback.onFail(answer.optInt("code", -1));
                return;
            }
            List<String> list = new ArrayList<>();
            for (int i = 0; i < uids.length(); i++) {
                list.add(uids.optString(i));
            }
            callback.onSuccess(list);
        }));
    }

    /** blocks (black) or unblocks the user at the server; messageUid: the message that made this user block them, 0 for none */
    public void setBlackList(String uid, boolean black, long messageUid, GeneralCallback callback) {
        // black is sent as a boolean and messageUid as given, 0 included; the callback runs on the
        // main thread.
        request("black", json("uid", uid, "black", black, "messageUid", messageUid), answer -> mainHandler.post(() -> {
            int code = answer.optInt("code", -1);
            if (code == 0) {
                callback.onSuccess();
            } else {
                callback.onFail(code);
            }
        }));
    }

    /** tells the long link the user's auto-translation setting (setting type 1) */
    public void notifyAutoTranslateSettingChanged(boolean on) {
        // The answer is ignored, so a setting sent while offline is dropped.
        request("setting", json("type", 1, "on", on), answer -> { });
    }

    /** tells the long link the user's voice auto-play setting (setting type 2) */
    public void notifyUserSettingChangeAutoPlay(boolean on) {
        request("setting", json("type", 2, "on", on), answer -> { });
    }

    /** the user as a member of the group: their alias there as the name */
    public UserInfo getUserInfo(String userId, String groupId, boolean refresh) {
        // With a group id, a matching member's alias overwrites name on the returned object, and
        // the last match wins. refresh also starts fetches for both the user and the group.
        UserInfo user = getUserInfo(userId, refresh);
        if (!TextUtils.isEmpty(groupId)) {
            for (GroupMember member : getGroupMembers(groupId, refresh)) {
                if (TextUtils.equals(member.memberId, userId) && !TextUtils.isEmpty(member.alias)) {
                    user.name = member.alias;
                }
            }
        }
        return user;
    }
}
