/*
 * Bridges IM events to the game side through one shared instance. Conversation changes, portrait
 * and message clicks, unread counts and latest messages are packed into JSONObjects and handed to
 * the single game callback; each of these methods checks that callback for null first and sends
 * nothing while it is unset. Send-status changes go to every registered OnSendMessageCallback
 * instead. Parsed card content flows back in through parseMsgContentCallBack, where it is cached
 * and posted to the main handler for each CallGameJavaBackListener. sendShareMessage builds and
 * sends a rich share message, adding group extra data for group chats.
 */
package com.ixriza.im.game;

import android.text.TextUtils;
import android.util.Log;

import com.ixriza.im.DebugUtil;
import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.cache.ShareParseLruCache;
import com.ixriza.im.chat.ui.conversation.message.model.RichMessage;
import com.ixriza.im.client.message.GameExtra;
import com.ixriza.im.client.message.GroupTextVoiceLevelExtra;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.RichShareMessageContent;
import com.ixriza.im.client.message.RichShareTeamRequestMessageContent;
import com.ixriza.im.client.message.RichShareTeamResultMessageContent;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.SendMessageCallback;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.im.entry.IMSendMessageCallback;
import com.ixriza.im.entry.OneMTIMSDK;
import com.ixriza.im.entry.callback.OnSendMessageCallback;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallGameProxy {
  /**
   * The only game-side receiver; setCallback replaces it, and a null value turns forwarding off.
   */
  public OneMTIMSDK.IMCallback callback;

  /**
   * Receivers of send-status changes; addSendMessageCallback skips any listener already present by
   * equals, so each one is notified once per change.
   */
  public List<OnSendMessageCallback> sendMessageCallbacks = new ArrayList<>();

  /**
   * Instances come only from SingletonHolder.INSTANCE, so every caller shares the same listener
   * lists and callback.
   */
  private CallGameProxy() {

  }

  /**
   * Receivers of parsed card content, de-duplicated the same way as sendMessageCallbacks and
   * notified in the order they were added.
   */
  public List<CallGameJavaBackListener> mCallGameJavaBackListeners = new ArrayList<>();


  /**
   * The holder class is initialized by the JVM on first access, which makes creation lazy and
   * thread-safe without locking.
   */
  public static CallGameProxy getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public void addCallGameJavaBackListener(CallGameJavaBackListener listener) {
    if (!mCallGameJavaBackListeners.contains(listener)) {
      mCallGameJavaBackListeners.add(listener);
    }
  }

  public void addSendMessageCallback(OnSendMessageCallback sendMessageCallback) {
    if (!sendMessageCallbacks.contains(sendMessageCallback)) {
      sendMessageCallbacks.add(sendMessageCallback);
    }
  }

  public void onConversationAdded(Conversation conversation) {
    if (callback != null) {
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("targetId", conversation.target);
        // The game numbers conversation types one higher than the enum, so a type whose getValue()
        // is 0 arrives as 1.
        jsonObject.put("conversationType", conversation.type.getValue() + 1);
        IMLogUtil.xlogD("onConversationAdded:" + jsonObject.toString());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // Still called if a put failed, in which case the game gets whatever keys were set before
      // the failure.
      callback.onConversationAdded(jsonObject);
    }
  }

  /**
   * Same payload shape and offset type numbering as onConversationAdded.
   */
  public void onConversationRemoved(Conversation conversation) {
    if (callback != null) {
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("targetId", conversation.target);
        jsonObject.put("conversationType", conversation.type.getValue() + 1);
        IMLogUtil.xlogD("onConversationRemoved:" + jsonObject.toString());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      callback.onConversationRemoved(jsonObject);
    }
  }

  /**
   * Same payload shape and offset type numbering as onConversationAdded.
   */
  public void onConversationSwitched(Conversation conversation) {
    if (callback != null) {
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("targetId", conversation.target);
        jsonObject.put("conversationType", conversation.type.getValue() + 1);
        IMLogUtil.xlogD("onConversationSwitched:" + jsonObject.toString());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      callback.onConversationSwitched(jsonObject);
    }
  }

  public void onLatestMessage(JSONObject msg) {
    if (callback != null) {
      callback.onLatestMessages(msg);
    }
  }

  /**
   * A null or empty userId returns before any JSON is built; serverId is passed through even when
   * empty, and the user id goes out under the key gameUid.
   */
  public void onPortraitClick(String serverId, String userId) {
    if (TextUtils.isEmpty(userId)) {
      return;
    }
    try {
      if (callback != null) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("serverId", serverId);
        jsonObject.put("gameUid", userId);
        callback.onPortraitClick(jsonObject);
      }
    } catch (Throwable tr) {
      LogUtil.d(Log.getStackTraceString(tr));
    }
  }

  /**
   * Does not depend on the callback field; each registered send callback gets the same msg object.
   */
  public void onSendMessageStatusChanged(JSONObject msg) {
    for (OnSendMessageCallback sendMessageCallback : sendMessageCallbacks) {
      sendMessageCallback.onSendMessageStatusChanged(msg);
    }
  }

  public void onUIChanged(boolean isVisible) {
    if (callback != null) {
      callback.onUIChanged(isVisible);
    }
  }

  /**
   * Copies the map entry by entry with the keys unchanged, e.g. {"g1"=3} becomes {"g1":3}. A null
   * map sends nothing, and a null count leaves its key out because JSONObject.put with a null
   * value removes the key.
   */
  public void onUnreadCountChange(Map<String, Integer> unreadCount) {
    try {
      JSONObject countJSON = new JSONObject();
      if (null != callback) {
        if (null != unreadCount) {
          for (Map.Entry<String, Integer> entry : unreadCount.entrySet()) {
            countJSON.put(entry.getKey(), entry.getValue());
          }
          callback.onUnreadCountChange(countJSON);
        }
      }
    } catch (Throwable tr) {

    }
  }

  /**
   * Wraps the total as {"count": n}; the callback is still invoked if the put fails.
   */
  public void onUnreadMessageCount(int count) {
    if (callback != null) {
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("count", count);
      } catch (JSONException e) {
        LogUtil.d(Log.getStackTraceString(e));
      }
      callback.onUnreadMessageCount(jsonObject);
    }
  }

  public void parseMsgContent(Message message, String content) {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("content", content);
      // The id is scoped to the conversation, e.g. target "g1" and uid 42 become "g1_42"; a null
      // message or conversation throws and is logged below.
      jsonObject.put("messageUid", message.conversation.target +"_" + message.messageUid);
      if (callback != null) {
        callback.onParseMsgContent(jsonObject);
      }
      // Both logs run even when no callback is set.
      IMLogUtil.e("parseMsgContent:" +jsonObject);
      IMLogUtil.e("parseMsgContent:" + DebugUtil.INSTANCE.stackTrace(this, 10));
    } catch (Throwable tr) {
      LogUtil.d(Log.getStackTraceString(tr));
    }
  }

  /**
   * Takes the game's parsed result for one card and decides whether it changes what is shown. It
   * looks up the cached content for (targetId, -1L, messageUid). Empty content or a stateless
   * RichMessage always leads to an update. For example, a cached status of 2 with
   * showContentFromMentionType 2 returns early, while 3 overwrites the cache and notifies the
   * listeners.
   */
  public void parseMsgContentCallBack(String targetId, Long messageUid, String showContent, int showContentFromMentionType) {
    String content =
        ShareParseLruCache.getInstance()
            .getShareParseContent(targetId, -1L, messageUid);
    RichMessage richMessage;
    if (TextUtils.isEmpty(content)) {
      richMessage = null;
    } else {
      richMessage =
          GsonUtil.fromJsonStr(
              content,
              RichMessage.class);
    }
    if (richMessage != null && richMessage.isStateful()
        && richMessage.getStatus() == showContentFromMentionType) {
      IMLogUtil.e("parseMsgContentCallBack:状态一样，不用更新");
      return;
    }
    // kept for the card's next showing, in this chat screen or a later one
    ShareParseLruCache.getInstance().addShareParseContent(targetId, messageUid, showContent);
    // Listeners run on the ChatManager main handler's thread; the list is read when the task runs,
    // so a listener removed before then is not called.
    ChatManager.Instance().getMainHandler().post(()->{
      for (CallGameJavaBackListener callGameJavaBackListener : mCallGameJavaBackListeners) {
        callGameJavaBackListener.parseMsgContentCallBack(targetId, messageUid, showContent, showContentFromMentionType);
      }
    });
  }

  /**
   * List.remove drops the first equal entry, which is the only one since adds skip duplicates.
   */
  public void removeCallGameJavaBackListener(CallGameJavaBackListener listener) {
    if (mCallGameJavaBackListeners.contains(listener)) {
      mCallGameJavaBackListeners.remove(listener);
    }
  }

  public void removeSendMessageCallback(OnSendMessageCallback sendMessageCallback) {
    if (sendMessageCallbacks.contains(sendMessageCallback)) {
      sendMessageCallbacks.remove(sendMessageCallback);
    }
  }

  /**
   * Unlike parseMsgContent, the raw messageUid is sent, together with the local messageId; a null
   * message is caught and logged.
   */
  public void selectMessageItem(String content, Message message) {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("content", content);
      jsonObject.put("messageId", message.messageId);
      jsonObject.put("messageUid", message.messageUid);
      if (callback != null) {
        callback.onMessageItemClick(jsonObject);
      }
    } catch (Throwable tr) {
      LogUtil.d(Log.getStackTraceString(tr));
    }
  }

  /**
   * Builds an outgoing message already marked Send/Sending, with the local clock as its
   * serverTime. conversationType goes to ConversationType.type as given, and data goes unchanged
   * into the content constructor. The callback parameter shadows the field of the same name.
   */
  public void sendShareMessage(final String userId, int conversationType, int messageType, final String data, final IMSendMessageCallback callback) {
    Message richMessage = new Message();
    richMessage.direction = MessageDirection.Send;
    richMessage.status = MessageStatus.Sending;
    richMessage.serverTime = System.currentTimeMillis();
    richMessage.conversation = new Conversation(Conversation.ConversationType.type(conversationType), userId, Config.getLine());
    // Type 2000 builds a team request, 2001 a team result, and any other value a plain share.
    switch (messageType){
      case 2000:
        richMessage.content = new RichShareTeamRequestMessageContent(data);
        break;
      case 2001:
        richMessage.content = new RichShareTeamResultMessageContent(data);
        break;
      default:
        richMessage.content = new RichShareMessageContent(data);
        break;
    }

    //当是群聊的时候拼上bizType
    if (richMessage.conversation.type == Conversation.ConversationType.Group){
      // For groups, bizType is read from the group's level extra, left empty when that is absent,
      // and stored with the current server id in a GameExtra. That extra is created if missing and
      // then serialized into content.extra.
      GroupTextVoiceLevelExtra groupTextVoiceLevelExtra = ChatManager.Instance().getGroupInfo(richMessage.conversation.target,false).groupTextVoiceLevelExtra;
      String bizType = "";
      if (groupTextVoiceLevelExtra != null){
        bizType = groupTextVoiceLevelExtra.bizType;
      }
      if (richMessage.messageExtra == null){
        richMessage.messageExtra = new GameExtra();
      }
      GameExtra gameExtra = richMessage.messageExtra;
      gameExtra.bizType = bizType;
      gameExtra.serverId = IMParameter.getInstance().getServerid();
      try {
        richMessage.content.extra = GsonUtil.toJsonStr(richMessage.messageExtra);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }

    // Only onFail and onSuccess reach the game callback, which may be null; onPrepare is ignored.
    ChatManager.Instance().sendMessage(richMessage, 0,new SendMessageCallback() {
      @Override
      public void onFail(int errorCode) {
        if (callback != null){
          callback.onFail(errorCode);
        }
      }

      @Override
      public void onPrepare(long messageId, long savedTime) {

      }

      @Override
      public void onSuccess(long messageUid, long timestamp) {
        if (callback != null){
          callback.onSuccess();
        }
      }
    });
  }

  public void setCallback(OneMTIMSDK.IMCallback callback) {
    this.callback = callback;
  }

  public static final class SingletonHolder {
    public static final CallGameProxy INSTANCE = new CallGameProxy();
  }

  /**
   * Implemented by receivers that get parsed card content on the main handler's thread.
   */
  public interface CallGameJavaBackListener{

    void parseMsgContentCallBack(String targetId, Long messageUid, String showContent, int showContentFromMentionType);
  }



}
