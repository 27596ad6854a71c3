/*
 * Wraps one client Message with per-row UI state for the conversation list: display name, role,
 * extra text, download progress, playback and translation flags, and cached formatted text.
 */
package com.ixriza.im.chat.ui.conversation.message.model;

import android.text.SpannableString;

import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.model.Conversation;

public class UiMessage {
    public Message message;
    public boolean isFocus;
    public boolean isSmoothScroll = false;//是否平滑滚动到此消息
    public String name = "";
    public String role = ""; //用户分组
    public String displayExtra = "";
    public boolean isDownloading;//下载中
    public int progress;
    public boolean isPlaying;//语音消息是否播放中
    public boolean isTransNetApiing;//消息是否在翻译中
    public SpannableString spannableString;//消息处理过后的内容，避免重复处理

    public UiMessage(Message message) {
        this.message = message;
    }

    /**
     * Equality ignores every UI field and rests on Conversation.isSame for the wrapped messages,
     * so a fresh wrapper for the same message matches an old one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || UiMessage.class != o.getClass()) {
            return false;
        }
        UiMessage item = (UiMessage) o;
        return Conversation.isSame(message, item.message);
    }

    /**
     * Stays consistent with equals by hashing only the wrapped message.
     */
    @Override
    public int hashCode() {
        return Conversation.hashCode(message);
    }
}
