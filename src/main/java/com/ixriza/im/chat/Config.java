package com.ixriza.im.chat;

import android.text.TextUtils;

import com.ixriza.im.chat.net.api.ApiConstants;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The IM's servers and the user's line. The addresses are the SDK settings' baseUrls: "im" (and
 * "im_review", "im_debug", "im_beta", "im_dev" for the other environments) for HTTP, "im_longlink"
 * (host and port) for the long link; a missing one is the SDK's own server.
 */
public class Config {
    /** the HTTP server a game under review is sent to */
    public static final String APP_SERVER_REVIEW_HOST = url("im_review");
    /** two sends closer than this (ms) are one click */
    public static final long DOUBLECLICK_INTERVAL = 1000;
    /** a server address the game gives for tests; it replaces the environment's while set */
    public static String APP_SERVER_HOST_TEMP;

    /** the line the auth put the user on, and the lines whose conversations are listed */
    public static int line;
    public static List<Integer> lines = Collections.singletonList(0);
    public static List<Conversation.ConversationType> types = Arrays.asList(Conversation.ConversationType.Single,
            Conversation.ConversationType.Group);

    private static String environment = "im";

    private static String url(String tag) {
        String url = SDKConfigManager.getSDKConfig().getBaseUrls().get(tag);
        return url != null ? url : SdkHttpUrlManager.getBaseUrl("im");
    }

    public static int getLine() {
        return line;
    }

    public static void setLine(int line) {
        Config.line = line;
        lines = Collections.singletonList(line);
    }

    public static List<Integer> getLines() {
        return lines;
    }

    private static void setHttpEnvironment(String tag) {
        environment = tag;
        ApiConstants.setBaseUrl(TextUtils.isEmpty(APP_SERVER_HOST_TEMP) ? url(tag) : APP_SERVER_HOST_TEMP);
    }

    public static void setReviewHttpEnvironment() {
        setHttpEnvironment("im_review");
    }

    public static void setDebugHttpEnvironment() {
        setHttpEnvironment("im_debug");
    }

    public static void setBetaHttpEnvironment() {
        setHttpEnvironment("im_beta");
    }

    public static void setDevHttpEnvironment() {
        setHttpEnvironment("im_dev");
    }

    public static void setReleaseHttpEnvironment() {
        setHttpEnvironment("im");
    }

    public static String getLonglinkServer() {
        return URI.create(url("im_longlink")).getHost();
    }

    public static int getLonglinkPort() {
        return URI.create(url("im_longlink")).getPort();
    }
}
