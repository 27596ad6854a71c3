/*
 * Reads the display cutout, or notch, of an activity's window, reached through the single shared
 * instance. Both public methods go through getCutout. That returns null below Android P, for a
 * null activity or window, or when the window has no insets yet. This makes hasNotch false and all
 * safe insets 0 in those cases.
 */
package com.ixriza.sdk.component.toolkit.notch;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Reads the display cutout (notch) of the activity's window
 */
public class NotchScreenManager {
    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    public boolean hasNotch(Activity activity) {
        return getCutout(activity) != null;
    }

    /**
     * Insets from each screen edge that keep content clear of the notch; all 0 without one
     */
    public Rect getSafeInsetRect(Activity activity) {
        DisplayCutout cutout = getCutout(activity);
        if (cutout == null) {
            // An empty Rect has all four sides set to 0.
            return new Rect();
        }
        return new Rect(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
    }

    private DisplayCutout getCutout(Activity activity) {
        // DisplayCutout exists only from API 28 (P), so older devices always count as having no
        // notch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity == null || activity.getWindow() == null) {
            return null;
        }
        View decorView = activity.getWindow().getDecorView();
        // getRootWindowInsets is null while the decor view is not attached to a window, so a call
        // made too early in the activity's life reports no notch.
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
