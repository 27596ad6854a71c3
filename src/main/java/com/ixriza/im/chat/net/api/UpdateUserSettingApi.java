/*
 * Sends a change to a user's message settings (a type code and a status code) as a POST and relays
 * the outcome to the caller's callback. Failures pass through unchanged. On success the response's
 * rspData is URL-decoded as UTF-8 and handed on as a String rather than as an HttpResult.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.HttpResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 用户消息设置更改接口
 */
public class UpdateUserSettingApi {

    public static void updateUserSetting(Context context, int type, int status, final Callback callback) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", type);
        map.put("status", status);
        // RequestMapFactory builds the request parameter string from the map and the context.
        String params = RequestMapFactory.genMap(context, map);
        OKHttpHelper.post(ApiConstants.API_UPDATE_USER_SETTING, params, new Callback<HttpResult>() {
            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMessage);

                }
            }

            @Override
            public void onServerFailure(String error, String message) {
                if (callback != null) {
                    callback.onServerFailure(error, message);
                }


            }

            @Override
            public void onSuccess(HttpResult result) {
                String rspDat = "";
                try {
                    String rspData = result.getRspData();
                    // Null or empty rspData is reported as an empty string and is not decoded.
                    if (TextUtils.isEmpty(rspData)) {
                        rspDat = "";
                    } else {
                        rspDat = URLDecoder.decode(rspData, "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // If UTF-8 is reported as unsupported, the callback still receives onSuccess,
                    // but with null.
                    rspDat = null;
                }
                if (callback != null) {
                    callback.onSuccess(rspDat);
                }

            }


        });
    }

}
