/*
 * The game's entry to the account module. Static methods read the logged-in account from
 * AccountManager, start logins and binds through LoginManager or the third-party user instances,
 * and open user-centre screens through RouteUtil. Results reach the game's
 * OnUserApiCallbackListener as RESULT_SUCCESS with the user's id, or as RESULT_FAILED with the
 * server's error code and message when the server reported one. Platform numbers map to platform
 * names through IxriZaUserPlatform. A number with no platform, or with no registered instance,
 * fails at once.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.user.base.AbsThirdPartyUserInstance;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.OnUserApiCallbackListener;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserCallbackManager;
import com.ixriza.sdk.user.base.UserInstanceManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;
import com.ixriza.sdk.user.base.util.RouteUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's account API: the logged-in user, logins (visitor, session, third-party platform),
 * binds, the game's account listener, and the user-centre screens.
 */
public class IxriZaAccount {
    /** the result codes an OnUserApiCallbackListener gets */
    public static final int RESULT_SUCCESS = 0;
    /**
     * Both codes arrive through onUserActionResult with a data map that may be null.
     */
    public static final int RESULT_FAILED = 1;

    /** the platforms an account can log in with or be bound to, by the numbers the game uses */
    public enum IxriZaUserPlatform {
        /**
         * The numbers have gaps: 1 and 7 to 9 name no platform, so valueOf gives null for them.
         */
        EMAIL(0, "email"), FACEBOOK(2, "facebook"), WECHAT(3, "wechat"), QQ(4, "qq"),
        TWITTER(5, "twitter"), HIKITSUGI(6, "hikitsugi"), GOOGLE(10, "google");

        private final int code;
        private final String name;

        IxriZaUserPlatform(int code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Overloads the enum's name lookup with a linear search by number. For example, 10 gives
         * GOOGLE and 1 gives null.
         */
        public static IxriZaUserPlatform valueOf(int code) {
            for (IxriZaUserPlatform platform : values()) {
                if (platform.code == code) {
                    return platform;
                }
            }
            return null;
        }
    }

    /** the logged-in user; null when none */
    public static IxriZaUserInfo getUserInfo() {
        return AccountManager.getInstance().getIxriZaUserInfo();
    }

    /** the logged-in account is bound to an email, a mobile or a platform (not a bare visitor) */
    public static boolean isAccountBound() {
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        return account != null && account.hasBoundToChannel();
    }

    public static boolean getUserBindStatus(IxriZaUserPlatform platform) {
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        if (account == null) {
            return false;
        }
        // Email is checked through its own flag and every other platform by its name, so FACEBOOK
        // asks hasBoundTo("facebook").
        return platform == IxriZaUserPlatform.EMAIL ? account.hasBoundEmail() : account.hasBoundTo(platform.getName());
    }

    public static void setOnUserCallbackListener(OnUserCallbackListener listener) {
        UserCallbackManager.getInstance().setOnUserCallbackListener(listener);
    }

    /** logs in without a screen: the last session, else this device's visitor; the listener hears of it */
    public static void loginForClient(Activity activity) {
        LoginManager.getInstance().loginForClient(activity, null);
    }

    public static void visitorLogin(Activity activity, OnUserApiCallbackListener listener) {
        LoginManager.getInstance().visitorLogin(activity, resultTo(listener));
    }

    public static void visitorRegister(Activity activity, OnUserApiCallbackListener listener) {
        LoginManager.getInstance().visitorRegister(activity, resultTo(listener));
    }

    public static void loginWithPlatform(Activity activity, int platform, OnUserApiCallbackListener listener) {
        AbsThirdPartyUserInstance instance = thirdParty(platform);
        // An unknown number, or a platform with no third-party instance, fails with no data, and
        // the activity is not used.
        if (instance == null) {
            listener.onUserActionResult(RESULT_FAILED, null);
        } else {
            instance.login(activity, resultTo(listener));
        }
    }

    public static void bindWithPlatform(Activity activity, int platform, OnUserApiCallbackListener listener) {
        AbsThirdPartyUserInstance instance = thirdParty(platform);
        if (instance == null) {
            listener.onUserActionResult(RESULT_FAILED, null);
        } else {
            // bind gets no extra data and true for its flag; its outcome reaches the listener the
            // same way a login's does.
            instance.bind(activity, null, true, resultTo(listener));
        }
    }

    public static void showUserCenter(Activity activity) {
        // Each user-centre screen opens through RouteUtil with no arguments and the same true
        // flag.
        RouteUtil.open(activity, RouteUtil.USER_CENTER_FRAGMENT, null, true);
    }

    public static void showSwitchAccountView(Activity activity) {
        RouteUtil.open(activity, RouteUtil.LOGIN_FRAGMENT, null, true);
    }

    public static void showBindAccountView(Activity activity) {
        RouteUtil.open(activity, RouteUtil.BIND_FRAGMENT, null, true);
    }

    public static void showStartNewGameView(Activity activity) {
        RouteUtil.open(activity, RouteUtil.REGISTER_STEP_ONE_FRAGMENT, null, true);
    }

    /** Hikitsugi (account transfer) is one of the platforms of the bind page */
    public static void showHikitsugiManageView(FragmentActivity activity, int openScenes) {
        RouteUtil.open(activity, RouteUtil.BIND_FRAGMENT, null, true);
    }

    public static void showAccountDeletedHintDialog(Activity activity) {
        // Saves the business-error flag through AccountManager, then shows the warm-prompt title
        // and the account-deleted message with no extra text.
        AccountManager.getInstance().saveV3LoginBusinessError(true);
        LoginManager.getInstance().showDialog(activity, R.string.sdk_uc_warmPrompt_title, "", R.string.sdk_uc_account_deleted_message, false, true);
    }

    /**
     * Resolves a number to its platform and then to the registered instance by name. If either
     * step fails, or the instance is not a third-party one, the result is null.
     */
    private static AbsThirdPartyUserInstance thirdParty(int platform) {
        IxriZaUserPlatform userPlatform = IxriZaUserPlatform.valueOf(platform);
        Object instance = userPlatform == null ? null : UserInstanceManager.getInstance().getUserInstance(userPlatform.getName());
        return instance instanceof AbsThirdPartyUserInstance ? (AbsThirdPartyUserInstance) instance : null;
    }

    /** success with the user's id, or failure with the server's error */
    private static UserApiActionCallback resultTo(OnUserApiCallbackListener listener) {
        return new UserApiActionCallback() {
            // One error map per callback: onServerError fills it and onFailed reads it, so a
            // failure that follows a server error carries its code and message.
            private final Map<String, Object> error = new HashMap<>();

            @Override
            public void onSuccess() {
                Map<String, Object> data = new HashMap<>();
                // The id is read from AccountManager when success is reported, so it is the
                // account that is logged in at that moment.
                data.put("userId", AccountManager.getInstance().getUserId());
                listener.onUserActionResult(RESULT_SUCCESS, data);
            }

            @Override
            public boolean onServerError(String code, String msg) {
                error.put("errorCode", code);
                error.put("errorMsg", msg);
                // Only records the error here; the listener hears of it when onFailed runs.
                return false;
            }

            @Override
            public void onFailed() {
                // For example, after onServerError("E1", "bad") the game gets RESULT_FAILED with
                // {errorCode=E1, errorMsg=bad}; with no server error it gets RESULT_FAILED and
                // null.
                listener.onUserActionResult(RESULT_FAILED, error.isEmpty() ? null : error);
            }
        };
    }
}
