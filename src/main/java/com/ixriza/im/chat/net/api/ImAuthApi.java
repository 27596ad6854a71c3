/*
 * Requests IM credentials from the auth endpoint. It then connects the chat client with the
 * returned uid and token, and stores them through ImAuthCache under the session and game uid.
 * Network failures are retried with the same signed request body. Server-side failures and
 * exhausted retries fall back to the last cached credentials, which count as a success when
 * present. Each outcome is also reported through DataReportUtil, and connecting is skipped when
 * the chat client already holds the same user with no language-switch or recycle flag set.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.connect.ConnectDector;
import com.ixriza.im.chat.datareport.DataReportUtil;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.chat.net.api.result.ImAuthResult;
import com.ixriza.im.chat.ui.forbid.ForbidInstance;
import com.ixriza.im.chat.user.SwitchAccountInstance;
import com.ixriza.im.client.remote.ChatManager;

import java.net.URLDecoder;

/**
 * Im鉴权
 */
public class ImAuthApi {

    /**
     * Shared by every retry of this instance. Each retry increments it, and retries continue while
     * it is at most 2, so starting from 0 a request gets up to three retries (four posts in all)
     * before the cache fallback.
     */
    public int retryCount = 0;

    public void imAuth(final Context context, final String sessionId, final String gameUid, final Callback callback) {
        // Built once with no business parameters. Retries resend this exact string, so the nonce,
        // timestamp and sign stay the ones generated here.
        final String paraString = RequestMapFactory.genMap(context, null);

        OKHttpHelper.post(ApiConstants.API_IMAUTH, paraString, new Callback<HttpResult>() {

            @Override
            public void onServerFailure(final String errorCode, final String errorMsg) {
                // A fresh helper is made per outcome. ImAuthCache holds no instance state; its
                // data lives in SharedPreferences.
                ImAuthCache imAuthCache = new ImAuthCache();
                cache(imAuthCache, context, sessionId, gameUid, callback, errorCode, errorMsg);
                // A server failure is not retried; it goes straight to the cache fallback.
                DataReportUtil.reportUserAuthentication(false, "-1");
            }

            @Override
            public void onFailure(final String code, final String msg) {
                ImAuthCache imAuthCache = new ImAuthCache();
                // Only transport-level failures reach the retry path.
                retryImAuth(paraString, imAuthCache, context, sessionId, gameUid, callback, code, msg);
            }

            @Override public void onSuccess(HttpResult imAuthResult) {
                ImAuthCache imAuthCache = new ImAuthCache();
                successHandler(imAuthResult, imAuthCache, context, sessionId, gameUid, callback);
            }
        });
    }

    /**
     * 重试鉴权接口
     * @param paraString 鉴权参数
     * @param imAuthCache 缓存
     * @param context 上下文
     * @param sessionId 用户sessionId
     * @param callback 结果回调
     * @param code 错误码
     * @param msg 错误信息
     */
    private void retryImAuth(final String paraString,final ImAuthCache imAuthCache, final Context context, final String sessionId, final String gameUid, final Callback callback, final String code, final String msg ){
        // Trace from retryCount 0: retries post with the count at 1, 2 and 3. The next failure
        // sees 3 > 2 and falls back to the cache with that last network error code and message.
        if (retryCount > 2) {
            cache(imAuthCache, context, sessionId, gameUid, callback, code, msg);
            DataReportUtil.reportUserAuthentication(false, "-1");
            return;
        }
        retryCount++;
        OKHttpHelper.post(ApiConstants.API_IMAUTH, paraString, new Callback<HttpResult>() {

            @Override
            public void onServerFailure(final String errorCode, final String errorMsg) {
                cache(imAuthCache, context, sessionId, gameUid, callback, errorCode, errorMsg);
                DataReportUtil.reportUserAuthentication(false, "-1");
            }

            @Override public void onFailure(final String code, final String msg) {
                // Recurses with the newest error, so the final fallback reports the last failure
                // rather than the first.
                retryImAuth(paraString, imAuthCache, context, sessionId, gameUid, callback, code, msg);
            }

            @Override public void onSuccess(HttpResult imAuthResult) {
                successHandler(imAuthResult, imAuthCache, context, sessionId, gameUid, callback);
            }
        });
    }

    /**
     *  鉴权接口请求成功处理
     * @param imAuthResult    http结果
     * @param imAuthCache     本地缓存
     * @param context         上下文
     * @param sessionId       用户sessinid
     * @param callback        结果回调
     */
    private void successHandler(final HttpResult imAuthResult, final ImAuthCache imAuthCache, final Context context, final String sessionId, final String gameUid,final Callback callback) {
        // A null result, or one not flagged successful, is an auth failure. The server's own code
        // is passed on when available, otherwise the local "-3" code.
        if (imAuthResult == null || !imAuthResult.isSuccess()) {
            // With a null callback this branch skips the cache fallback, so no connect from cached
            // credentials happens here.
            if (callback != null && imAuthResult != null) {
                cache(imAuthCache, context, sessionId, gameUid, callback, imAuthResult.getRtnCode(), imAuthResult.getRtnMsg());
            } else if (callback != null) {
                cache(imAuthCache, context, sessionId, gameUid, callback, "-3", "server back ImAuthResult exception");
            }
            DataReportUtil.reportUserAuthentication(false, "-1");
        } else {
            try {
                String str = imAuthResult.getRspData();
                // The payload arrives URL-encoded. An empty one becomes "", which Gson parses to
                // null, so it lands in the "-3" fallback below.
                String rspData = TextUtils.isEmpty(str) ? "" : URLDecoder.decode(str, "UTF-8");
                ImAuthResult result = new Gson().fromJson(rspData, ImAuthResult.class);
                if (result != null) {
                    // The line is set in Config before connect runs, and is also persisted with
                    // the token below.
                    Config.setLine(result.getLine());
                    String token = result.getToken();
                    String uid = result.getUid();
                    String connectid = IMParameter.getInstance().getConnectServerId();
                    connect(token, uid, connectid);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                    // Written only after a successful parse and connect, so cache entries written
                    // here come from parsed server responses.
                    imAuthCache.putString(context.getApplicationContext(), sessionId,gameUid, uid, token, result.getLine());
                    DataReportUtil.reportUserAuthentication(true, uid);
                } else {
                    cache(imAuthCache, context, sessionId, gameUid, callback, "-3", "server back ImAuthResult exception");
                    DataReportUtil.reportUserAuthentication(false, "-1");
                }
            } catch (Exception e) {
                // Any decoding or parsing error is handled like a malformed response, including
                // the cache fallback.
                e.printStackTrace();
                cache(imAuthCache, context, sessionId, gameUid, callback, "-3", "server back ImAuthResult exception");
                DataReportUtil.reportUserAuthentication(false, "-1");
            }
        }
    }

    /**
     * Chooses between a first connect, a reconnect or doing nothing, based on the user id
     * ChatManager already holds.
     */
    private void connect(String token, String userid, String serverid){
        String userId = ChatManager.Instance().getUserId();
        String accessToken = ChatManager.Instance().getToken();
        // No current user: restarts the connection detector and clears forbid state, then makes a
        // plain first connection.
        if (TextUtils.isEmpty(userId)) {
            ConnectDector.getInstance().start(System.currentTimeMillis());
            ForbidInstance.getInstance().resetForbid();
            ChatManager.Instance().connect(userid, token, serverid);
        } else {
            // Reconnects when the user changed, the language was switched, or the client was
            // recycled. Both flags are cleared first, so a later auth for the same user does not
            // reconnect again. The same user with neither flag keeps the current connection
            // untouched.
            if (!TextUtils.equals(userid, userId) || IMParameter.getInstance().isSwitchLanguage || ChatManager.IS_RECYCLED){
                if (IMParameter.getInstance().isSwitchLanguage) {
                    IMParameter.getInstance().isSwitchLanguage = false;
                }
                ChatManager.IS_RECYCLED = false;
                ConnectDector.getInstance().setDisConnect(false);
                // The old session is torn down and the account-switch notice sent before the new
                // connect starts.
                ChatManager.Instance().disconnect(true);
                SwitchAccountInstance.getInstance().setSwitchAccount(true);
                SwitchAccountInstance.getInstance().notifySwitchBefore();
                ConnectDector.getInstance().start(System.currentTimeMillis());
                ForbidInstance.getInstance().resetForbid();
                ChatManager.Instance().connect(userid, token, serverid);
            }
        }
    }

    /**
     * Fallback shared by every failure path. Cached credentials for this session and game uid turn
     * the failure into a connect plus an onSuccess carrying only uid and token, while the cached
     * line goes to Config. With no cache entry the caller gets onFailure with the given code and
     * message.
     */
    private void cache(final ImAuthCache imAuthCache, final Context context, final String sessionId, final String gameUid, final Callback callback, String code, String failString) {
        ImAuthCache.ImAuthInfo imAuthInfo = imAuthCache.getImAuthInfoWithCache(context.getApplicationContext(), sessionId, gameUid);
        if ( imAuthInfo != null ){
            String token = imAuthInfo.getToken();
            String uid = imAuthInfo.getUid();
            String connectid = IMParameter.getInstance().getConnectServerId();
            Config.setLine(imAuthInfo.getLine());
            connect(token, uid, connectid);
            if(callback != null){
                ImAuthResult result = new ImAuthResult();
                result.setUid(uid);
                result.setToken(token);
                callback.onSuccess(result);
            }

        } else {
            if(callback != null){
                callback.onFailure(code,failString);
            }
        }
    }
}
