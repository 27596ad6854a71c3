/*
 * Static helpers that the email and mobile managers feed with prebuilt request maps. withSecurity
 * adds bind-time fields to a map in place, and remembering wraps a callback so the logged-in
 * account is cached on success. The three senders run a request through UserBaseApiServiceFactory
 * with an observer that forwards the request's start, result and end to the caller's callback.
 * resetPassword also brings the device's saved sessions in line with the account the server
 * returns.
 */
package com.ixriza.sdk.user.base;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.user.base.http.UserApiObserver;
import com.ixriza.sdk.user.base.http.UserBaseApiService;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;

import java.util.Map;


/** The requests the email and mobile passports share: codes, the identity check, the password reset */
final class PassportRequests {

    /** a bind or a verification carries the verified security password's token, and the player's server and VIP level */
    static Map<String, Object> withSecurity(Map<String, Object> params) {
        // Mutates and returns the same map, so the caller's map gains these keys. The token goes
        // in only when the user has the security password enabled; serverId and vipLevel always go
        // in.
        SecurityPwdManager securityPwd = SecurityPwdManager.getInstance();
        if (securityPwd.isUserEnableSecurityPwd()) {
            params.put("securityToken", securityPwd.getSecurityPwdToken());
        }
        params.put("serverId", securityPwd.getGameServerId());
        params.put("vipLevel", securityPwd.getGameVipLevel());
        return params;
    }

    /** on success the logged-in account is remembered on this device with its session */
    static UserApiActionCallback remembering(UserApiActionCallback callback) {
        // The logged-in account is read when success arrives, not when the wrapper is built, and
        // it is cached before the caller's onSuccess runs.
        return new OnSuccessCallback(callback, () ->
                UserLoginCacheManager.getInstance().remember(AccountManager.getInstance().getLoginedAccount()));
    }

    static void sendVerifyCode(Activity activity, Map<String, Object> params, UserApiActionCallback callback) {
        UserBaseApiServiceFactory.execute(activity, UserBaseApiService::getEmailVc, params, new UserApiObserver(false, callback));
    }

    static void checkIdentifyId(Activity activity, Map<String, Object> params, CheckIdentifyIdCallback callback) {
        UserBaseApiServiceFactory.execute(activity, UserBaseApiService::checkIdentifyId, params, new SdkHttpResultObserver() {
            @Override
            public void doOnStart() {
                super.doOnStart();
                callback.onStart();
            }

            @Override
            public void onSuccess(String data) {
                JsonObject result;
                try {
                    // An answer that is not a JSON object goes through this observer's onFailed,
                    // so the callback gets onFailed instead of onSuccess.
                    result = JsonParser.parseString(data).getAsJsonObject();
                } catch (RuntimeException e) {
                    onFailed(e);
                    return;
                }
                callback.onSuccess(flag(result, "passportcreated"), flag(result, "projectExisted"),
                        flag(result, "validflag"), flag(result, "bindflag"));
            }

            @Override
            public void onFailed(Throwable throwable) {
                super.onFailed(throwable);
                callback.onFailed();
            }

            @Override
            public void doOnError(Throwable throwable) {
                // Both an error end and a normal end report onComplete, so the callback hears
                // onComplete whichever way the request finishes.
                super.doOnError(throwable);
                callback.onComplete();
            }

            @Override
            public void doOnComplete() {
                super.doOnComplete();
                callback.onComplete();
            }
        });
    }

    /**
     * a new password by a code: the server answers with the account and its new session, which the
     * logged-in account takes when it is that one; any saved session of it is no longer good
     */
    static void resetPassword(Activity activity, Map<String, Object> params, UserApiActionCallback callback) {
        UserBaseApiServiceFactory.execute(activity, UserBaseApiService::resetPassword, params, new UserApiObserver(true, callback) {
            @Override
            protected void onData(String data) {
                // Runs before the callback's onSuccess. If the user id matches the logged-in
                // account, that account is refreshed and saved again with its new session; for any
                // other account, its saved session is dropped because it can no longer log in.
                AccountInfo reset = AccountInfo.parseAccountInfo(data);
                if (reset != null) {
                    AccountInfo logined = AccountManager.getInstance().getLoginedAccount();
                    if (logined != null && reset.getUserId().equals(logined.getUserId())) {
                        UserLoginCacheManager.getInstance().remember(AccountManager.getInstance().updateAccount(reset));
                    } else {
                        UserLoginCacheManager.getInstance().removeSession(reset.getName());
                    }
                }
                // The toast shows even when the answer holds no account.
                ToastUtil.showToastShort(activity, R.string.sdk_password_reset_successfully_message);
            }
        });
    }

    /**
     * A missing key or a JSON null counts as false, so an answer with none of the four flags
     * reports all of them false.
     */
    private static boolean flag(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() && object.get(key).getAsBoolean();
    }
}
