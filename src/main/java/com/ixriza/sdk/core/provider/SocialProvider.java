package com.ixriza.sdk.core.provider;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

/**
 * The SDK's support pages
 */
public class SocialProvider {
    public static final String PAGE_SUPPORT = "support";

    /**
     * Opens the player support (feedback) page the SDK settings name
     *
     * @param entry where the player comes from, passed to the page; null for none
     */
    public static void openFeedback(Activity activity, String entry) {
        Uri.Builder page = Uri.parse(SdkHttpUrlManager.getBaseUrl(PAGE_SUPPORT)).buildUpon()
                .appendQueryParameter("appId", IxriZaCore.getGameAppId())
                .appendQueryParameter("lang", IxriZaCore.getGameLanguageStr());
        if (!TextUtils.isEmpty(entry)) {
            page.appendQueryParameter("entry", entry);
        }
        AppUtil.openLinkInBrowser(activity, page.build().toString());
    }
}
