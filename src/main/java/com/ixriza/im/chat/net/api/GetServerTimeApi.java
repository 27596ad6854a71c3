/*
 * Reads the server clock from the response and passes it to ServerTimeManager.setDiffServerTime.
 * Nothing is returned to any caller. An unsuccessful response, bad JSON, a transport failure or a
 * server failure all end without effect.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.im.chat.cache.ServerTimeManager;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.HttpResult;

import java.net.URLDecoder;

import org.json.JSONObject;

public class GetServerTimeApi {


    public static void getServerTimeApi(final Context context) {

        // A null map is passed, so the body holds only what genMap adds from the context.
        String body = RequestMapFactory.genMap(context, null);
        OKHttpHelper.post(ApiConstants.API_GET_TIME, body, new Callback<HttpResult>() {

            @Override
            public void onSuccess(HttpResult httpResult) {
                if (httpResult == null || !httpResult.isSuccess()) {
                    return;
                }
                try {
                    String temp = httpResult.getRspData();
                    if (TextUtils.isEmpty(temp)) {
                        temp = "";
                    } else {
                        temp = URLDecoder.decode(temp, "UTF-8");
                    }
                    // Expects a JSON object with a numeric "serverTime". A missing key or an empty
                    // body makes JSONObject throw, and the catch only prints the stack trace.
                    JSONObject jsob = new JSONObject(temp);
                    long serverTime = jsob.getLong("serverTime");
                    ServerTimeManager.getInstance().setDiffServerTime(serverTime);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String errorCode, String message) {

            }

            @Override
            public void onServerFailure(String errorCode, String message) {

            }
        });
    }
}
