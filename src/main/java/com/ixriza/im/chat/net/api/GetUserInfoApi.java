/*
 * Looks up an IM user id for a userid and gameuid pair. Both values go in the body under the keys
 * "userid" and "gameuid". The decoded rspData is parsed into UserIdResult, and only its id string
 * is passed to the raw Callback. Every failure reaches the caller as onFailure: transport, server,
 * an unsuccessful response or an unusable body.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.chat.net.api.result.UserIdResult;
import com.ixriza.im.entry.IMLogUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class GetUserInfoApi {

	/**
	 * 根据业务系统内部uid 获取IM userId
	 *
	 * @param context
	 * @param callback
	 */
	public static void getUserInfo(final Context context, final String userId, final String gameUid, final Callback callback) {
		Map<String, Object> map = new HashMap<>();
		map.put("userid", userId);
		map.put("gameuid", gameUid);
		String temp = RequestMapFactory.genMap(context, map);
		OKHttpHelper.post(ApiConstants.API_GETUSERINFO, temp, new Callback<HttpResult>() {

			@Override
			public void onSuccess(HttpResult httpResult) {
				// When IMLogUtil.DEBUG is on, the name of the thread delivering this callback is
				// logged.
				if (IMLogUtil.DEBUG) {
					IMLogUtil.e("OneMTIM", "thread:" + Thread.currentThread().getName());
				}
				// An unsuccessful response passes on the server's rtnCode and rtnMsg. A null one
				// is reported as "-3".
				if (httpResult == null || !httpResult.isSuccess()) {
					if (callback != null && httpResult != null) {
						callback.onFailure(httpResult.getRtnCode(), httpResult.getRtnMsg());
					} else {
						if (callback != null) {
							callback.onFailure("-3", "server back TranslationResult exception");
						}
					}
					return;
				}
				try {
					String temp = httpResult.getRspData();
					if (TextUtils.isEmpty(temp)) {
						temp = "";
					} else {
						temp = URLDecoder.decode(temp, "UTF-8");
					}
					if (IMLogUtil.DEBUG) {
						IMLogUtil.e("OneMTIM", "OneMTIM:rspData=" + temp);
					}
					Gson gson = new Gson();
					UserIdResult result = gson.fromJson(temp, UserIdResult.class);
					// A parsed result with a null or empty id counts as a failure, so onSuccess
					// always receives a non-empty string.
					if (result != null && !TextUtils.isEmpty(result.getId())) {
						if (callback != null) {
							callback.onSuccess(result.getId());
						}
					} else if (callback != null) {
						callback.onFailure("-3", "server back TranslationResult exception");
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onFailure("-3", "server back TranslationResult exception");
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
