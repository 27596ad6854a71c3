/*
 * Fetches a status number from the mute-status endpoint and hands only that number to the caller.
 * The encoded rspData is decoded and parsed into GetForbidResult. The caller then sees onSuccess
 * with the status, or onServerFailure("-3") when the response cannot be used. Transport and server
 * errors both reach the caller's onFailure.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.GetForbidResult;
import com.ixriza.im.chat.net.api.result.HttpResult;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class GetForbidApi {

	public static void getForbid(final Context context, final Callback<Integer> callback) {
		Map<String, Object> map = new HashMap<>();
		String temp = RequestMapFactory.genMap(context, map);
		OKHttpHelper.post(ApiConstants.API_GETMUTESTATUS, temp, new Callback<HttpResult>() {

			@Override
			public void onSuccess(HttpResult httpResult) {
				// A null result reaches no callback method.
				if (httpResult != null) {
					try {
						String temp = httpResult.getRspData();
						if (TextUtils.isEmpty(temp)) {
							temp = "";
						} else {
							temp = URLDecoder.decode(temp, "UTF-8");
						}
						Gson gson = new Gson();
						GetForbidResult result = gson.fromJson(temp, GetForbidResult.class);
						if (result != null && callback != null) {
							// Only result.status is passed on; the rest of GetForbidResult is not
							// used.
							callback.onSuccess(result.status);
						} else if (callback != null) {
							callback.onServerFailure("-3", "server back getForbidResult string exception");
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (callback != null) {
							callback.onServerFailure("-3", "server back getForbidResult string exception");
						}
					}
				}

			}

			@Override
			public void onFailure(String errorCode, String message) {
				if (callback != null) {
					callback.onFailure(errorCode, message);
				}
			}

			@Override
			public void onServerFailure(String errorCode, String message) {
				if (callback != null) {
					callback.onFailure(errorCode, message);
				}
			}
		});
	}
}
