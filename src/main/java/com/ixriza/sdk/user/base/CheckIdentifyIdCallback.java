package com.ixriza.sdk.user.base;

/** what the server knows of an email or a mobile number: registered, in this game, verified, bound */
public class CheckIdentifyIdCallback {
    public void onStart() {
    }

    public void onSuccess(boolean passportcreated, boolean projectExisted, boolean validflag, boolean bindflag) {
    }

    public void onFailed() {
    }

    public void onComplete() {
    }
}
