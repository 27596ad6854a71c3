package com.ixriza.sdk.user.base;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The logged-in account: kept in memory and in the app's preferences (the last one, so the next
 * start can log in with its session), handed to the other modules (AccountProvider) and to the
 * listeners of account changes.
 */
public class AccountManager {
    private static final String SP_NAME = "ixriza_account";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_LAST_LOGIN_TYPE = "lastLoginType";
    private static final String KEY_LOGIN_BUSINESS_ERROR = "loginBusinessError";
    private static final AccountManager INSTANCE = new AccountManager();

    private final List<OnAccountInfoChangedListener> listeners = new CopyOnWriteArrayList<>();
    private volatile AccountInfo loginedAccount;

    public interface OnAccountInfoChangedListener {
        void onAccountInfoChanged(AccountInfo accountInfo);
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    private SharedPrefUtil preferences() {
        return new SharedPrefUtil(IxriZaCore.getApplicationContext(), SP_NAME);
    }

    public AccountInfo getLoginedAccount() {
        return loginedAccount;
    }

    /** the account saved by the last login, logged in now or not */
    public AccountInfo getAccountFromSp() {
        return AccountInfo.parseAccountInfo(preferences().getString(KEY_ACCOUNT, ""));
    }

    /** the way (platform) of the last login */
    public String getLastLoginType() {
        return preferences().getString(KEY_LAST_LOGIN_TYPE, "");
    }

    public void setLastLoginType(String loginType) {
        preferences().putString(KEY_LAST_LOGIN_TYPE, loginType);
    }

    public String getUserId() {
        AccountInfo account = loginedAccount;
        return account == null ? "" : account.getUserId();
    }

    /** the account the server answered with becomes the logged-in one */
    public AccountInfo updateAccount(AccountInfo accountInfo) {
        loginedAccount = accountInfo;
        preferences().putString(KEY_ACCOUNT, new Gson().toJson(accountInfo));
        AccountProvider.setAccount(accountInfo.getUserId(), accountInfo.getSessionId());
        for (OnAccountInfoChangedListener listener : listeners) {
            listener.onAccountInfoChanged(accountInfo);
        }
        return accountInfo;
    }

    /** logged out: no account, none saved */
    public void clearLoginedAccount() {
        loginedAccount = null;
        preferences().remove(KEY_ACCOUNT);
        AccountProvider.setAccount(null, null);
        for (OnAccountInfoChangedListener listener : listeners) {
            listener.onAccountInfoChanged(null);
        }
    }

    public boolean supportEmailAndVerified() {
        AccountInfo account = loginedAccount;
        return account != null && account.hasBoundEmail() && account.hasEmailVerified();
    }

    public boolean supportEmailAndBind() {
        AccountInfo account = loginedAccount;
        return account != null && account.hasBoundEmail();
    }

    /** a bound mobile is verified by the code it was bound with */
    public boolean supportMobileAndVerified() {
        AccountInfo account = loginedAccount;
        return account != null && account.hasBoundMobile();
    }

    /** the server said the account is deleted: its session is not tried again at the next login */
    public void saveV3LoginBusinessError(boolean error) {
        preferences().putBoolean(KEY_LOGIN_BUSINESS_ERROR, error);
    }

    public boolean hasV3LoginBusinessError() {
        return preferences().getBoolean(KEY_LOGIN_BUSINESS_ERROR, false);
    }

    public void registerAccountInfoChangedListener(OnAccountInfoChangedListener listener) {
        listeners.add(listener);
    }

    public void unregisterAccountInfoChangedListener(OnAccountInfoChangedListener listener) {
        listeners.remove(listener);
    }

    /** the logged-in user as the game sees it (null when none): its id, this device's id, and the session the game's server checks */
    public IxriZaUserInfo getIxriZaUserInfo() {
        AccountInfo account = loginedAccount;
        if (account == null || TextUtils.isEmpty(account.getUserId())) {
            return null;
        }
        String deviceId = IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId();
        return new IxriZaUserInfo(account.getUserId(), deviceId, account.getSessionId());
    }
}
