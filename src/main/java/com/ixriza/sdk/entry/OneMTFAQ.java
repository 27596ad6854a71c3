/*
 * Opens the FAQ and issue pages through SocialWebActivity.openPage, each with a page name and at
 * most one extra parameter. It also asks the server once for the "faq" unread count through
 * UnreadCounts.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;

import com.ixriza.sdk.callback.social.message.OnFAQUnreadMessageCountListener;
import com.ixriza.sdk.social.web.SocialWebActivity;

import java.util.Collections;

/**
 * The FAQ pages, and the support answers the player has not read
 */
public class OneMTFAQ {

    public static void setUnreadMessageListener(final OnFAQUnreadMessageCountListener listener) {
        UnreadCounts.fetch("faq", listener::onUnreadMessageCountReceived);
    }

    public static void showFAQ(Activity activity) {
        SocialWebActivity.openPage(activity, "faq", null);
    }

    public static void showFAQSection(Activity activity, String sectionCode) {
        // The section code is sent as the single query parameter "section".
        SocialWebActivity.openPage(activity, "faq-section", Collections.singletonMap("section", sectionCode));
    }

    /** the player's own questions; entry: where the player comes from */
    public static void showMyIssues(Activity activity, String entry) {
        // The entry value travels as the "entry" query parameter on the page URL.
        SocialWebActivity.openPage(activity, "my-issues", Collections.singletonMap("entry", entry));
    }

    public static void showSingleFAQ(Activity activity, String code) {
        SocialWebActivity.openPage(activity, "faq-item", Collections.singletonMap("code", code));
    }
}
