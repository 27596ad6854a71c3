/*
 * Opens the IM chat screen on behalf of the game. chatTargetId packs the target, the chat type,
 * the extra text and an openDetailChat flag into a Bundle, then posts gotoIMFragment, which starts
 * the IM fragment on the current game activity.
 */
package com.ixriza.im.game;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.core.IxriZaCore;

import androidx.fragment.app.FragmentActivity;

public class IMLuaBridgeProxy {

  /**
   * 简单聊聊
   * @param chatUIType      chatUI类型  1单聊，2群聊
   * @param targetId        指定目标id  单聊 uid ,群聊groupid
   * @param extra           附加参数   由游戏自定义传值
   */
  public static void chatTargetId(String chatUIType, String targetId,String extra){
    Bundle bundle = new Bundle();
    if (!TextUtils.isEmpty(targetId)) {
      bundle.putString("target", targetId);
    }
    // "1" maps to Single and "2" to Group; any other non-empty text stores -1, and an empty
    // chatUIType stores no key.
    int conversationType = -1;
    if (TextUtils.equals(chatUIType, "1")){
      conversationType = Conversation.ConversationType.Single.getValue();
    }else if (TextUtils.equals(chatUIType, "2")){
      conversationType = Conversation.ConversationType.Group.getValue();
    }
    if (!TextUtils.isEmpty(chatUIType)) {
      bundle.putInt("chatUIType", conversationType);
    }
    if (!TextUtils.isEmpty(extra)){
      bundle.putString("extra",extra);
    }
    bundle.putBoolean("openDetailChat", true);

    // Posting to ChatManager's main handler lets chatTargetId be called from any thread.
    ChatManager.Instance().getMainHandler().post(()->{
      gotoIMFragment(bundle);
    });

  }

  public static void gotoIMFragment(Bundle bundle) {
    FragmentActivity activity;
    // Throws ClassCastException if the game activity is not a FragmentActivity.
    activity = (FragmentActivity) IxriZaCore.getGameActivity();
    IMIntentUtil.startIMFragment(activity, bundle);

  }
}
