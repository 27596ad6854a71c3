/*
 * Shows and hides one spinner dialog over an activity. show and dismiss may be called from any
 * thread because each hands its work to the main thread, and the dialog field is only read and
 * written there.
 */
package com.ixriza.sdk.core.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinning loading dialog over an activity, while the SDK waits for its server
 */
public class SimpleProgressDialogHelper {
    private Dialog dialog;

    /** shows it on the activity's main thread, whichever thread asks */
    public void show(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // Skips a finishing activity and a dialog that is already showing, so repeated show
            // calls keep a single spinner.
            if (activity.isFinishing() || (dialog != null && dialog.isShowing())) {
                return;
            }
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(new ProgressBar(activity));
            // Back cannot cancel it; only dismiss removes it.
            dialog.setCancelable(false);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();
        });
    }

    public void dismiss() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The field is cleared even when nothing was showing, so the next show builds a fresh
            // dialog.
            dialog = null;
        });
    }
}
