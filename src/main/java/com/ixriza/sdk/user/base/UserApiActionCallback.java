package com.ixriza.sdk.user.base;

/**
 * How an account request goes: started, then succeeded or failed (onServerError first for an
 * error the server gave), then completed. onServerError answers whether it showed the error itself.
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
