/*
 * Listener told of conversations added, changed or removed, each reported as a list of the
 * affected conversations.
 */
package com.ixriza.im.entry;

import java.util.List;

public interface IMConversationListener {
    void onConversationAdded(List<IMConversation> conversations);

    void onConversationChanged(List<IMConversation> conversations);

    void onConversationRemoved(List<IMConversation> conversations);
}
