package com.ixriza.sdk.user.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserApiObserver;
import com.ixriza.sdk.user.base.http.UserBaseApiService;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.util.RouteUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import io.reactivex.Observable;
import okhttp3.RequestBody;

/**
 * Logging in: with the last account's session, as this device's visitor, or through the login
 * screen; the game hears of each login through its account listener (UserCallbackManager).
 */
public class LoginManager {
    /** the server's code for a deleted account */
    public static final String CODE_ACCOUNT_DELETED = "ACCOUNT_DELETED";
    public static final String LOGIN_TYPE_VISITOR = "visitor";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** logs in with the last account's session, else opens the login screen */
    public void login(Activity activity) {
        AccountInfo saved = AccountManager.getInstance().getAccountFromSp();
        if (saved == null || AccountManager.getInstance().hasV3LoginBusinessError()) {
            RouteUtil.open(activity, RouteUtil.LOGIN_DIALOG_FRAGMENT, null, true);
            return;
        }
        verifySessionId(activity, saved.getName(), saved.getUserId(), saved.getSessionId(), false, false, new UserApiActionCallback() {
            @Override
            public void onFailed() {
                RouteUtil.open(activity, RouteUtil.LOGIN_DIALOG_FRAGMENT, null, true);
            }
        });
    }

    /** logs in without a screen: with the last account's session, else as this device's visitor */
    public void loginForClient(Activity activity, UserApiActionCallback callback) {
        AccountInfo saved = AccountManager.getInstance().getAccountFromSp();
        if (saved == null || AccountManager.getInstance().hasV3LoginBusinessError()) {
            visitorLogin(activity, callback);
        } else {
            verifySessionId(activity, saved.getName(), saved.getUserId(), saved.getSessionId(), false, false, callback);
        }
    }

    /** the account of this install's visitor, made by the server at the first visit */
    public void visitorLogin(Activity activity, UserApiActionCallback callback) {
        accountRequest(activity, LOGIN_TYPE_VISITOR, UserBaseApiService::visitorLogin, deviceParams(), true, false, callback);
    }

    /** a new visitor account for this device (a new game) */
    public void visitorRegister(Activity activity, UserApiActionCallback callback) {
        accountRequest(activity, LOGIN_TYPE_VISITOR, UserBaseApiService::visitorRegister, deviceParams(), true, false, callback);
    }

    /** logs in again with a saved session (account: its email or mobile; isRegister, isBind: how the session was got) */
    public void verifySessionId(Activity activity, String account, String userId, String sessionId,
                                boolean isRegister, boolean isBind, UserApiActionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        String loginType = AccountManager.getInstance().getLastLoginType();
        accountRequest(activity, loginType, UserBaseApiService::verifySession, params, true, false, callback);
    }

    /** the logged-in user's account from the server; a deleted account goes to onAccountDelete */
    public void getUserInfo(String userId, SyncUserInfoApiActionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        IxriZaHttp.execute(() -> UserBaseApiServiceFactory.getUserBaseApiService().userInfo(SdkRequestBodyFactory.createRequestBodyForUC(params)),
                new UserAccountSubscriber(false) {
                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        callback.onStart();
                    }

                    @Override
                    public void onParseAccountSuccess(AccountInfo accountInfo) {
                        callback.onSuccess();
                    }

                    @Override
                    public boolean handleServerError(String code, String msg) {
                        if (CODE_ACCOUNT_DELETED.equals(code)) {
                            callback.onAccountDelete();
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        super.onFailed(throwable);
                        callback.onFailed();
                    }
                });
    }

    /**
     * a notice over the game: the title, the message (text, else its resource); with reload, its
     * button logs out and has the game reload
     */
    public void showDialog(Activity activity, int titleRes, String message, int messageRes, boolean cancelable, boolean reload) {
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(TextUtils.isEmpty(message) ? activity.getString(messageRes) : message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (reload) {
                        logout();
                        OnUserCallbackListener listener = UserCallbackManager.getInstance().getOnUserCallbackListener();
                        if (listener != null) {
                            listener.onUserReload();
                        }
                    }
                })
                .show();
    }

    public void logout() {
        AccountManager.getInstance().clearLoginedAccount();
    }

    private static Map<String, Object> deviceParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("visitorId", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId());
        return params;
    }

    /**
     * one request that answers with the account, which becomes the logged-in one; as a login the
     * game's listener hears of the login or its failure (a Hikitsugi one as such), as a bind of the bind
     */
    void accountRequest(Activity activity, String loginType,
                        BiFunction<UserBaseApiService, RequestBody, Observable<SdkHttpResult>> request,
                        Map<String, Object> params, boolean isLogin, boolean isBind, UserApiActionCallback callback) {
        UserBaseApiServiceFactory.execute(activity, request, params, new UserApiObserver(true, callback) {
            private String errorCode = "";
            private String errorMsg = "";

            @Override
            public void onSuccess(String data) {
                if (UserAccountSubscriber.keepAccount(data) == null) {
                    onFailed(new IOException("no account in the answer"));
                    return;
                }
                if (isLogin) {
                    AccountManager.getInstance().setLastLoginType(loginType);
                    AccountManager.getInstance().saveV3LoginBusinessError(false);
                    OnUserCallbackListener listener = UserCallbackManager.getInstance().getOnUserCallbackListener();
                    if (listener != null) {
                        listener.onUserLoginSuccess(AccountManager.getInstance().getIxriZaUserInfo());
                    }
                }
                if (isBind) {
                    UserCallbackManager.getInstance().onUserBound(0);
                }
                super.onSuccess(data);
            }

            @Override
            public boolean handleServerError(String code, String msg) {
                errorCode = code;
                errorMsg = msg;
                if (CODE_ACCOUNT_DELETED.equals(code)) {
                    AccountManager.getInstance().saveV3LoginBusinessError(true);
                }
                boolean handled = super.handleServerError(code, msg);
                if (handled) {
                    loginFailed(msg);
                }
                return handled;
            }

            @Override
            public void onFailed(Throwable throwable) {
                loginFailed(TextUtils.isEmpty(errorMsg) ? String.valueOf(throwable) : errorMsg);
                super.onFailed(throwable);
            }

            private void loginFailed(String msg) {
                OnUserCallbackListener listener = UserCallbackManager.getInstance().getOnUserCallbackListener();
                if (isLogin && listener != null && IxriZaAccount.IxriZaUserPlatform.HIKITSUGI.getName().equals(loginType)) {
                    listener.onHikitsugiLoginFailed(IxriZaAccount.RESULT_FAILED, msg);
                } else if (isLogin && listener != null) {
                    listener.onUserLoginFailed(errorCode, msg);
                }
            }
        });
    }
}
