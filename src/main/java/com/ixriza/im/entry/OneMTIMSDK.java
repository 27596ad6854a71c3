/*
 * Static entry points for the host app. The calls read the chat conversation list and turn it into
 * JSON, and they write UI and display settings into shared singletons such as IMParameter. Game
 * share, message parsing and send-callback registration go through CallGameProxy, and connecting
 * and disconnecting go through ConnectProxy. Settings are stored in those shared objects, not in
 * this class, so they only affect code that reads them after the call. The nested interfaces are
 * the callback types the host implements and passes to these methods.
 */
package com.ixriza.im.entry;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import androidx.annotation.FloatRange;

import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.cache.SwitchManager;
import com.ixriza.im.chat.connect.ConnectProxy;
import com.ixriza.im.chat.push.PushImManager;
import com.ixriza.im.chat.repository.DefaultConversationListRepository;
import com.ixriza.im.chat.ui.ModifiedResources;
import com.ixriza.im.chat.ui.forbid.ForbidInstance;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.callback.OnSendMessageCallback;
import com.ixriza.im.game.CallGameProxy;
import com.ixriza.im.game.MessagePreviewManager;
import com.ixriza.sdk.core.util.GsonUtil;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OneMTIMSDK {


    /**
     * Upper bound for setBlurRadius, which scales its 0..1 fraction by it; for example, 0.5
     * becomes (int)(30 * 0.5) = 15.
     */
    public static final int MAX_BLUR_RADIUS = 30;
    /**
     * Upper bound for setAlpha, which scales its 0..1 fraction by it; for example, 0.4 becomes
     * (int)(255 * 0.4) = 102.
     */
    public static final int MAX_ALPHA = 255;

    // ==============================get IM show Conversation start============================

    /**
     * 获取当前的会话列表
     */
    @Deprecated
    public static List<ConversationInfo> getConversations() {
        // Returns only the in-memory list as model objects. Unlike getConversationList it has no
        // database fallback.
        return DefaultConversationListRepository.INSTANCE.getConversationListFromMem();
    }

    /**
     * Reads the in-memory list first and falls back to the database only when memory gives null or
     * an empty list. If both are empty, the result is an empty JSONArray. Each conversation
     * becomes one object with targetId, conversationType, bizType and info.
     */
    public static JSONArray getConversationList() {
        JSONArray result = new JSONArray();
        try {
            List<ConversationInfo> conList = DefaultConversationListRepository.INSTANCE.getConversationListFromMem();
            if (conList == null || conList.isEmpty()) {
                conList = DefaultConversationListRepository.INSTANCE.getConversationListFromDB();
            }
            if (conList == null || conList.isEmpty()) {
                return result;
            }
            for (ConversationInfo con : conList) {
                JSONObject conObj = new JSONObject();
                conObj.put("targetId",con.conversation.target);
                // The exported type is the enum value plus one, so a conversation whose getValue()
                // is 0 is reported as 1. Readers of this JSON must undo that offset.
                conObj.put("conversationType",con.conversation.type.getValue()+1);
                conObj.put("bizType",DefaultConversationListRepository.INSTANCE.getConversationDetail(con).bizType);

                if (con.conversation.isGroup()) {
                    // For groups, the whole group info object is serialized to a JSON string by
                    // Gson. For users, only the extra field of the user info goes into info.
                    String jsonStr = GsonUtil.toJsonStr(ChatManager.Instance().getGroupInfo(con.conversation.target,false));
                    conObj.put("info",jsonStr);
                } else {
                    conObj.put("info",ChatManager.Instance().getUserInfo(con.conversation.target,false).extra);
                }
                result.put(conObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // ==============================get IM show Conversation end============================

    // ==============================IM Business start============================

    public static void setCurConversation(String target, int conversationType) {
        // The background-switch flag is set before setupConversation runs, so it is already in
        // place while the conversation is being switched.
        IMParameter.getInstance().setSwitchConversationBg(true);
        DefaultConversationListRepository.INSTANCE.setupConversation(target, conversationType);
    }

    // ==============================IM Business end============================

    // ==============================IM UI start============================

    public static void setSupportPreviewPrivate(boolean isSupportPreviewPrivate) {
        IMParameter.getInstance().setSupportPreviewPri(isSupportPreviewPrivate);
    }

    public static void showToast(String message) {
        UIUtils.showCustomToast(message, Toast.LENGTH_SHORT);
    }

    public static void setNeedCurConversationUnread(boolean isNeed) {
        IMParameter.getInstance().setNeedCurConversationUnread(isNeed);
    }

    public static void setShowExpandSwitch(boolean needRequestSwitch) {
        IMParameter.getInstance().setShowExpandSwitch(needRequestSwitch);
    }

    public static void setShowBlackSwitch(boolean needRequestSwitch) {
        SwitchManager.getInstance().setBlackSwitch(needRequestSwitch);
    }

    public static Resources getResources(Resources resources, Context context) {
        // Besides wrapping the resources, every call turns on the adapt flag in IMParameter as a
        // side effect.
        IMParameter.getInstance().setNeedChangeAdapt(true);
        return ModifiedResources.get(resources, context);
    }

    public static Resources.Theme getTheme(Resources.Theme theme, Context context) {
        return ModifiedResources.getTheme(theme, context);
    }

    @Deprecated
    public static void setAdaptParams(boolean isDesignWidth, int designDpSize) {
        IMParameter.getInstance().setAdaptParams(isDesignWidth, designDpSize);
    }

    public static void autoConvertDensity(Resources resources) {
    }

    public static void setAlpha(@FloatRange(from = 0f, to = 1f) float alpha) {
        // The bounds are enforced here because @FloatRange is only an annotation. The alpha and
        // blur settings exclude each other: setting alpha zeroes the blur radius, so whichever
        // setter runs last wins.
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > 1) {
            alpha = 1;
        }
        IMParameter.getInstance().setBlurRadius(0);
        IMParameter.getInstance().setAlpha((int) (MAX_ALPHA * alpha));
    }

    public static void setBlurRadius(@FloatRange(from = 0f, to = 1f) float blurRadius) {
        // The cast truncates, so 0.99 gives (int)(29.7) = 29. The full 30 is reached only at 1.
        // This setter zeroes alpha, the mirror image of setAlpha.
        if (blurRadius < 0) {
            blurRadius = 0;
        }
        if (blurRadius > 1) {
            blurRadius = 1;
        }
        IMParameter.getInstance().setAlpha(0);
        IMParameter.getInstance().setBlurRadius((int) (MAX_BLUR_RADIUS * blurRadius));
    }

    public static void setBottomHeight(double bottomHeight) {
        // Negative heights are raised to 0; there is no upper limit.
        if (bottomHeight < 0) {
            bottomHeight = 0;
        }
        IMParameter.getInstance().setBottomHeight(bottomHeight);
    }

    // 设置标题高度
    public static void setTitlebarHeight(int titleHeight) {
        IMParameter.getInstance().setTitlebarHeight(titleHeight);
    }

    // 推送
    public static void push(String pushContent) {
        PushImManager.getInstance().addPushContent(pushContent);
    }

    // 隐藏
    public static void hideUI(FragmentActivity fragmentActivity) {
        // hideUI hides the chat fragments, whereas offline and closeUI both destroy them through
        // the same call.
        IMIntentUtil.hideAllIMFragment(fragmentActivity);
    }

    // 下线
    public static void offline(FragmentActivity fragmentActivity) {
        IMIntentUtil.destroyAllUIFragment(fragmentActivity);
    }

    // 关闭UI
    public static void closeUI(FragmentActivity fragmentActivity) {
        IMIntentUtil.destroyAllUIFragment(fragmentActivity);
    }

    public static void getLatestMessages(String targetId, int conversationType, int limitCount) {
        MessagePreviewManager.getInstance().getLatestMessages(targetId,conversationType,limitCount);
    }
    // ==============================IM UI end============================

    // ==============================IM save/get data start============================

    public static void initIM(final Application application,
                              final IIMInitCallback initCallback, final IMCallback imCallback) {
        // A new ConnectProxy is built for each call and then dropped, so nothing here ties initIM
        // and disconnectIM to the same proxy instance.
        ConnectProxy connectProxy = new ConnectProxy();
        connectProxy.initIM(application, initCallback, imCallback);
    }

    public static void disconnectIM(boolean isSwitchUser) {
        ConnectProxy connectProxy = new ConnectProxy();
        connectProxy.disconnectIM(isSwitchUser);
    }
    
    public static void sendShareMessage(String target, int conversationType,int shareType, String content, IMSendMessageCallback iImSendMessageCallback) {
        // Both the routing data and the full share content are written at error level before the
        // call is forwarded.
        IMLogUtil.e("发送富文本分享: 会话:"+target+"==="+conversationType + " 分享类型:"+ shareType);
        IMLogUtil.e("发送富文本分享:"+content);

        CallGameProxy.getInstance().sendShareMessage(target, conversationType,shareType, content,iImSendMessageCallback);
    }

    /**
     * messageUid is a boxed Long; if it is null, the log prints "null" and the null is forwarded
     * as is.
     */
    public static void parseMsgContentCallBack(String target,Long messageUid,String content,int type) {
        IMLogUtil.e("消息解析完成:"+target+"=="+messageUid);
        IMLogUtil.e("消息解析完成:"+content);
        CallGameProxy.getInstance().parseMsgContentCallBack(target,messageUid,content,type);
    }

    /**
     * Registrations accumulate in CallGameProxy; pass the same instance to
     * unRegisterSendMessageCallback to remove it.
     */
    public static void registerSendMessageCallback(OnSendMessageCallback callback) {
        CallGameProxy.getInstance().addSendMessageCallback(callback);
    }

    public static void unRegisterSendMessageCallback(OnSendMessageCallback callback) {
        CallGameProxy.getInstance().removeSendMessageCallback(callback);
    }

    public static void setTempAddress(String url) {
        // Makes sure the temporary host always ends with a slash, so "api" is stored as "api/"
        // while "api/" is kept as is. A null url throws a NullPointerException at endsWith.
        if (!url.endsWith("/")) {
            Config.APP_SERVER_HOST_TEMP = url + "/";
        } else {
            Config.APP_SERVER_HOST_TEMP = url;
        }
    }

    public static void setUnReadIMMessageCountListener(IIMUnReadMessageCountListener imUnReadMessageListener) {
        // The listener is added to the shared manager and stays there until
        // removeUnReadIMMessageCountListener is called with the same instance.
        OnUnReadIMMessageListenerManager.getOnUnReadIMMessageListenerInstance().addIIMUnReadMessageCountListener(imUnReadMessageListener);
    }

    public static void removeUnReadIMMessageCountListener(IIMUnReadMessageCountListener imUnReadMessageListener) {
        OnUnReadIMMessageListenerManager.getOnUnReadIMMessageListenerInstance().removeIIMUnReadMessageCountListener(imUnReadMessageListener);
    }

    public static boolean getMuteStatus() {
        // The mute status is read from ForbidInstance's forbid flag.
        return ForbidInstance.getInstance().isForbid();
    }

    // ==============================IM save/get data end============================

    public interface IIMInitCallback {
        /**
         * IIMInitCallback is the type initIM takes as its first callback. Its failure method
         * receives the error code and message as strings.
         */
        void onComplete();

        void onFailure(String errorCode, String errorMessage);
    }

    public interface IIMCallback {
        void onSuccess();

        void onFailure(String errorCode, String errorMessage);
    }

    public interface IIMUnReadMessageCountListener {
        void onIMUnReadMessageCount(int unReadMsgCount);
    }

    public interface IIMUserSwitchListener {
        void onIMUserSwitch(long switchUid);
    }

    public interface IMCallback {
        /**
         * IMCallback is the second callback given to initIM. Most of its events carry their data
         * as a JSONObject, not as typed objects.
         */
        void onUIChanged(boolean isOpen);

        void onUnreadCountChange(JSONObject jsonObject);

        void onMessageItemClick(JSONObject jsonObject);

        void onPortraitClick(JSONObject jsonObject);


        void onConversationSwitched(JSONObject json);

        void onConversationAdded(JSONObject json);

        void onConversationRemoved(JSONObject json);

        void onParseMsgContent(JSONObject msgContent);

        void onUnreadMessageCount(JSONObject json);

        void onLatestMessages(JSONObject json);

    }
}
