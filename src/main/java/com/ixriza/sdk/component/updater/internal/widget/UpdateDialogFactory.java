/*
 * Builds and shows update dialogs on the main thread. showDialog posts work to a main-looper
 * handler, checks the result code with UpdaterUtil, picks the DialogHandler that matches and shows
 * the dialog. Prompt codes other than the three handled ones leave the dialog null, so nothing
 * appears. Codes that are neither prompts nor errors are ignored. showRetryDialog only builds a
 * dialog.
 */
package com.ixriza.sdk.component.updater.internal.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixriza.sdk.component.updater.IxriZaUpdater;
import com.ixriza.sdk.component.updater.internal.UpdaterUtil;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;

import java.util.Map;

public class UpdateDialogFactory {

    public static final int ACTION_SHOW_TIP = 10;
    public static  final int TYPE_RESUME = 0X1;
    public static  final int TYPE_RETRY = 0X2; //重试
    public static  final int TYPE_GOTO_APPSTORE = 0X3; //跳转appstore

    /**
     * Bound to the main looper, so showDialog may be called from any thread while the dialog is
     * built on the UI thread.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());

    public static void showDialog(final Activity activity, final int resultCode, final Map<String, Object> extra) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                UpdateDialog dialog = null;
                if (UpdaterUtil.isPrompt(resultCode)) {
                    switch (resultCode) {
                        case IxriZaUpdater.RESULT_PROMPT_DOWNLOAD_PATCH:
                            // Defaults of 0 hold when extra is null. The catch also absorbs failed
                            // unboxing: for {"total": 2048L} with no "downloaded", total becomes
                            // 2048, then unboxing null throws, and downloaded stays 0.
                            long total = 0, downloaded = 0; //单位是字节
                            if (extra != null) {
                                try {
                                    total = (long) extra.get("total");
                                    downloaded = (long) extra.get("downloaded");
                                } catch (Exception e) {}
                            }
                            dialog = new UpdateDialog(activity, resultCode, new DownloadHintHandler(total, downloaded));
                            break;
                        case IxriZaUpdater.RESULT_PROMPT_FORCE_UPDATE:
                            dialog = new UpdateDialog(activity, resultCode, new ForceUpdateHandler());
                            break;
                        case IxriZaUpdater.RESULT_PROMPT_RECOMMEND_UPDATE:
                            dialog = new UpdateDialog(activity, resultCode, new RecommendUpdateHandler());
                            break;
                    }
                    // The dialog is still null for a prompt code not listed above; the BaseDialog
                    // overload skips null.
                    showDialog(dialog);
                } else if (UpdaterUtil.isError(resultCode)) {
                    // Every error code gets a RetryHandler, so its dialog shows only the retry
                    // button.
                    dialog = new UpdateDialog(activity, resultCode, new RetryHandler());
                    showDialog(dialog);
                }
            }
        });
    }

    /**
     * Builds the dialog without showing it; the caller must call show on the main thread.
     */
    public static UpdateDialog showRetryDialog(Activity activity, int resultCode) {
        UpdateDialog dialog = new UpdateDialog(activity, resultCode, new RetryHandler());
        return dialog;
    }

    /**
     * Null-safe, so callers can pass a dialog that no switch case created.
     */
    public static void showDialog(BaseDialog dialog) {
        if (dialog != null) {
            dialog.show();
        }
    }
}
