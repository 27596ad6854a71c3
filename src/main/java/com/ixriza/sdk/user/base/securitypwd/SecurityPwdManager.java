/*
 * Keeps one user's security-password state in static fields (statusUserId, enable, open, token).
 * The state is filled by the status request and by the answers of the set, modify, verify, close
 * and reset requests. Each reader first checks through current() that the state belongs to the
 * logged-in account; if not, it starts a status fetch and answers false or null until the answer
 * arrives. Each change of the switch posts a SecurityPwdSwitchEvent on the default EventBus, and
 * passwords are sent only as PwdUtil hashes.
 */
package com.ixriza.sdk.user.base.securitypwd;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.http.UserApiObserver;
import com.ixriza.sdk.user.base.http.UserBaseApiService;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.util.PwdUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import uc.core.account.event.securitypwd.SecurityPwdSwitchEvent;

/** The logged-in account's security (second) password: its state, shared by all instances, and the requests that set, verify, close or reset it */
public class SecurityPwdManager {
    private static final SecurityPwdManager INSTANCE = new SecurityPwdManager();
    /** the user the state below is of */
    private static volatile String statusUserId;
    /**
     * Written in request answers and read by the screens, hence volatile; all four fields describe
     * the user in statusUserId.
     */
    private static volatile boolean enable;
    private static volatile boolean open;
    private static volatile String token;
    /**
     * Not volatile: it is only read and written while holding the SecurityPwdManager.class lock,
     * here and in endFetch.
     */
    private static boolean fetching;

    public static SecurityPwdManager getInstance() {
        return INSTANCE;
    }

    /** the game offers the security password to the logged-in account */
    public boolean isSecurityPwdEnable() {
        // current() may start a fetch as a side effect, so this answers false for a newly
        // logged-in account until the status arrives.
        return current() && enable;
    }

    /** the player has the security password on */
    public boolean isSecurityPwdSwitchChecked() {
        return current() && open;
    }

    public boolean isUserEnableSecurityPwd() {
        return isSecurityPwdSwitchChecked();
    }

    /** the token of the last verified password; null when none */
    public String getSecurityPwdToken() {
        return current() ? token : null;
    }

    public String getGameServerId() {
        return IxriZaCore.getGameServerId();
    }

    public String getGameVipLevel() {
        return IxriZaCore.getGameVipLevel();
    }

    /**
     * Asks the server for enable and open of the logged-in account; nothing is sent without a user
     * id, and a second call returns at once while a fetch is running.
     */
    public void fetchSecurityPwdStatusFromServer() {
        String userId = AccountManager.getInstance().getUserId();
        // Checking and setting fetching share the class lock with endFetch, so two callers cannot
        // both start a fetch.
        synchronized (SecurityPwdManager.class) {
            if (fetching || TextUtils.isEmpty(userId)) {
                return;
            }
            fetching = true;
        }
        IxriZaHttp.execute(() -> UserBaseApiServiceFactory.getUserBaseApiService()
                .securityPwdStatus(SdkRequestBodyFactory.createRequestBodyForUC(new HashMap<>())), new UserApiObserver(false, null) {
            @Override
            protected void onData(String data) {
                // A malformed answer parses to an empty object, so both flags read false.
                JsonObject status = parse(data);
                // userId is the one captured when the fetch started; a token kept for a different
                // user is dropped before the state moves to this user.
                if (!userId.equals(statusUserId)) {
                    token = null;
                }
                statusUserId = userId;
                enable = flag(status, "enable");
                // Goes through setOpen, so screens hear of the switch only when it differs from
                // before.
                setOpen(flag(status, "open"));
            }

            @Override
            public boolean handleServerError(String code, String msg) {
                return false;
            }

            @Override
            public void onFailed(Throwable throwable) {
                super.onFailed(throwable);
                // onFailed and doOnComplete both release the guard, so a later current() that
                // finds stale state can fetch again.
                endFetch();
            }

            @Override
            public void doOnComplete() {
                super.doOnComplete();
                endFetch();
            }
        });
    }

    /**
     * Set, modify, verify and reset pass openAfter true: after success the switch is on and the
     * answer's token is kept.
     */
    public void setSecurityPwd(Activity activity, String pwd, UserApiActionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("safePwd", PwdUtil.encryptSDKPwd(pwd));
        request(activity, UserBaseApiService::setSecurityPwd, params, callback, true);
    }

    public void modifySecurityPwd(Activity activity, String oldPwd, String pwd, UserApiActionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("oldSafePwd", PwdUtil.encryptSDKPwd(oldPwd));
        params.put("safePwd", PwdUtil.encryptSDKPwd(pwd));
        request(activity, UserBaseApiService::modifySecurityPwd, params, callback, true);
    }

    public void verifySecurityPwd(Activity activity, String pwd, UserApiActionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("safePwd", PwdUtil.encryptSDKPwd(pwd));
        request(activity, UserBaseApiService::verifySecurityPwd, params, callback, true);
    }

    /**
     * Close passes false: after success the switch is off and the token is dropped.
     */
    public void closeSecurityPwd(Activity activity, String pwd, UserApiActionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("safePwd", PwdUtil.encryptSDKPwd(pwd));
        request(activity, UserBaseApiService::closeSecurityPwd, params, callback, false);
    }

    /**
     * sends a code to the account's bound mobile (when its encrypted number is given) or email;
     * account and mailType as the screens give them
     */
    public void getSafePassVc(Activity activity, String account, String mailType, String encryptMobile,
                              String areaCode, String regionCode, UserApiActionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("type", mailType);
        // The mobile and its area and region codes are sent only with an encrypted number;
        // otherwise only account and type go.
        if (!TextUtils.isEmpty(encryptMobile)) {
            params.put("mobile", encryptMobile);
            params.put("areaCode", areaCode);
            params.put("regionCode", regionCode);
        }
        // null: sending a code leaves the state here untouched.
        request(activity, UserBaseApiService::getSafePassVc, params, callback, null);
    }

    public void closeBySafePassVc(Activity activity, String type, String code, UserApiActionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("code", code);
        request(activity, UserBaseApiService::closeSecurityPwdByVc, params, callback, false);
    }

    public void resetSecurityPwd(Activity activity, String account, String pwd, String code, UserApiActionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("safePwd", PwdUtil.encryptSDKPwd(pwd));
        params.put("code", code);
        request(activity, UserBaseApiService::resetSecurityPwd, params, callback, true);
    }

    /** openAfter: the switch after success (the answer's token is kept when on); null: unchanged */
    private void request(Activity activity, BiFunction<UserBaseApiService, RequestBody, Observable<SdkHttpResult>> request,
                         Map<String, Object> params, UserApiActionCallback callback, Boolean openAfter) {
        // Captured when the request is made, so the answer is recorded for this user even if the
        // account changes before it arrives.
        String userId = AccountManager.getInstance().getUserId();
        UserBaseApiServiceFactory.execute(activity, request, params, new UserApiObserver(true, callback) {
            @Override
            protected void onData(String data) {
                if (openAfter == null) {
                    return;
                }
                JsonObject answer = parse(data);
                statusUserId = userId;
                enable = true;
                // Example: verify answering {token: t} stores t and turns the switch on, posting
                // an event if it was off; a close answer, or one without token, leaves token null.
                token = openAfter && answer.has("token") ? answer.get("token").getAsString() : null;
                setOpen(openAfter);
            }
        });
    }

    private static synchronized void endFetch() {
        fetching = false;
    }

    private static void setOpen(boolean isOpen) {
        // Compared before writing, so off to on posts the event and on to on does not.
        boolean changed = open != isOpen;
        open = isOpen;
        if (changed) {
            EventBus.getDefault().post(new SecurityPwdSwitchEvent());
        }
    }

    private static boolean current() {
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        if (account == null) {
            return false;
        }
        // State of another user, or none yet (statusUserId null), starts a fetch and counts as not
        // current until the answer sets statusUserId to this user.
        if (!account.getUserId().equals(statusUserId)) {
            INSTANCE.fetchSecurityPwdStatusFromServer();
            return false;
        }
        return true;
    }

    private static JsonObject parse(String data) {
        try {
            // Any RuntimeException, from malformed text or from JSON that is not an object such as
            // [], gives an empty object.
            return JsonParser.parseString(data).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static boolean flag(JsonObject object, String key) {
        // Missing and null keys read false: {"open": null} and {} both give false for open.
        return object.has(key) && !object.get(key).isJsonNull() && object.get(key).getAsBoolean();
    }
}
