/*
 * Contract for a native object exposed to a web view's JavaScript under a fixed name, which can be
 * bound and unbound and is forwarded activity results.
 */
package com.ixriza.sdk.social.web;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public interface IJsInterface {
    /**
     * 暴露给Js的接口名称
     */
    String getJsInterfaceName();

    /**
     * 绑定webView对象
     *
     * @param activity
     * @param webView
     */
    void bind(AppCompatActivity activity, SocialWebView webView);

    /**
     * 取消绑定webview对象
     */
    void unbind();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
