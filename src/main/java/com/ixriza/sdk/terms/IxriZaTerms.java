/*
 * Shows the terms page over the game in a dialog the player can only leave by accepting or
 * refusing. The dialog comes from the "sdk_terms_dialog" layout, with a SocialWebView loading the
 * terms page inside "terms_page". The static dialog field holds the one on screen: each show first
 * dismisses any earlier one, and each button dismisses it before calling back.
 */
package com.ixriza.sdk.terms;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixriza.sdk.social.web.SocialWebActivity;
import com.ixriza.sdk.social.web.SocialWebView;

/**
 * The policy terms the player accepts or refuses, shown over the game
 */
public class IxriZaTerms {
    /**
     * The dialog on screen, or null once dismissed.
     */
    private static Dialog dialog;

    public static void showPolicyTerms(Activity activity, final ResultCallback callback) {
        hidePolicyTerms();
        final Dialog terms = new Dialog(activity);
        terms.setContentView(activity.getResources().getIdentifier("sdk_terms_dialog", "layout", activity.getPackageName()));
        // Back and outside taps cannot close it, so one of the two buttons must be pressed.
        terms.setCancelable(false);
        SocialWebView page = new SocialWebView(activity);
        ((ViewGroup) terms.findViewById(id(activity, "terms_page"))).addView(page);
        page.loadUrl(SocialWebActivity.pageUrl("terms", null));
        ((Button) terms.findViewById(id(activity, "terms_accept"))).setOnClickListener(v -> {
            // Hidden before the callback, so a callback that shows the terms again keeps its new
            // dialog.
            hidePolicyTerms();
            callback.onAccept();
        });
        ((Button) terms.findViewById(id(activity, "terms_refuse"))).setOnClickListener(v -> {
            hidePolicyTerms();
            callback.onRefuse();
        });
        dialog = terms;
        terms.show();
    }

    public static void hidePolicyTerms() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
