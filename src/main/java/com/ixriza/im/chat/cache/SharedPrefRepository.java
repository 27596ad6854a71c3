/*
 * Persists the last open conversation (target, type and bizType) and a review flag through
 * SpManager. Group conversations are always saved; other types are saved only while SwitchManager
 * reports private-chat preview as on. clearConversation resets the saved entry only when it
 * matches the given conversation on both target and type.
 */
package com.ixriza.im.chat.cache;

import android.text.TextUtils;

import com.ixriza.im.client.model.Conversation;
import com.ixriza.sdk.core.IxriZaCore;

public class SharedPrefRepository {


    public static void clearConversation(Conversation conversation) {

        if (conversation == null) {
            return;
        }

        String id = conversation.target;
        int type = conversation.type.getValue();

        // When nothing was saved, these come back as "" and -1 from SpManager's defaults.
        String providerId = getLastConversationTarget();
        int providerType = getLastConversationType();
        boolean sameTarget = TextUtils.equals(id, providerId);
        boolean sameType = type == providerType;

        if (sameTarget && sameType) {
            clearLastConversation();
        }
    }

    /**
     * Clearing writes "" and 0 instead of removing the keys, so afterwards getLastConversationType
     * returns 0 rather than -1.
     */
    public static void clearLastConversation() {
        SpManager.getInstance().putStringApply(SpManager.KEY_CURRENT_CONVERATION_TARGET, "");
        SpManager.getInstance().putIntApply(SpManager.KEY_CURRENT_CONVERATION_TYPE, 0);
        SpManager.getInstance().putStringApply(SpManager.KEY_CURRENT_CONVERATION_BIZTYPE, "");
    }

    public static String getLastConversationBizType() {

        return SpManager.getInstance().getValue(SpManager.KEY_CURRENT_CONVERATION_BIZTYPE);
    }

    public static String getLastConversationTarget() {

        return SpManager.getInstance().getValue(SpManager.KEY_CURRENT_CONVERATION_TARGET);
    }

    public static int getLastConversationType() {

        return SpManager.getInstance().getIntValue(SpManager.KEY_CURRENT_CONVERATION_TYPE);
    }

    public static boolean getReviewStatus() {
        return SpManager.getInstance().getBoolean(SpManager.KEY_REVIEW_STATUS);
    }

    /**
     * A single chat saved while getPrivateChatPreview is false leaves the previously stored
     * conversation unchanged.
     */
    public static void saveCurrentConversation(int type, String target, String bizType) {

        if (Conversation.ConversationType.Group == Conversation.ConversationType.type(type)) {
            SpManager.getInstance().putStringApply(SpManager.KEY_CURRENT_CONVERATION_TARGET, target);
            SpManager.getInstance().putIntApply(SpManager.KEY_CURRENT_CONVERATION_TYPE, type);
            SpManager.getInstance().putStringApply(SpManager.KEY_CURRENT_CONVERATION_BIZTYPE, bizType);
        } else {

            if (SwitchManager.getInstance().getPrivateChatPreview()) {
                SpManager.getInstance().putStringApply(SpManager.KEY_CURRENT_CONVERATION_TARGET, target);
                SpManager.getInstance().putIntApply(SpManager.KEY_CURRENT_CONVERATION_TYPE, type);
                SpManager.getInstance().putStringApply(SpManager.KEY_CURRENT_CONVERATION_BIZTYPE, bizType);
            }

        }
    }

    /**
     * Stores a snapshot of the core SDK's current game-review state as a boolean.
     */
    public static void saveReviewStatus() {
        SpManager.getInstance().putBoolean(SpManager.KEY_REVIEW_STATUS, IxriZaCore.isGameReviewing());
    }

}
