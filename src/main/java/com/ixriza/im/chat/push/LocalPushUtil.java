/*
 * Turns incoming chat messages into local system notifications while the app is in the background,
 * and routes taps on those notifications back into the chat UI. Creating the singleton registers
 * it with LocalPushManager, whose message batches reach onReceiveMessage. That method picks one
 * message, addLocalPushMessage filters it against LocalPushConfig and builds the body and extras,
 * and LocalPushProviderService shows it. registerPushClickListener must be called separately, so
 * that the stored extras (target id, conversation type, push page) come back through
 * LocalPushCallback and open either the IM screen or a specific chat.
 */
package com.ixriza.im.chat.push;

import android.text.TextUtils;

import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.sensitive.SensitiveManager;
import com.ixriza.im.client.message.GameExtra;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.RichNotificationMessageContent;
import com.ixriza.im.client.message.SystemShareMessageContent;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.message.notification.NotificationMessageContent;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.OnReceiveMessageListener;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.im.game.IMLuaBridgeProxy;
import com.ixriza.sdk.callback.push.LocalPushHandleCallback;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.service.provider.LocalPushProviderService;

import androidx.fragment.app.FragmentActivity;

import sdk.base.service.core.locator.ServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalPushUtil implements OnReceiveMessageListener {
    public static final String CONVERSATION_TYPE_PRIVATE = "private";

    /**
     * Values of the pushPage extra, written from LocalPushConfig and compared when a notification
     * is tapped.
     */
    public static final String CLICK_PUSH_PAGE_IM = "1";
    public static final String CLICK_PUSH_PAGE_CONVERSATION = "2";

    public static final String PUSH_PAGE = "pushPage";
    public static final String CONVERSATION_TYPE = "conversationType";
    public static final String TARGET_ID = "targetId";
    public static LocalPushCallback callback;
    /**
     * Content classes whose notification body omits the sender's name prefix.
     */
    public List<Class> needShowSendarContents = new ArrayList<>();

    public static LocalPushUtil instance;


    public static LocalPushUtil getInstance() {
        if (instance == null) {
            synchronized (LocalPushUtil.class) {
                if (instance == null) {
                    instance = new LocalPushUtil();
                }
            }
        }
        return instance;
    }

    public LocalPushUtil() {
        // Registration happens once, at construction, so the listener is active from the first
        // getInstance call.
        LocalPushManager.INSTANCE.addOnReceiveMessageListener(this);
        needShowSendarContents.add(NotificationMessageContent.class);
        needShowSendarContents.add(RichNotificationMessageContent.class);
        needShowSendarContents.add(SystemShareMessageContent.class);
    }

    @Override
    public void onReceiveMessage(List<Message> messages, boolean hasMore) {
        if (messages != null) {
            // Walks backwards from the end of the batch and stops at the first message not sent by
            // this user, so each batch raises at most one notification. For example, for [received
            // A, received B, sent C] only B raises one.
            for (int i = messages.size() - 1; i >= 0; i--) {
                Message message = messages.get(i);
                if (message.direction != MessageDirection.Send) {
                    addLocalPushMessage(message);
                    break;
                }
            }
        }
    }


    public void addLocalPushMessage(Message message) {
        if (!IxriZaCore.isAppRunningOnBackground()) {
            return;
        }

        try {
            // The ContentTag annotation on the content class supplies the numeric type compared
            // against pushContentTypes; content whose class lacks the annotation is not pushed.
            ContentTag messageContentType = message.content.getClass().getAnnotation(ContentTag.class);
            List<String> pushTypes = LocalPushConfig.getInstance().getPushType();
            List<Integer> pushContentTypes = LocalPushConfig.getInstance().getPushContentType();
            if (messageContentType == null || pushTypes == null || pushContentTypes == null) {
                return;
            }
            boolean canPush = false;
            // A private conversation passes if any configured entry equals "private"; any other
            // conversation passes only if its bizType equals one of the entries.
            for (int i = 0; i < pushTypes.size(); i++) {
                if (message.conversation.isPrivate()) {
                    if (pushTypes.get(i).equals(CONVERSATION_TYPE_PRIVATE)) {
                        canPush = true;
                        break;
                    }
                } else {
                    if (message.messageExtra.bizType != null) {
                        if (message.messageExtra.bizType.equals(pushTypes.get(i))) {
                            canPush = true;
                            break;
                        }
                    }
                }
            }

            if (!canPush) {
                return;
            }

            if (!pushContentTypes.contains(messageContentType.type())) {
                return;
            }
        } catch (Throwable e) {
            // Any exception during filtering, such as a non-private message with no messageExtra,
            // skips the notification.
            e.printStackTrace();
            return;
        }

        Map<String, Object> data = new HashMap<>();
        Map<String, Object> content = new HashMap<>();

        boolean isShowSendar = true;
        for (Class clazz : needShowSendarContents) {
            if (clazz.isInstance(message.content)) {
                isShowSendar = false;
                break;
            }
        }

        if (!isShowSendar && message.conversation.type == Conversation.ConversationType.Single) {
            isShowSendar = false;
        }


        // The sender label prefers the game name in messageExtra and falls back to the user
        // profile returned by ChatManager.
        String player = "";
        GameExtra extra = message.messageExtra;
        if (extra != null && !TextUtils.isEmpty(extra.name)) {
            player = extra.name;
        }

        if (TextUtils.isEmpty(player)) {
            UserInfo userInfo = ChatManager.Instance().getUserInfo(message.sender, false);
            if (userInfo != null && !TextUtils.isEmpty(userInfo.name)) {
                player = userInfo.name;
            }
        }

        if (!TextUtils.isEmpty(player)) {
            player = player + ":";
        }

        String messageStr;
        // With sender name N and preview P the body is "N:P"; for the content classes listed
        // above, or when no name is found, it is just P.
        if (isShowSendar && !TextUtils.isEmpty(player)) {
            messageStr = player + message.getPreview();
        } else {
            messageStr = message.getPreview();
        }

        // Only text content goes through the sensitive-word filter, and the prefix is added before
        // it, so the sender name is filtered too.
        if (message.content instanceof TextMessageContent) {
            messageStr = SensitiveManager.getInstance().replaceSensitiveWord(messageStr);
        }


        content.put("title", "");
        content.put("body", messageStr);

        Map<String, Object> map = new HashMap<>();
        // The conversation type is shifted up by one before being sent as a string; for example, a
        // type value of 0 goes out as "1".
        int conType = message.conversation.type.getValue() + 1;
        map.put(TARGET_ID, message.conversation.target);
        map.put(CONVERSATION_TYPE, String.valueOf(conType));
        map.put(PUSH_PAGE, String.valueOf(LocalPushConfig.getInstance().getPushPage()));

        content.put("extras", map);

        data.put("fireDate", 0);
        data.put("timeInterval", 0);

        LocalPushProviderService pushService = ServiceLocator.getService(LocalPushProviderService.class);
        if (pushService != null) {
            pushService.sendPushMessage(1000, content, data, (code, msg) -> {
                IMLogUtil.xlogD("发送本地im通知：" + code);
            });
        }


    }

    /**
     * Creates the shared callback once and registers it on every call; nothing is registered if no
     * push service is found.
     */
    public void registerPushClickListener() {
        if (callback == null) {
            callback = new LocalPushCallback();
        }
        LocalPushProviderService pushService = ServiceLocator.getService(LocalPushProviderService.class);
        if (pushService != null) {
            pushService.registerDidReceiveLocalMessageCallback(callback);
        }
    }


    public class LocalPushCallback implements LocalPushHandleCallback {

        private LocalPushCallback() {
        }

        @Override
        public void onHandlePush(int appStatus, Map<String, Object> params) {
            // Reads back the extras stored by addLocalPushMessage; the values are cast to String
            // because they were stored as strings.
            String conversationType = (String) params.get(CONVERSATION_TYPE);
            String targetId = (String) params.get(TARGET_ID);
            String pageStr = (String) params.get(PUSH_PAGE);
            if (pageStr != null) {
                // Page "1" opens the IM screen on the game activity, page "2" opens the chat with
                // the stored conversation type and target, and any other value is ignored.
                if (pageStr.equals(CLICK_PUSH_PAGE_IM)) {
                    IMIntentUtil.startIMFragment((FragmentActivity) IxriZaCore.getGameActivity(), null);
                } else if (pageStr.equals(CLICK_PUSH_PAGE_CONVERSATION)) {
                    IMLuaBridgeProxy.chatTargetId(conversationType, targetId, null);
                }
            }
        }
    }

}
