/*
 * Plain mutable holder for one chat message: ids, owning conversation, timestamp, sender, raw and
 * display content, direction, status, type code and an extra string. It has no validation and no
 * equals or hashCode, so two messages compare equal only when they are the same object.
 */
package com.ixriza.im.entry;

public class IMMessage {

    public long messageId;
    public long messageUid;
    /**
     * Points to the conversation this message belongs to. IMConversation can in turn hold a
     * message as lastMessage, so the two may reference each other.
     */
    public IMConversation conversation;
    public long timeStamp;
    public String sender;
    /**
     * content and displayContent are stored separately, and nothing here derives one from the
     * other.
     */
    public String content;
    public String displayContent;
    /**
     * direction, status and messageType are bare int codes, and this class defines no meaning or
     * range for them.
     */
    public int direction;
    public int status;
    public int messageType;
    public String extra;

    public IMMessage() {

    }

    public String getContent() {
        return content;
    }

    public IMConversation getConversation() {
        return conversation;
    }

    public int getDirection() {
        return direction;
    }

    public String getDisplayContent() {
        return displayContent;
    }

    public long getMessageId() {
        return messageId;
    }

    public long getMessageUid() {
        return messageUid;
    }

    public String getSender() {
        return sender;
    }

    public int getStatus() {
        return status;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getExtra() {
        return extra;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setConversation(IMConversation conversation) {
        this.conversation = conversation;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setDisplayContent(String displayContent) {
        this.displayContent = displayContent;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setMessageUid(long messageUid) {
        this.messageUid = messageUid;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }


    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
