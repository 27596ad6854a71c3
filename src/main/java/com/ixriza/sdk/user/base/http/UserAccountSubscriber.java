package com.ixriza.sdk.user.base.http;

import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;

import java.io.IOException;

/** an account server request whose answer is the account: it becomes the logged-in account, then onParseAccountSuccess */
public abstract class UserAccountSubscriber extends SdkHttpResultObserver {

    public UserAccountSubscriber() {
        super();
    }

    public UserAccountSubscriber(boolean showLoading) {
        super(showLoading);
    }

    public abstract void onParseAccountSuccess(AccountInfo accountInfo);

    @Override
    public void onSuccess(String data) {
        AccountInfo accountInfo = keepAccount(data);
        if (accountInfo == null) {
            onFailed(new IOException("no account in the answer"));
        } else {
            onParseAccountSuccess(accountInfo);
        }
    }

    /** the account an answer holds becomes the logged-in one, and its security password's state is fetched; null when it holds none */
    public static AccountInfo keepAccount(String data) {
        AccountInfo accountInfo = AccountInfo.parseAccountInfo(data);
        if (accountInfo != null) {
            AccountManager.getInstance().updateAccount(accountInfo);
            SecurityPwdManager.getInstance().fetchSecurityPwdStatusFromServer();
        }
        return accountInfo;
    }
}
