package com.ixriza.sdk.social.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * The SDK's pages: a web view with script on, whose page the SDK can call into
 */
public class SocialWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public SocialWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
    }

    /** calls the page's function jsMethod with the parameters as JavaScript values */
    public void runJs(String jsMethod, Object... params) {
        StringBuilder call = new StringBuilder(jsMethod).append('(');
        for (int i = 0; params != null && i < params.length; i++) {
            if (i > 0) {
                call.append(',');
            }
            call.append(JSONObject.wrap(params[i]) instanceof String
                    ? JSONObject.quote((String) params[i]) : String.valueOf(JSONObject.wrap(params[i])));
        }
        evaluateJavascript(call.append(')').toString(), null);
    }

    /** the same for IM messages, which the page takes as one JSON text each */
    public void runJsForIM(String jsMethod, Object... params) {
        Object[] texts = new Object[params == null ? 0 : params.length];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(JSONObject.wrap(params[i]));
        }
        runJs(jsMethod, texts);
    }
}
