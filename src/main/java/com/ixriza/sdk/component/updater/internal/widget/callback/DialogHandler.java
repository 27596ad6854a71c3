package com.ixriza.sdk.component.updater.internal.widget.callback;

import com.ixriza.sdk.component.updater.IxriZaUpdater;
import com.ixriza.sdk.component.updater.internal.widget.DocUtil;

/**
 * What an update dialog's buttons do, and its text
 */
public abstract class DialogHandler {

    public abstract void onPositiveClicked();

    public abstract void onNegativeClicked();

    /** the dialog's text: its content string unless the handler words it itself */
    public String getContent(DocUtil.Resources res) {
        return IxriZaUpdater.getContext().getString(res.contentId);
    }
}
