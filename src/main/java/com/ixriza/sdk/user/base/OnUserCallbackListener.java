package com.ixriza.sdk.user.base;

import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

/** the game's listener of the account: login, reload, info changes, binding */
public interface OnUserCallbackListener {
    void onUserLoginSuccess(IxriZaUserInfo userInfo);

    void onUserLoginFailed(String errorCode, String errorMsg);

    void onUserLoginCancel();

    void onUserReload();

    void onUserInfoChanged(int type, IxriZaUserInfo userInfo);

    void onUserBound(int resultCode);

    void onHikitsugiLoginFailed(int errorCode, String errorMsg);
}
