package com.ixriza.sdk.component.toolkit.notch;

import android.app.Activity;
import android.content.res.Resources;

public class StatusBarHelper {

    /**
     * Height of the system status bar in pixels, 0 when the system names none
     */
    public static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
