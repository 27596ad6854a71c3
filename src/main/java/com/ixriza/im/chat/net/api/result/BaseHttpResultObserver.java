/*
 * Base observer for requests that answer with an HttpResult envelope: it turns a successful
 * envelope into a typed object for subclasses and sends every failure through one dispatcher. The
 * expected order is doOnStart, then doOnNext or doOnError, then doOnComplete. doOnStart records
 * the start time and may show a loading dialog, which doOnComplete closes on the main thread.
 * doOnNext URL-decodes rspData and, when needConvert is set, parses it with Gson into cls before
 * calling onSuccess. Non-SUCCESS codes, decode or parse failures and exceptions from onSuccess
 * become ServerError and reach dispatchError, where subclasses may consume them before onFailed
 * runs.
 */
package com.ixriza.im.chat.net.api.result;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixriza.sdk.component.http.observer.BaseObserver;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper;

import java.net.ConnectException;
import java.net.URLDecoder;

public abstract class BaseHttpResultObserver<T> extends BaseObserver<HttpResult> {

    public boolean showLoading;
    /**
     * Defaults to true, so the Class-only constructor converts rspData and leaves showLoading
     * false.
     */
    public boolean needConvert = true;
    /**
     * Wall-clock millis set in doOnStart; doOnComplete compares the current time against it to
     * choose the dismiss delay.
     */
    public long start;
    public Class<T> cls;
    public static final String UTF8 = "UTF-8";
    public static final String LOCAL_ERROR_CODE = "LocalError";
    public static final String LOCAL_ERROR_MESSAGE = "rspdata decryption failure";

    /**
     * 是否需要映射成T
     * @param needConvert 是否需要转化成T
     * @param cls 类
     */
    public BaseHttpResultObserver(boolean needConvert, Class<T> cls) {
        this.needConvert = needConvert;
        this.cls = cls;
    }

    public BaseHttpResultObserver(Class<T> cls) {
        this.cls = cls;
    }

    /**
     * @param showLoading 是否展示全局的loading界面
     */
    public BaseHttpResultObserver(boolean showLoading, boolean needConvert, Class<T> cls) {
        this.showLoading = showLoading;
        this.needConvert = needConvert;
        this.cls = cls;
    }


    public SimpleProgressDialogHelper dialogHelper = new SimpleProgressDialogHelper();

    /**
     * Bound to the main looper, so the dialog dismissal posted through it runs on the UI thread
     * whichever thread calls doOnComplete.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void doOnComplete() {
        if (showLoading) {
            long gap = System.currentTimeMillis() - start;

            // 请求很快结束时，延迟关闭loading
            long delayedTime = 0;
            // Keeps a fast response from flashing the dialog: a request that took 150 ms gets a
            // 200 ms delay, while one that took 500 ms is dismissed at once.
            if (gap <= 200) {
                delayedTime = 200;
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogHelper.dismiss();
                }
            }, delayedTime);
        }
    }

    @Override
    public void doOnError(Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
        }

        // Calling doOnComplete after dispatching also closes any loading dialog on the error path.
        dispatchError(throwable);
        doOnComplete();
    }

    @Override
    public void doOnStart() {
        start = System.currentTimeMillis();
        if (showLoading) {
            dialogHelper.show(IxriZaCore.getGameActivity());
        }
    }

    @Override
    public void doOnNext(HttpResult result) {

        if (result.isSuccess()) {
            try {

                String rspData = String.valueOf(result.getRspData());

                String rspDat = "";
                if (TextUtils.isEmpty(rspData)) {
                    rspDat = "";
                } else {
                    rspDat = URLDecoder.decode(rspData, UTF8);
                }

                if (needConvert) {
                    // An empty decoded payload yields null data instead of a parse attempt.
                    onSuccess(result, !TextUtils.isEmpty(rspDat) ? GsonUtil.fromJsonStr(rspDat, cls) : null);
                } else {
                    onSuccess(result, null);
                }


            } catch (Exception e) {
                // Decode failures, Gson failures and anything onSuccess throws are all reported
                // under the LocalError code.
                dispatchError(new ServerError(LOCAL_ERROR_CODE, LOCAL_ERROR_MESSAGE));
            }

        } else {
            dispatchError(new ServerError(result.getRtnCode(), result.getRtnMsg()));
        }

    }

    /**
     * 处理网络连接异常
     * @param throwable 异常
     * @return 是否消费了这个异常，如果true 则onFailed不会被执行，否则onFailed会被执行
     */
    public boolean handleNetworkUnavailableError(Throwable throwable) {
        return false;
    }



    /**
     * 处理返回服务器Error 的处理 ，
     * @param error 异常
     * @return 是否消费了这个异常，如果true 则onFailed不会被执行，否则onFailed会被执行
     */
    public boolean handleServerError(String error) {
        return false;
    }

    /**
     * 处理是否展示服务器失败的Error的toast
     * @param error 错误码
     * @param message 错误信息
     * @return 默认返回false
     */
    public boolean handleShowServerErrorToast(String error, String message) {
        return false;
    }

    /**
     * 异常为空，或者
     * handleNetworkUnavailableError 返回false
     * handleServerError 返回false
     * 都会执行该方法
     * @param throwable 异常
     */
    public void onFailed(Throwable throwable) {
    }


    /**
     *
     * @param result http返回结果
     * @param data 实体类
     * @throws Exception 异常
     */
    public abstract void onSuccess(HttpResult result, T data) throws Exception;

    /**
     * A null throwable goes straight to onFailed. A ConnectException is offered to
     * handleNetworkUnavailableError and a ServerError's rtnCode to handleServerError, and onFailed
     * runs only if that hook returns false. Any other throwable goes straight to onFailed.
     */
    private void dispatchError(Throwable throwable) {

        if (throwable == null) {
            onFailed(throwable);
            return;
        }
        boolean consumed = false;
        if (throwable instanceof ConnectException) {
            consumed = handleNetworkUnavailableError(throwable);
        } else if (throwable instanceof ServerError) {

            consumed = handleServerError(((ServerError) throwable).rtnCode);
        }

        if (!consumed) {
            onFailed(throwable);
        }

    }

    /**
     * Carries the server's rtncode alongside the message so that handleServerError can branch on
     * the code.
     */
    public static class ServerError extends Throwable {

        public String rtnCode;

        public ServerError(String rtnCode,String message) {
            super(message);
            this.rtnCode = rtnCode;
        }

    }

}
