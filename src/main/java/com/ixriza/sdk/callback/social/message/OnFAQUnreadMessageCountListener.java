/*
 * Receives the count of unread FAQ messages.
 */
package com.ixriza.sdk.callback.social.message;

public interface OnFAQUnreadMessageCountListener {
    void onUnreadMessageCountReceived(int count);
}
