/*
 * The positive button reports the app-store click and sends the user to the store. The negative
 * button opens feedback through SocialProvider.
 */
package com.ixriza.sdk.component.updater.internal.widget;

import android.app.Activity;

import com.ixriza.sdk.component.updater.IxriZaUpdater;
import com.ixriza.sdk.component.updater.internal.UpdaterManager;
import com.ixriza.sdk.component.updater.internal.widget.callback.DialogHandler;
import com.ixriza.sdk.core.provider.SocialProvider;

public class ForceUpdateHandler extends DialogHandler {

    @Override
    public void onPositiveClicked() {
        UpdaterManager.getInstance().report(IxriZaUpdater.RESULT_REPORT_CLICK_APPSTORE);
        IxriZaUpdater.skipToAppStore();
    }

    @Override
    public void onNegativeClicked() {
        // Requires IxriZaUpdater.context to be an Activity; any other Context makes this cast
        // throw.
        SocialProvider.openFeedback((Activity) IxriZaUpdater.context, null);
    }

}
