/*
 * Reads an activity's notch state through the toolkit's NotchScreenManager and checks whether its
 * window draws into the cutout.
 */
package com.ixriza.sdk.component.util.notch;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import com.ixriza.sdk.component.toolkit.notch.NotchScreenManager;
import com.ixriza.sdk.component.util.notch.model.InnerNotchProperty;

public class InnerNotchScreenUtil {

    /**
     * The property gets the manager's notch flag and safe-inset rectangle for this activity.
     */
    public static InnerNotchProperty getNotchProperty(Activity activity) {
        NotchScreenManager manager = NotchScreenManager.getInstance();
        InnerNotchProperty property = new InnerNotchProperty();
        property.setNotchScreen(manager.hasNotch(activity));
        property.setSafeInsetRect(manager.getSafeInsetRect(activity));
        return property;
    }

    /**
     * Whether the activity's window lays its content out into the notch area
     */
    public static boolean isExtendNotchArea(Activity activity) {
        // layoutInDisplayCutoutMode exists only from Android P, so older systems and window-less
        // activities give false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity.getWindow() == null) {
            return false;
        }
        int mode = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
        // DEFAULT and NEVER do not count, because only SHORT_EDGES and ALWAYS let content extend
        // into the cutout.
        return mode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                || mode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }
}
