package com.ixriza.sdk.user.base;

/** A request's callback that runs an action of its own on success, then tells the caller's callback (which may be null) everything */
class OnSuccessCallback extends UserApiActionCallback {
    private final UserApiActionCallback callback;
    private final Runnable action;

    OnSuccessCallback(UserApiActionCallback callback, Runnable action) {
        this.callback = callback;
        this.action = action;
    }

    @Override
    public void onStart() {
        if (callback != null) callback.onStart();
    }

    @Override
    public void onSuccess() {
        action.run();
        if (callback != null) callback.onSuccess();
    }

    @Override
    public void onFailed() {
        if (callback != null) callback.onFailed();
    }

    @Override
    public boolean onServerError(String code, String msg) {
        return callback != null && callback.onServerError(code, msg);
    }

    @Override
    public void onComplete() {
        if (callback != null) callback.onComplete();
    }
}
