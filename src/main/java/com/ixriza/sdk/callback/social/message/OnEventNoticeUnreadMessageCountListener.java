/*
 * Receives the count of unread event notices.
 */
package com.ixriza.sdk.callback.social.message;

public interface OnEventNoticeUnreadMessageCountListener {
    void onUnreadMessageCountReceived(int count);
}
