/*
 * Backs error dialogs: the positive button retries through retryOrResume, and the negative button
 * does nothing because UpdateDialog hides it for this handler.
 */
package com.ixriza.sdk.component.updater.internal.widget;

import com.ixriza.sdk.component.updater.IxriZaUpdater;
import com.ixriza.sdk.component.updater.internal.widget.callback.DialogHandler;

public class RetryHandler extends DialogHandler {
    @Override
    public void onPositiveClicked() {
        IxriZaUpdater.retryOrResume();
    }

    @Override
    public void onNegativeClicked() {
    }
}
