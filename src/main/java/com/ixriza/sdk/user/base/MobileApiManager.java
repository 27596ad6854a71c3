/*
 * Turns each mobile-number account action into a request map and hands it to a shared sender.
 * mobile() builds the base map of calling code, encrypted number and optional region, and each
 * method adds its own fields. Login, register and bind go to LoginManager.accountRequest; codes,
 * the identity check and the reset go to PassportRequests; a code check goes straight to the API.
 * Every password passes through PwdUtil.encryptSDKPwd before it enters a map, and login, register
 * and bind wrap the caller's callback so the logged-in account is saved to the device cache on
 * success.
 */
package com.ixriza.sdk.user.base;

import android.app.Activity;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.user.base.http.UserApiObserver;
import com.ixriza.sdk.user.base.http.UserBaseApiService;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.util.PwdUtil;

import java.util.HashMap;
import java.util.Map;

/** The mobile passport: log in, register, bind, SMS codes, password reset; the number goes encrypted, with its calling code (areaCode) and region */
public class MobileApiManager {

    /** areaCode may be empty: the saved accounts log in by their encrypted number alone */
    public void loginWithMobile(Activity activity, String areaCode, String encryptMobile, String pwd, UserApiActionCallback callback) {
        // regionCode is null here, so a login map carries no regionCode key.
        Map<String, Object> params = mobile(areaCode, encryptMobile, null);
        params.put("pwd", PwdUtil.encryptSDKPwd(pwd));
        // The callbacks nest. On success the outer remembering wrapper caches the logged-in
        // account first, then the inner wrapper shows the logged-in toast, then the caller's
        // onSuccess runs; other events pass straight through to the caller.
        LoginManager.getInstance().accountRequest(activity, LoginTypeMananger.TYPE_MOBILE, UserBaseApiService::login, params,
                true, false, PassportRequests.remembering(new OnSuccessCallback(callback,
                        () -> ToastUtil.showToastShort(activity, R.string.sdk_logged_in_message))));
    }

    public void registerWithMobile(Activity activity, String areaCode, String encryptMobile, String regionCode,
                                   String pwd, String code, UserApiActionCallback callback) {
        Map<String, Object> params = mobile(areaCode, encryptMobile, regionCode);
        params.put("pwd", PwdUtil.encryptSDKPwd(pwd));
        params.put("code", code);
        LoginManager.getInstance().accountRequest(activity, LoginTypeMananger.TYPE_MOBILE, UserBaseApiService::register, params,
                true, false, PassportRequests.remembering(callback));
    }

    /** binds the number to the logged-in account; pwd empty when the account has a password already */
    public void bindWithMobile(Activity activity, String areaCode, String encryptMobile, String regionCode,
                               String pwd, String code, UserApiActionCallback callback) {
        Map<String, Object> params = mobile(areaCode, encryptMobile, regionCode);
        params.put("pwd", PwdUtil.encryptSDKPwd(pwd));
        params.put("code", code);
        // Unlike login and register, the map goes through withSecurity, which adds the security
        // fields, and the two boolean flags are swapped.
        LoginManager.getInstance().accountRequest(activity, LoginTypeMananger.TYPE_MOBILE, UserBaseApiService::bind,
                PassportRequests.withSecurity(params), false, true, PassportRequests.remembering(callback));
    }

    public void checkIdentifyId(Activity activity, String areaCode, String encryptMobile, String regionCode,
                                CheckIdentifyIdCallback callback) {
        PassportRequests.checkIdentifyId(activity, mobile(areaCode, encryptMobile, regionCode), callback);
    }

    /** an SMS code; userBusiness: the player's name in the game, for the message */
    public void sendVerifyCodeToMobileV5(Activity activity, String encryptMobile, String areaCode, String regionCode,
                                         String userBusiness, String codeType, UserApiActionCallback callback) {
        // encryptMobile comes before areaCode in this method and in the check and reset methods,
        // the reverse of login, register and bind.
        Map<String, Object> params = mobile(areaCode, encryptMobile, regionCode);
        params.put("playerName", userBusiness);
        params.put("type", codeType);
        PassportRequests.sendVerifyCode(activity, params, callback);
    }

    /** whether the code is the one sent to the number (it stays good for the request it was sent for) */
    public void checkVerifyCode(Activity activity, String encryptMobile, String areaCode, String code, String regionCode,
                                String codeType, UserApiActionCallback callback) {
        Map<String, Object> params = mobile(areaCode, encryptMobile, regionCode);
        params.put("code", code);
        params.put("type", codeType);
        // Sent without a loading indicator and without touching the logged-in account or the login
        // cache; only the callback hears the result.
        UserBaseApiServiceFactory.execute(activity, UserBaseApiService::checkVerifyCode, params, new UserApiObserver(false, callback));
    }

    public void resetMobilePassword(Activity activity, String encryptMobile, String areaCode, String code, String pwd,
                                    String regionCode, UserApiActionCallback callback) {
        Map<String, Object> params = mobile(areaCode, encryptMobile, regionCode);
        params.put("code", code);
        params.put("pwd", PwdUtil.encryptSDKPwd(pwd));
        PassportRequests.resetPassword(activity, params, callback);
    }

    /**
     * Returns a new mutable HashMap on each call, so callers may add keys. Example: mobile(null,
     * m, "") gives {areaCode: "", mobile: m} with no regionCode, since an empty region is dropped.
     */
    private static Map<String, Object> mobile(String areaCode, String encryptMobile, String regionCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("areaCode", areaCode == null ? "" : areaCode);
        params.put("mobile", encryptMobile);
        if (!TextUtils.isEmpty(regionCode)) {
            params.put("regionCode", regionCode);
        }
        return params;
    }
}
