/*
 * Implements email-account operations on top of AbsEmailUserInstance: bind, login, register, email
 * check, password change and reset, verification codes and email verification, plus locally
 * remembered auto-login sessions. Each network operation builds a request field map inside an
 * IAsyncObservableGenerator, turns it into a body with
 * SdkRequestBodyFactory.createRequestBodyForUC, and passes it to IxriZaHttp.execute. The
 * subscriber given with it relays start, success and complete to the caller's optional callback.
 * Successful login, register and bind store the user ID and session ID under the account name in
 * sharedPrefUtil and update UserListManager. modifyEmailPassword, resetEmailPassword and
 * onRemoteVerifySessionIdFailed later read, rewrite or clear that stored state. Dialog helpers
 * open screens either through ARouter routes or by creating a dialog directly.
 */
package com.ixriza.sdk.user.email;

import android.app.Activity;
import android.text.TextUtils;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.user.base.AbsEmailUserInstance;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.CheckEmailCallback;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserCallbackManager;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.PwdUtil;
import com.ixriza.sdk.user.email.dialog.ModifyEmailPwdDialog;
import com.ixriza.sdk.user.email.dialog.VerifyEmailDialog;
import com.ixriza.sdk.user.email.emaillist.UserListManager;
import com.ixriza.sdk.user.email.http.CheckEmailSubscriber;

import com.alibaba.android.arouter.launcher.ARouter;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class EmailManager extends AbsEmailUserInstance {
    /**
     * Name of the preference file opened by sharedPrefUtil; the per-account sessions and the saved
     * email list share this one file.
     */
    public static final String SP_NAME = StringFog.decrypt("");
    /**
     * Key for the email list string written by saveEmailList and read by getEmailListInfo, while
     * per-account sessions are keyed by the account name itself.
     */
    public final static String SP_KEY_USER_LIST = StringFog.decrypt("");
    /**
     * Verification code types; sendVerifyCodeToEmailV5 forwards its codeType argument unchanged,
     * so nothing in this class checks that a caller passes one of these.
     */
    public static final String CODE_TYPE_BIND = StringFog.decrypt("");
    public static final String CODE_TYPE_RESET = StringFog.decrypt("");

    /**
     * Double-checked locking: the first unsynchronized check skips the lock once the instance
     * exists, and the second check inside the lock stops two threads that both saw null from each
     * constructing one. This depends on instance being volatile, so no thread sees a partly built
     * object.
     */
    public static EmailManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new EmailManager();
                }
            }
        }
        return instance;
    }

    /**
     * Built when the singleton is constructed, so IxriZaCore must already hold its application
     * context by the first getInstance call.
     */
    public SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(), SP_NAME);

    /**
     * Assigned only inside getInstance while holding lock; volatile makes that write visible to
     * the lock-free first check.
     */
    public static volatile EmailManager instance;
    /**
     * Monitor used only to guard creation of the singleton.
     */
    public static final Object lock = new Object();

    /**
     * Binds an email and password to the account that is currently signed in, whose user ID comes
     * from AccountManager. On success the account then behaves like an email login for the
     * auto-login and user-list state.
     */
    @Override
    public void bindWithEmail(final Activity activity, final String email, final String pwd,
                              final String code, final UserApiActionCallback userApiActionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        // The map is filled inside generateObservable, so the user ID, security
                        // token, server ID and VIP level are read when the generator runs, not
                        // when bindWithEmail is called.
                        Map<String, Object> map = new HashMap<>();
                        map.put(StringFog.decrypt(""), StringFog.decrypt(""));
                        map.put(StringFog.decrypt(""), AccountManager.getInstance().getUserId());
                        map.put(StringFog.decrypt(""), email);
                        map.put(StringFog.decrypt(""), PwdUtil.encryptSDKPwd(pwd));
                        // The verification code is optional: a null or empty code leaves the field
                        // out of the request entirely instead of sending an empty value.
                        if (!TextUtils.isEmpty(code)) {
                            map.put(StringFog.decrypt(""), code);
                        }
                        // The security token is added only when the user has enabled a security
                        // password; the server ID and VIP level below are sent in every case.
                        if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                            map.put(StringFog.decrypt(""), SecurityPwdManager.getInstance().getSecurityPwdToken());
                        }
                        map.put(StringFog.decrypt(""), SecurityPwdManager.getInstance().getGameServerId());
                        map.put(StringFog.decrypt(""), SecurityPwdManager.getInstance().getGameVipLevel());
                        return UserBaseApiServiceFactory.getUserBaseApiService().bind(SdkRequestBodyFactory.createRequestBodyForUC(map));
                    }
                }, new UserAccountSubscriber() {
                    // Every subscriber in this class follows the same pattern: call super first,
                    // then forward to the caller's callback, which may be null.
                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (userApiActionCallback != null) {
                            userApiActionCallback.onComplete();
                        }
                    }

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (userApiActionCallback != null) {
                            userApiActionCallback.onStart();
                        }
                    }

                    // Order on success: remember the returned session under the account name, add
                    // or update the account in UserListManager, tell the caller, and only then
                    // report the bind to UserCallbackManager with 0.
                    @Override
                    public void onParseAccountSuccess(AccountInfo accountInfo) {
                        EmailManager.this.saveEmailAutoLoginSession(accountInfo);
                        UserListManager.updateByEmailOrAdd(accountInfo.getName(), accountInfo.getUserId());
                        if (userApiActionCallback != null) {
                            userApiActionCallback.onSuccess();
                        }
                        UserCallbackManager.getInstance().onUserBound(0);
                    }
                }
        );
    }

    /**
     * Sends only the email and changes no local state; on success the three flags parsed into
     * AccountInfo are handed straight to the callback.
     */
    @Override
    public void checkEmail(Activity activity, final String email, final CheckEmailCallback checkEmailCallback) {
        IxriZaHttp.execute(activity,
                new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> map = new HashMap<>();
                        map.put(StringFog.decrypt(""), email);
                        return UserEmailApiServiceFactory.getUserEmailApiService().checkEmail(SdkRequestBodyFactory.createRequestBodyForUC(map));
                    }
                }, new CheckEmailSubscriber() {
                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (checkEmailCallback != null) {
                            checkEmailCallback.onComplete();
                        }
                    }

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (checkEmailCallback != null) {
                            checkEmailCallback.onStart();
                        }
                    }

                    @Override
                    public void onParseAccountSuccess(AccountInfo accountInfo) {
                        if (checkEmailCallback != null) {
                            // Arguments are passed in this order: isPassportcreated,
                            // isProjectExisted, isValidflag.
                            checkEmailCallback.onSuccess(accountInfo.isPassportcreated(), accountInfo.isProjectExisted(), accountInfo.isValidflag());
                        }
                    }
                }
        );

    }


    /**
     * Returns whatever saveEmailAutoLoginSession stored for this account name, which is the user
     * ID and session ID joined by a separator. A null or empty email returns null without touching
     * the store.
     */
    @Override
    public String getEmailAutoLoginSession(String email) {
        if (TextUtils.isEmpty(email)) {
            return null;
        }
        return sharedPrefUtil.getString(email);
    }


    /**
     * Returns the raw list string last written by saveEmailList; any parsing is left to the
     * caller.
     */
    @Override
    public String getEmailListInfo() {
        return sharedPrefUtil.getString(SP_KEY_USER_LIST);
    }

    /**
     * Fixed identifier returned by this email user instance.
     */
    @Override
    public String getName() {
        return StringFog.decrypt("");
    }


    /**
     * Signs in with email and password; the password is encrypted by PwdUtil.encryptSDKPwd before
     * it goes into the request, and a third field always carries a fixed value.
     */
    @Override
    public void loginWithEmail(final Activity activity, final String email, final String pwd,
                               final UserApiActionCallback userApiActionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> map = new HashMap<>();
                        map.put(StringFog.decrypt(""), email);
                        map.put(StringFog.decrypt(""), PwdUtil.encryptSDKPwd(pwd));
                        map.put(StringFog.decrypt(""), StringFog.decrypt(""));
                        return UserBaseApiServiceFactory.getUserBaseApiService().login(SdkRequestBodyFactory.createRequestBodyForUC(map));
                    }
                }, new UserAccountSubscriber() {
                    // Order on success: report the login, store the session, update the user list,
                    // show a toast, call the caller's onSuccess, and run handleReloadGame last, so
                    // the caller's success handling happens before the reload step.
                    @Override
                    public void onParseAccountSuccess(AccountInfo accountInfo) {
                        reportLogin();

                        saveEmailAutoLoginSession(accountInfo);
                        UserListManager.updateByEmailOrAdd(accountInfo.getName(), accountInfo.getUserId());
                        ToastUtil.showToastShort(activity, R.string.sdk_logged_in_message);

                        if (userApiActionCallback != null) {
                            userApiActionCallback.onSuccess();
                        }
                        handleReloadGame();
                    }

                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (userApiActionCallback != null) {
                            userApiActionCallback.onComplete();
                        }
                    }

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (userApiActionCallback != null) {
                            userApiActionCallback.onStart();
                        }
                    }

                    // Login is the only flow in this class that forwards failures to the
                    // callback's onFailed; the others report only start, success and complete.
                    @Override
                    public void onFailed(Throwable e) {
                        super.onFailed(e);
                        if (userApiActionCallback != null) {
                            userApiActionCallback.onFailed();
                        }
                    }
                }
        );
    }


    /**
     * Changes the password of the account whose user ID AccountManager currently holds; both the
     * old and the new password are encrypted with PwdUtil.encryptSDKPwd.
     */
    @Override
    public void modifyEmailPassword(final Activity activity, final String oldPasswd,
                                    final String passwd, final UserApiActionCallback userApiActionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> map = new HashMap<>();
                        map.put(StringFog.decrypt(""), AccountManager.getInstance().getUserId());
                        map.put(StringFog.decrypt(""), PwdUtil.encryptSDKPwd(oldPasswd));
                        map.put(StringFog.decrypt(""), PwdUtil.encryptSDKPwd(passwd));
                        return UserEmailApiServiceFactory.getUserEmailApiService().modifyPassword(SdkRequestBodyFactory.createRequestBodyForUC(map));
                    }
                }, new UserAccountSubscriber() {
                    @Override
                    public void onParseAccountSuccess(AccountInfo accountInfo) {
                        // The session is saved again only if one is already remembered for this
                        // account name, so the new session replaces the old one, but an account
                        // with no stored entry does not gain one here.
                        if (!TextUtils.isEmpty(getEmailAutoLoginSession(accountInfo.getName()))) {
                            saveEmailAutoLoginSession(accountInfo);
                        }
                        ToastUtil.showToastShort(activity, R.string.sdk_password_changed_successfully_message);
                        if (userApiActionCallback != null) {
                            userApiActionCallback.onSuccess();
                        }
                        // The listener is optional; when present it is told about the change with
                        // 1 and the current user info from AccountManager.
                        OnUserCallbackListener onUserCallbackListener = UserCallbackManager.getInstance().getOnUserCallbackListener();
                        if (onUserCallbackListener != null) {
                            onUserCallbackListener.onUserInfoChanged(1, AccountManager.getInstance().getIxriZaUserInfo());
                        }
                    }

                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (userApiActionCallback != null) {
                            userApiActionCallback.onComplete();
                        }
                    }

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (userApiActionCallback != null) {
                            userApiActionCallback.onStart();
                        }
                    }
                }
        );
    }


    /**
     * When the server rejects a remembered session, its stored entry is removed through
     * removeEmailAutoLoginSession, which ignores an empty emailId.
     */
    @Override
    public void onRemoteVerifySessionIdFailed(String emailId) {
        removeEmailAutoLoginSession(emailId);
    }

    /**
     * Creates an account with email and encrypted password plus a fixed field; as in
     * bindWithEmail, the verification code is sent only when it is non-empty.
     */
    @Override
    public void registerWithEmail(final Activity activity, final String email, final String pwd, final String code,
                                  final UserApiActionCallback userApiActionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> map = new HashMap<>();
                        map.put(StringFog.decrypt(""), email);
                        map.put(StringFog.decrypt(""), PwdUtil.encryptSDKPwd(pwd));

                        map.put(StringFog.decrypt(""), StringFog.decrypt(""));
                        if (!TextUtils.isEmpty(code)) {
                            map.put(StringFog.decrypt(""), code);
                        }
                        return UserBaseApiServiceFactory.getUserBaseApiService().register(SdkRequestBodyFactory.createRequestBodyForUC(map));
                    }
                }, new UserAccountSubscriber() {
                    // Same success sequence as loginWithEmail, except that reportRegister is
                    // called and a registration toast is shown.
                    @Override
                    public void onParseAccountSuccess(AccountInfo accountInfo) {
                        reportRegister();

                        saveEmailAutoLoginSession(accountInfo);
                        UserListManager.updateByEmailOrAdd(accountInfo.getName(), accountInfo.getUserId());
                        ToastUtil.showToastShort(activity, R.string.sdk_registration_completed_message);
                        if (userApiActionCallback != null) {
                            userApiActionCallback.onSuccess();
                        }
                        handleReloadGame();
                    }

                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (userApiActionCallback != null) {
                            userApiActionCallback.onComplete();
                        }
                    }

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (userApiActionCallback != null) {
                            userApiActionCallback.onStart();
                        }
                    }
                }
        );
    }


    /**
     * A null or empty email returns early, so remove is never called with an empty key.
     */
    @Override
    public void removeEmailAutoLoginSession(String email) {
        if (TextUtils.isEmpty(email)) {
            return;
        }
        sharedPrefUtil.remove(email);
    }

    /**
     * Sets a new password by email and verification code. Unlike bind and register, the code is
     * sent even when empty. A plain SdkHttpResultObserver is used, so the raw response string is
     * parsed here.
     */
    @Override
    public void resetEmailPassword(final Activity activity, final String email, final String code, final String passwd,
                                   final UserApiActionCallback userApiActionCallback) {
        IxriZaHttp.execute(activity,
                new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> map = new HashMap<>();
                        map.put(StringFog.decrypt(""), email);
                        map.put(StringFog.decrypt(""), code);
                        map.put(StringFog.decrypt(""), PwdUtil.encryptSDKPwd(passwd));
                        return UserEmailApiServiceFactory.getUserEmailApiService().resetPassword(SdkRequestBodyFactory.createRequestBodyForUC(map));
                    }
                }, new SdkHttpResultObserver() {
                    @Override
                    public void onSuccess(String data) {
                        //重置密码后更新SDK登录信息里seesionId
                        AccountInfo accountInfo = AccountInfo.parseAccountInfo(data);
                        // If parsing yields null, the signed-in account is left as it is. The
                        // session is copied only when the signed-in account's email matches the
                        // returned one and the new session ID is non-empty; TextUtils.equals also
                        // counts two null emails as a match.
                        if (accountInfo != null) {
                            AccountInfo loginedAccount = AccountManager.getInstance().getLoginedAccount();
                            if (loginedAccount != null && TextUtils.equals(loginedAccount.getEmail(), accountInfo.getEmail())) {
                                if (!TextUtils.isEmpty(accountInfo.getSessionId())) {
                                    loginedAccount.setSessionId(accountInfo.getSessionId());
                                    // Writes the changed signed-in account back through
                                    // AccountManager so its new session is kept.
                                    AccountManager.getInstance().updateAccount(loginedAccount);
                                }
                            }
                        }


                        ToastUtil.showToastShort(activity, R.string.sdk_password_reset_successfully_message);
                        // The remembered auto-login entry for the email argument is removed
                        // whether or not the signed-in session was refreshed above, so the session
                        // stored before the reset is dropped.
                        removeEmailAutoLoginSession(email);
                        if (userApiActionCallback != null) {
                            userApiActionCallback.onSuccess();
                        }
                        // Read again after the update above. When nobody is signed in, a resource
                        // is looked up by name; getIdentifier returns 0 when no such resource
                        // exists, so the login dialog opens only when that resource is missing.
                        AccountInfo loginedAccount = AccountManager.getInstance().getLoginedAccount();
                        if (loginedAccount == null) {
                            boolean hasLogin = activity.getResources().getIdentifier(StringFog.decrypt(""), StringFog.decrypt(""), activity.getPackageName()) > 0;
                            if (!hasLogin) {
                                showLoginEmailDialog(activity,false);
                            }
                        }
                    }


                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (userApiActionCallback != null) {
                            userApiActionCallback.onComplete();
                        }
                    }

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (userApiActionCallback != null) {
                            userApiActionCallback.onStart();
                        }
                    }
                }
        );
    }


    /**
     * Stores under the account name the user ID, a separator and the session ID concatenated. For
     * example userId "42" and sessionId "abc" give "42", then the separator, then "abc". A null
     * accountInfo is ignored, and a null user ID or session ID becomes the text "null" through
     * string concatenation.
     */
    @Override
    public void saveEmailAutoLoginSession(AccountInfo accountInfo) {
        if (accountInfo == null) {
            return;
        }
        String email = accountInfo.getName();
        String userId = accountInfo.getUserId();
        String sessionId = accountInfo.getSessionId();
        sharedPrefUtil.putString(email, userId + StringFog.decrypt("") + sessionId);
    }


    /**
     * Replaces the whole stored list string with the given value; no merging with the old list
     * happens here.
     */
    @Override
    public void saveEmailList(String emailList) {
        sharedPrefUtil.putString(SP_KEY_USER_LIST, emailList);
    }

    /**
     * Asks the server to email a verification code of the given type. The response body is not
     * read; success only triggers the callback's onSuccess.
     */
    @Override
    public void sendVerifyCodeToEmailV5(final Activity activity, final String email,
                                        final String codeType, final UserApiActionCallback userApiActionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> map = new HashMap<>();
                        map.put(StringFog.decrypt(""), email);
                        map.put(StringFog.decrypt(""), codeType);
                        return UserBaseApiServiceFactory.getUserBaseApiService().getEmailVc(SdkRequestBodyFactory.createRequestBodyForUC(map));
                    }
                }, new SdkHttpResultObserver() {
                    @Override
                    public void onSuccess(String data) {
                        if (userApiActionCallback != null) {
                            userApiActionCallback.onSuccess();
                        }
                    }


                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (userApiActionCallback != null) {
                            userApiActionCallback.onComplete();
                        }
                    }

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (userApiActionCallback != null) {
                            userApiActionCallback.onStart();
                        }
                    }
                }
        );
    }


    /**
     * Routed through ARouter with an integer extra; the start-new-game, bind, login and switch
     * helpers pass 1, 2, 3 and 4 respectively. resetEmailPassword calls showLoginEmailDialog.
     */
    public void showBindEmailDialog(Activity activity) {
        ARouter.getInstance().build(StringFog.decrypt("")).withInt(StringFog.decrypt(""), 2).navigation();
    }

    public void showLoginEmailDialog(Activity activity, boolean isShowClose) {
        ARouter.getInstance().build(StringFog.decrypt("")).withInt(StringFog.decrypt(""), 3).navigation();
    }

    /**
     * Opens the reset screen through ARouter with the email passed as a string extra.
     */
    public void showResetPwdDialog(Activity activity, String email) {
        ARouter.getInstance().build(StringFog.decrypt("")).withString(StringFog.decrypt(""), email).navigation();
    }

    public void showStartNewGameDialog(Activity activity) {
        ARouter.getInstance().build(StringFog.decrypt("")).withInt(StringFog.decrypt(""), 1).navigation();
    }

    public void showSwitchEmailDialog(Activity activity) {
        ARouter.getInstance().build(StringFog.decrypt("")).withInt(StringFog.decrypt(""), 4).navigation();
    }

    /**
     * Unlike the routed screens above, this helper and showVerifyEmailDialog build their dialog
     * from the given activity and show it at once.
     */
    public void showModifyEmailPwdDialog(Activity activity) {
        ModifyEmailPwdDialog dialog = ModifyEmailPwdDialog.create(activity);
        dialog.show();
    }

    public void showVerifyEmailDialog(Activity activity) {
        VerifyEmailDialog dialog = VerifyEmailDialog.create(activity);
        dialog.show();
    }

    /**
     * Sends the current user ID, the email, the game language and player name, server ID and VIP
     * level, plus the security token only when a security password is enabled.
     */
    @Override
    public void verifyEmail(final Activity activity, final String email,
                            final UserApiActionCallback userApiActionCallback) {

        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> map = new HashMap<>();
                        map.put(StringFog.decrypt(""), AccountManager.getInstance().getUserId());
                        map.put(StringFog.decrypt(""), email);
                        map.put(StringFog.decrypt(""), IxriZaCore.getGameLanguageStr());
                        if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                            map.put(StringFog.decrypt(""), SecurityPwdManager.getInstance().getSecurityPwdToken());
                        }
                        map.put(StringFog.decrypt(""), SecurityPwdManager.getInstance().getGameServerId());
                        map.put(StringFog.decrypt(""), SecurityPwdManager.getInstance().getGameVipLevel());
                        map.put(StringFog.decrypt(""), IxriZaCore.getGamePlayerName());
                        return UserEmailApiServiceFactory.getUserEmailApiService().verify(SdkRequestBodyFactory.createRequestBodyForUC(map));
                    }
                }, new SdkHttpResultObserver() {

                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (userApiActionCallback != null) {
                            userApiActionCallback.onComplete();
                        }
                    }

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (userApiActionCallback != null) {
                            userApiActionCallback.onStart();
                        }
                    }

                    // For one particular server error code, the signed-in session is checked again
                    // through LoginManager.verifySessionId, with empty strings when nobody is
                    // signed in. The method returns false in every case, including after that
                    // check.
                    @Override
                    public boolean handleServerError(String code, String msg) {
                        if (StringFog.decrypt("").equals(code)) {
                            AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
                            String account = "";
                            String userId = "";
                            String sessionId = "";
                            if (accountInfo != null) {
                                account = accountInfo.getName();
                                userId = accountInfo.getUserId();
                                sessionId = accountInfo.getSessionId();
                            }
                            LoginManager.getInstance().verifySessionId(activity, account, userId, sessionId, false, false, null);
                        }
                        return false;
                    }

                    // Logs the response data, a second time when a callback is present, then calls
                    // onSuccess; the data itself is not parsed.
                    @Override
                    public void onSuccess(String data) {
                        LogUtil.e(StringFog.decrypt("") + data);
                        if (userApiActionCallback != null) {
                            LogUtil.e(StringFog.decrypt("") + data);
                            userApiActionCallback.onSuccess();
                        }
                    }
                }
        );
    }
}
