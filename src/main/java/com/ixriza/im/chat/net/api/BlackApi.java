/*
 * Wraps two blacklist endpoints posted through OKHttpHelper: fetching the user's IM blacklist, and
 * changing the block status of one user. Each method builds a body with RequestMapFactory.genMap,
 * posts it, and adapts the raw HttpResult for the caller's Callback, which may be null and is
 * checked before each use. Transport and server failures from the post both go to the caller's
 * onFailure with their original code and message. Responses that cannot be used become
 * onServerFailure with code "-3".
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.GetBlackResult;
import com.ixriza.im.chat.net.api.result.HttpResult;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class BlackApi {

	/**
	 * 获取用户IM黑名单
	 *
	 * @param context
	 */
	public static void getBlackList(final Context context, final Callback<GetBlackResult> callback) {
		Map<String, Object> map = new HashMap<>();
		// The map is empty, so the body carries only what genMap adds from the context.
		String body = RequestMapFactory.genMap(context, map);
		OKHttpHelper.post(ApiConstants.API_BLACKLIST, body, new Callback<HttpResult>() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				// When the helper hands back a null result, no callback method is called.
				if (httpResult != null) {
					try {
						String temp = httpResult.getRspData();
						// rspData is URL-encoded JSON. An empty value is kept as "", which Gson
						// parses to null, so it ends in the "-3" branch below.
						if (TextUtils.isEmpty(temp)) {
							temp = "";
						} else {
							temp = URLDecoder.decode(temp, "UTF-8");
						}
						Gson gson = new Gson();
						GetBlackResult result = gson.fromJson(temp, GetBlackResult.class);
						if (result != null && callback != null) {
							callback.onSuccess(result);
						} else if (callback != null) {
							callback.onServerFailure("-3", "server back GetBlackResult string exception");
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (callback != null) {
							callback.onServerFailure("-3", "server back GetBlackResult string exception");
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

	/**
	 * @param context
	 * @param byUid
	 * @param status
	 * @param messageUid
	 * @param callback
	 */
	public static void setBlack(Context context, String byUid, int status, long messageUid, final Callback callback) {
		Map<String, Object> map = new HashMap<>();
		// The request keys differ from the parameter names: byUid is sent as blockedUid and
		// messageUid as messageId.
		map.put("blockedUid", byUid);
		map.put("status", status);
		map.put("messageId", messageUid);
		String body = RequestMapFactory.genMap(context, map);
		OKHttpHelper.post(ApiConstants.API_BALCKUSER, body, new Callback<HttpResult>() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				if (httpResult != null) {
					try {
						// Success is judged only by rtnCode equal to "SUCCESS". rspData is not
						// read, and the caller receives onSuccess(null).
						if (TextUtils.equals("SUCCESS",httpResult.getRtnCode())) {
							if (callback != null) {
								callback.onSuccess(null);
							}
						} else if (callback != null) {
							callback.onServerFailure("-3", "server back blacklistUser string exception");
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (callback != null) {
							callback.onServerFailure("-3", "server back blacklistUser string exception");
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
