package com.ixriza.sdk.core.provider;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.entry.OneMTFAQ;
import com.ixriza.sdk.social.web.SocialWebActivity;

import java.util.Collections;

/**
 * The SDK's support pages
 */
public class SocialProvider {

    /**
     * Opens the player support (feedback) page
     *
     * @param entry where the player comes from, passed to the page; null for none
     */
    public static void openFeedback(Activity activity, String entry) {
        SocialWebActivity.openPage(activity, "support",
                TextUtils.isEmpty(entry) ? null : Collections.singletonMap("entry", entry));
    }

    /** the player's support tickets (my issues) */
    public static void openMyIssues(Activity activity, String entry) {
        OneMTFAQ.showMyIssues(activity, entry);
    }

    /** a web page in the SDK's web screen; nothing without a URL */
    public static void openWebPage(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            SocialWebActivity.open(context, url);
        }
    }
}
