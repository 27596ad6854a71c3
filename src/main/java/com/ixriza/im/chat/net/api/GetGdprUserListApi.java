/*
 * Fetches the GDPR user list using a timestamp kept in SpManager under the key "gdpr". The stored
 * time is sent as updateTime. After a parsed response, the server's updateTime replaces it, so the
 * next call sends that value instead. Only the onSuccess path reports to the caller; transport and
 * server failures from the post end here without a callback.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.im.chat.cache.SpManager;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.GdprUserListResult;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.entry.IMLogUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class GetGdprUserListApi {


	public static void getGdprUserList(final Context context, final Callback<GdprUserListResult> callback) {
		// Without a context no request is made, and the caller gets code "-4" at once.
		if (context == null) {
			if (callback != null) {
				callback.onFailure("-4", "server back getGdprUserList exception");
			}
			return;
		}
		Map<String, Object> map = new HashMap<>();
		long updatetime = SpManager.getInstance().getLongValue("gdpr");
		// A zero or negative stored value falls back to the current time in milliseconds. For
		// example, a stored 0 sends System.currentTimeMillis().
		if (updatetime <= 0) {
			updatetime = System.currentTimeMillis();
		}
		String temp = "updateTime=" + updatetime;
		map.put("updateTime", updatetime);
		String body = RequestMapFactory.genMap(context, map);
		OKHttpHelper.post(ApiConstants.API_GET_GDPR_USER_LIST, body, new Callback<HttpResult>() {

			@Override
			public void onFailure(String errorCode, String message) {
			}

			@Override
			public void onServerFailure(String errorCode, String message) {
			}

			@Override
			public void onSuccess(HttpResult httpResult) {
				// A response not marked successful passes its own rtnCode and rtnMsg to the
				// caller. A null response becomes "-3".
				if (httpResult == null || !httpResult.isSuccess()) {
					if (callback != null && httpResult != null) {
						callback.onFailure(httpResult.getRtnCode(), httpResult.getRtnMsg());
					} else {
						if (callback != null) {
							callback.onFailure("-3", "server back getGdprUserList exception");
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
					GdprUserListResult result = gson.fromJson(temp, GdprUserListResult.class);
					if (result != null) {
						// The new timestamp is saved before the caller's callback runs.
						SpManager.getInstance().putLongApply("gdpr", result.updateTime);
						if (callback != null) {
							callback.onSuccess(result);
						}
					} else if (callback != null) {
						callback.onFailure("-3", "server back getGdprUserList exception");
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onFailure("-3", "server back getGdprUserList exception");
					}
				}

			}
		});
	}
}
