package com.ixriza.sdk.service.provider;

import android.app.Activity;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.OneMTFAQ;
import com.ixriza.sdk.social.web.SocialWebActivity;

import java.util.Collections;

/** the support pages the account screens open: one FAQ question, the account deletion page */
public class SocialActionProviderService {

    public void openFaqQuestion(String questionCode) {
        OneMTFAQ.showSingleFAQ(IxriZaCore.getGameActivity(), questionCode);
    }

    /** @param source the screen it is opened from */
    public void showAccountLogout(Activity activity, String source) {
        SocialWebActivity.openPage(activity, "account_logout", Collections.singletonMap("source", source));
    }
}
