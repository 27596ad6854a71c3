package com.ixriza.sdk.user.base;

/**
 * How an account request goes: started, then succeeded or failed, then completed. An error the
 * server gave goes to onServerError first: true when it was handled there (then no onFailed, and
 * no toast of the server's message).
 */
public class UserApiActionCallback {
    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailed() {
    }

    public boolean onServerError(String code, String msg) {
        return false;
    }

    public void onComplete() {
    }
}
