package com.ixriza.sdk.user.base;

/** how reading the user's info from the server goes; onAccountDelete when the account is deleted */
public class SyncUserInfoApiActionCallback {
    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailed() {
    }

    public void onAccountDelete() {
    }
}
