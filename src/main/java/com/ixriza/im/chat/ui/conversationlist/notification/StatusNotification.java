package com.ixriza.im.chat.ui.conversationlist.notification;

/** a line above the conversation list, such as the connection status */
public class StatusNotification {
    public String text;

    public StatusNotification(String text) {
        this.text = text;
    }
}
