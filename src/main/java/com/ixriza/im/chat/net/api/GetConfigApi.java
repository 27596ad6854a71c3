/*
 * Requests the channel's IM configuration and turns the response into a ConfigResult for the
 * caller. The body is built from the application context held by IxriZaCore, so no Context has to
 * be passed in. Server failures keep their own channel and reach the caller's onServerFailure.
 * Transport failures reach onFailure unchanged. getConfigService exposes a typed service for the
 * same base URL, but getConfig itself posts through OKHttpHelper.
 */
package com.ixriza.im.chat.net.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.ConfigResult;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.chat.net.service.GetConfigService;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取渠道IM配置信息
 */
public class GetConfigApi {

    /**
     * Fetches the channel IM config. Transport and server failures are passed on to the callback,
     * and parse failures are reported as "-1".
     */
    public static void getConfig(final Callback<ConfigResult> configResultCallback) {
        Map<String, Object> map = new HashMap<>(1);
        String body = RequestMapFactory.genMap(IxriZaCore.getApplicationContext(), map);
        OKHttpHelper.post(ApiConstants.API_GETCONFIG, body, new Callback<HttpResult>() {
            @Override
            public void onSuccess(HttpResult httpResult) {
                // A null httpResult throws on getRspData inside this try, so it is also reported
                // as "-1" rather than dropped.
                try {
                    String temp = httpResult.getRspData();
                    // The data is URL-decoded before parsing. An empty value becomes "", which
                    // Gson turns into null, giving the "-1" failure below.
                    if (TextUtils.isEmpty(temp)) {
                        temp = "";
                    } else {
                        temp = URLDecoder.decode(temp, "UTF-8");
                    }
                    Gson gson = new Gson();
                    ConfigResult result = gson.fromJson(temp, ConfigResult.class);
                    if (result != null) {
                        if (configResultCallback != null) {
                            configResultCallback.onSuccess(result);
                        }
                    } else {
                        if (configResultCallback != null) {
                            configResultCallback.onFailure("-1", "json exception");
                        }
                    }
                } catch (Exception e) {
                    if (configResultCallback != null) {
                        configResultCallback.onFailure("-1", "json exception");
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                if (configResultCallback != null) {
                    configResultCallback.onFailure(errorCode, message);
                }
            }

            @Override
            public void onServerFailure(String errorCode, String message) {
                if (configResultCallback != null) {
                    configResultCallback.onServerFailure(errorCode, message);
                }
            }
        });
    }

    /**
     * Returns the IxriZaHttp service for GetConfigService at the current base URL. getConfig does
     * not use it.
     */
    public static GetConfigService getConfigService() {
        return IxriZaHttp.getApiService(ApiConstants.getBaseUrl(), GetConfigService.class);
    }
}
