package com.ixriza.sdk.user.base;

import android.app.Activity;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.user.base.http.UserBaseApiService;
import com.ixriza.sdk.user.base.util.PwdUtil;

import java.util.HashMap;
import java.util.Map;

/** The email passport: log in, register, bind, codes, password change and reset, email verification, log in again with a saved session */
public class EmailApiManager {
    private static final EmailApiManager INSTANCE = new EmailApiManager();

    public static EmailApiManager getInstance() {
        return INSTANCE;
    }

    public void loginWithEmail(Activity activity, String email, String pwd, UserApiActionCallback callback) {
        Map<String, Object> params = email(email);
        params.put("pwd", PwdUtil.encryptSDKPwd(pwd));
        LoginManager.getInstance().accountRequest(activity, LoginTypeMananger.TYPE_EMAIL, UserBaseApiService::login, params,
                true, false, PassportRequests.remembering(new OnSuccessCallback(callback,
                        () -> ToastUtil.showToastShort(activity, R.string.sdk_logged_in_message))));
    }

    /** a new account with this email (code: the one sent to it, when it must be verified) */
    public void registerWithEmail(Activity activity, String email, String pwd, String code, UserApiActionCallback callback) {
        Map<String, Object> params = email(email);
        params.put("pwd", PwdUtil.encryptSDKPwd(pwd));
        if (!TextUtils.isEmpty(code)) {
            params.put("code", code);
        }
        LoginManager.getInstance().accountRequest(activity, LoginTypeMananger.TYPE_EMAIL, UserBaseApiService::register, params,
                true, false, PassportRequests.remembering(callback));
    }

    /** binds the email to the logged-in account; pwd may be empty when the account has a password already */
    public void bindWithEmail(Activity activity, String email, String pwd, String code, UserApiActionCallback callback) {
        Map<String, Object> params = email(email);
        params.put("pwd", PwdUtil.encryptSDKPwd(pwd));
        if (!TextUtils.isEmpty(code)) {
            params.put("code", code);
        }
        LoginManager.getInstance().accountRequest(activity, LoginTypeMananger.TYPE_EMAIL, UserBaseApiService::bind,
                PassportRequests.withSecurity(params), false, true, PassportRequests.remembering(callback));
    }

    public void checkIdentifyId(Activity activity, String email, CheckIdentifyIdCallback callback) {
        PassportRequests.checkIdentifyId(activity, email(email), callback);
    }

    public void sendVerifyCodeToEmailV5(Activity activity, String email, String codeType, UserApiActionCallback callback) {
        Map<String, Object> params = email(email);
        params.put("type", codeType);
        PassportRequests.sendVerifyCode(activity, params, callback);
    }

    public void resetEmailPassword(Activity activity, String email, String pwd, String code, UserApiActionCallback callback) {
        Map<String, Object> params = email(email);
        params.put("code", code);
        params.put("pwd", PwdUtil.encryptSDKPwd(pwd));
        PassportRequests.resetPassword(activity, params, callback);
    }

    /** the logged-in account's password, from the old one to the new one */
    public void modifyPassword(Activity activity, String oldPwd, String pwd, UserApiActionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("oldPwd", PwdUtil.encryptSDKPwd(oldPwd));
        params.put("pwd", PwdUtil.encryptSDKPwd(pwd));
        LoginManager.getInstance().accountRequest(activity, AccountManager.getInstance().getLastLoginType(),
                UserBaseApiService::modifyPassword, params, false, false, new OnSuccessCallback(callback, () -> {
                    ToastUtil.showToastShort(activity, R.string.sdk_password_changed_successfully_message);
                    OnUserCallbackListener listener = UserCallbackManager.getInstance().getOnUserCallbackListener();
                    if (listener != null) {
                        listener.onUserInfoChanged(1, AccountManager.getInstance().getIxriZaUserInfo());
                    }
                }));
    }

    /** verifies the logged-in account's bound email */
    public void verifyEmail(Activity activity, String email, UserApiActionCallback callback) {
        Map<String, Object> params = email(email);
        params.put("lang", IxriZaCore.getGameLanguageStr());
        params.put("playerName", IxriZaCore.getGamePlayerName());
        LoginManager.getInstance().accountRequest(activity, AccountManager.getInstance().getLastLoginType(),
                UserBaseApiService::verifyEmail, PassportRequests.withSecurity(params), false, false, callback);
    }

    /** the session saved for the account ("userId", separator, "sessionId"); null when none */
    public String getAutoLoginSession(String email) {
        return UserLoginCacheManager.getInstance().getSession(email);
    }

    public void removeAutoLoginSession(String email) {
        UserLoginCacheManager.getInstance().removeSession(email);
    }

    /**
     * logs in with a session saved for the account id (an email or an encrypted mobile); the login
     * screens pass isRegister and isBind, but this is a login whatever they say. A session the server
     * refuses is no longer saved.
     */
    public void verifySessionId(Activity activity, String idType, String id, String uid, String token,
                                boolean isRegister, boolean isBind, UserApiActionCallback callback) {
        LoginManager.getInstance().verifySessionId(activity, id, uid, token, false, false,
                PassportRequests.remembering(new OnSuccessCallback(callback, () -> { }) {
                    @Override
                    public boolean onServerError(String code, String msg) {
                        removeAutoLoginSession(id);
                        return super.onServerError(code, msg);
                    }
                }));
    }

    private static Map<String, Object> email(String email) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        return params;
    }
}
