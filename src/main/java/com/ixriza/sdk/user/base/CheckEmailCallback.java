package com.ixriza.sdk.user.base;

/** what the server knows of an email: registered, in this game, verified */
public class CheckEmailCallback {
    public void onStart() {
    }

    public void onSuccess(boolean passportcreated, boolean projectExisted, boolean validflag) {
    }

    public void onComplete() {
    }
}
