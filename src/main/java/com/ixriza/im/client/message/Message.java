package com.ixriza.im.client.message;

import com.ixriza.chat.core.R;
import com.ixriza.im.client.message.core.ContentTag;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.im.client.message.notification.NotificationMessageContent;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.entry.IMConversation;
import com.ixriza.im.entry.IMMessage;
import com.ixriza.im.util.GsonUtilExt;
import com.ixriza.im.util.UIUtils;

/**
 * A message: messageId is its row in the local store, messageUid its number on the server (0 until
 * the server has it), serverTime when it was sent.
 */
public class Message {
    public long messageId;
    public long messageUid;
    public Conversation conversation;
    public String sender;
    public MessageContent content;
    public MessageDirection direction;
    public MessageStatus status;
    public long serverTime;
    public GameExtra messageExtra;
    public String[] toUsers;
    /** the text as sent, its sensitive words masked (only on screen, never stored) */
    public String sensContent;
    /** the game's display text for a shared content, once the game parsed it */
    public String parseShowContent;
    private boolean needParse;

    /** true when the game should parse the content again though a display text is there */
    public boolean isNeedParse() {
        return needParse;
    }

    public void setNeedParse(boolean needParse) {
        this.needParse = needParse;
    }

    /** the content's type as its ContentTag gives it, 0 for a content with none */
    public int getContentType() {
        if (content instanceof UnknownMessageContent) {
            return ((UnknownMessageContent) content).type;
        }
        ContentTag tag = content == null ? null : content.getClass().getAnnotation(ContentTag.class);
        return tag == null ? 0 : tag.type();
    }

    /** a short text for the message, as a list or a notification shows it */
    public String getPreview() {
        if (content instanceof TextMessageContent) {
            return ((TextMessageContent) content).getContent();
        }
        if (content instanceof NotificationMessageContent) {
            return ((NotificationMessageContent) content).formatNotification(this);
        }
        if (content instanceof StickerMessageContent) {
            return ((StickerMessageContent) content).text;
        }
        if (content instanceof RichShareMessageContent) {
            return ((RichShareMessageContent) content).content;
        }
        if (content instanceof SoundMessageContent) {
            return "[" + UIUtils.getString(R.string.im_voice) + "] " + ((SoundMessageContent) content).getDuration() + "''";
        }
        return "[" + getContentType() + "]";
    }

    public IMMessage toIMMessage() {
        IMMessage message = new IMMessage();
        message.messageId = messageId;
        message.messageUid = messageUid;
        message.conversation = new IMConversation(conversation.type.getValue(), conversation.target);
        message.timeStamp = serverTime;
        message.sender = sender;
        message.content = GsonUtilExt.INSTANCE.toJsonWithEnum(content);
        message.displayContent = getPreview();
        message.direction = direction == null ? 0 : direction.ordinal();
        message.status = status == null ? 0 : status.ordinal();
        message.messageType = getContentType();
        message.extra = content == null ? null : content.extra;
        return message;
    }
}
