package com.ixriza.sdk.user.base;

import com.ixriza.sdk.social.web.SocialWebActivity;

/** The terms of service and the privacy policy the login and register screens ask the player to accept: pages of the SDK server */
public class PrivacyAgreementManager {

    public static boolean isPrivacyAgreementLayoutVisible() {
        return true;
    }

    public static String getActualServiceUrl() {
        return SocialWebActivity.pageUrl("terms", null);
    }

    public static String getActualPrivacyUrl() {
        return SocialWebActivity.pageUrl("privacy", null);
    }
}
