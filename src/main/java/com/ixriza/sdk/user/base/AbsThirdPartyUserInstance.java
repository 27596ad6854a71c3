package com.ixriza.sdk.user.base;

import android.app.Activity;

import com.ixriza.sdk.user.base.http.UserBaseApiService;

import java.util.HashMap;
import java.util.Map;

/**
 * A third-party platform's way into the account: its SDK signs the player in there (authorize),
 * then the account server logs in, registers or binds with that platform's account.
 */
public abstract class AbsThirdPartyUserInstance {

    /** how the platform's sign-in went: the player's id there, or why there is none */
    public interface AuthorizeCallback {
        void onAuthorized(String openId, String token);

        void onFailed(String errorMsg);
    }

    /** the platform's name, as the account server and the login types know it */
    public abstract String getName();

    protected abstract void authorize(Activity activity, AuthorizeCallback callback);

    public void login(Activity activity, UserApiActionCallback callback) {
        withAuthorization(activity, callback, params ->
                LoginManager.getInstance().accountRequest(activity, getName(), UserBaseApiService::login, params, true, false, callback));
    }

    /** a new account of this platform's player (a new game) */
    public void register(Activity activity, UserApiActionCallback callback) {
        withAuthorization(activity, callback, params ->
                LoginManager.getInstance().accountRequest(activity, getName(), UserBaseApiService::register, params, true, false, callback));
    }

    /** binds this platform's player to the logged-in account; force is the player's answer to binding a new account */
    public void bind(Activity activity, String force, boolean showLoading, UserApiActionCallback callback) {
        withAuthorization(activity, callback, params -> {
            params.put("userId", AccountManager.getInstance().getUserId());
            params.put("force", force);
            LoginManager.getInstance().accountRequest(activity, getName(), UserBaseApiService::bind,
                    PassportRequests.withSecurity(params), false, true, callback);
        });
    }

    private interface Request {
        void run(Map<String, Object> params);
    }

    private void withAuthorization(Activity activity, UserApiActionCallback callback, Request request) {
        authorize(activity, new AuthorizeCallback() {
            @Override
            public void onAuthorized(String openId, String token) {
                Map<String, Object> params = new HashMap<>();
                params.put("platform", getName());
                params.put("openId", openId);
                params.put("token", token);
                request.run(params);
            }

            @Override
            public void onFailed(String errorMsg) {
                if (callback != null) {
                    callback.onServerError("", errorMsg);
                    callback.onFailed();
                }
            }
        });
    }
}
