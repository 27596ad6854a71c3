package com.ixriza.sdk.user.base.http;

import android.text.TextUtils;

import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.user.base.UserApiActionCallback;

/** An account server request whose answer is not the account, told to a UserApiActionCallback (a server error it leaves is shown as a toast) */
public class UserApiObserver extends SdkHttpResultObserver {
    private final UserApiActionCallback callback;

    public UserApiObserver(boolean showLoading, UserApiActionCallback callback) {
        super(showLoading);
        this.callback = callback;
    }

    /** the answer's data, before the callback hears of the success */
    protected void onData(String data) {
    }

    @Override
    public void doOnStart() {
        super.doOnStart();
        if (callback != null) callback.onStart();
    }

    @Override
    public void onSuccess(String data) {
        onData(data);
        if (callback != null) callback.onSuccess();
    }

    @Override
    public boolean handleServerError(String code, String msg) {
        if (callback != null && callback.onServerError(code, msg)) {
            return true;
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showToastShort(IxriZaCore.getApplicationContext(), msg);
        }
        return false;
    }

    @Override
    public void onFailed(Throwable throwable) {
        super.onFailed(throwable);
        if (callback != null) callback.onFailed();
    }

    @Override
    public void doOnError(Throwable throwable) {
        super.doOnError(throwable);
        if (callback != null) callback.onComplete();
    }

    @Override
    public void doOnComplete() {
        super.doOnComplete();
        if (callback != null) callback.onComplete();
    }
}
