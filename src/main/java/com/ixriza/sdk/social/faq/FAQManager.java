package com.ixriza.sdk.social.faq;

import android.app.Activity;

import com.ixriza.sdk.social.web.SocialWebActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The FAQ and customer-service pages
 */
public class FAQManager {
    private static final FAQManager INSTANCE = new FAQManager();

    public static FAQManager getInstance() {
        return INSTANCE;
    }

    /** the conversation with customer service about this case */
    public void showCsSession(Activity activity, int id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        SocialWebActivity.openPage(activity, "cs-session", params);
    }

    /** a question the player asked that waits for an answer; from: where the player comes from */
    public void showPendingSession(Activity activity, int id, String from) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("from", from);
        SocialWebActivity.openPage(activity, "pending-session", params);
    }
}
