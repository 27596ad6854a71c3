package com.ixriza.sdk.core.http.observer;

import android.text.TextUtils;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.http.observer.BaseObserver;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper;

import java.io.IOException;
import java.net.URLDecoder;

/**
 * An observer of one SDK server request: onSuccess with the answer's data (decoded JSON text), or
 * onFailed; a loading dialog over the game while it runs, unless asked not to
 */
public abstract class SdkHttpResultObserver extends BaseObserver<SdkHttpResult> {
    private final boolean showLoading;
    private final SimpleProgressDialogHelper dialogHelper = new SimpleProgressDialogHelper();

    public SdkHttpResultObserver() {
        this(true);
    }

    public SdkHttpResultObserver(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public abstract void onSuccess(String data);

    public void onFailed(Throwable throwable) {
        LogUtil.e(IxriZaHttp.TAG, String.valueOf(throwable));
    }

    /** an error code the server answered with: true when handled here, else onFailed follows */
    public boolean handleServerError(String code, String msg) {
        return false;
    }

    @Override
    public void doOnStart() {
        if (showLoading) {
            dialogHelper.show(IxriZaCore.getGameActivity());
        }
    }

    @Override
    public void doOnNext(SdkHttpResult result) {
        if (!result.isSuccess()) {
            if (!handleServerError(result.rtnCode, result.rtnMsg)) {
                onFailed(new IOException(result.rtnCode + ": " + result.rtnMsg));
            }
            return;
        }
        String data;
        try {
            data = TextUtils.isEmpty(result.rspData) ? "" : URLDecoder.decode(result.rspData, "UTF-8");
        } catch (Exception e) {
            onFailed(e);
            return;
        }
        onSuccess(data);
    }

    @Override
    public void doOnError(Throwable throwable) {
        dialogHelper.dismiss();
        onFailed(throwable);
    }

    @Override
    public void doOnComplete() {
        dialogHelper.dismiss();
    }
}
