/*
 * Base for JavaScript bridges. bind registers this object on a SocialWebView under
 * getJsInterfaceName, and unbind removes it and clears both references. runJs sends calls back
 * into the page only while a web view is bound.
 */
package com.ixriza.sdk.social.web;

import android.annotation.SuppressLint;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public abstract class JsInterface implements IJsInterface {
    /**
     * Names of page-side functions that native code calls back; RESPONSE_IM_FUNCTION selects the
     * IM path in runJs.
     */
    public static String RESPONSE_COMMON_FUNCTION = "nativeOn";
    public static String RESPONSE_JS_FUNCTION = "nativeOnResponse";

    public static String RESPONSE_IM_FUNCTION = "nativeOnIMMessage";

    public AppCompatActivity mActivity;
    public SocialWebView mWebView;


    @Override
    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    public void bind(AppCompatActivity activity, SocialWebView webView) {
        if (activity == null || webView == null) {
            throw new IllegalArgumentException("参数不能为空");
        }

        // Removes the interface from any previously bound web view, so rebinding to another view
        // doesn't leave it exposed on the old one.
        unbind();

        mActivity = activity;
        mWebView = webView;

        mWebView.addJavascriptInterface(this, getJsInterfaceName());
    }

    @Override
    public void unbind() {
        if (mWebView != null) {
            // The name must match the one used in bind, so getJsInterfaceName needs to return the
            // same value each time.
            mWebView.removeJavascriptInterface(getJsInterfaceName());
        }
        mWebView = null;
        mActivity = null;
    }


    /**
     * Does nothing by default; subclasses override it to handle forwarded results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Does nothing when unbound. RESPONSE_IM_FUNCTION goes through runJsForIM, and every other
     * method name goes through runJs.
     */
    public void runJs(String jsMethod, Object... param) {
        if (mWebView != null) {
            if (RESPONSE_IM_FUNCTION.equals(jsMethod)) {

                mWebView.runJsForIM(jsMethod, param);

            } else {

                mWebView.runJs(jsMethod, param);
            }
        }
    }

    public boolean hasBind() {
        return mActivity != null && mWebView != null;
    }

    public AppCompatActivity getActivity() {
        return mActivity;
    }
}
