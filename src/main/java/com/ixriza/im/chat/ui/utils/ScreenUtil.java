package com.ixriza.im.chat.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;

import com.ixriza.sdk.core.IxriZaCore;

/** the screen the IM is shown on, and the part of it the game's window shows */
public class ScreenUtil {
    private static int visibleWidth;
    private static int visibleHeight;

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** the width of the game window's visible area, as last read */
    public static int getVisibleWidth() {
        if (visibleWidth <= 0) {
            updateFoldDeviceInfo();
        }
        return visibleWidth;
    }

    public static int getVisibleHeight() {
        if (visibleHeight <= 0) {
            updateFoldDeviceInfo();
        }
        return visibleHeight;
    }

    /** reads the visible area again (the screen changed size, as when a foldable opens); the whole screen without a game window */
    public static void updateFoldDeviceInfo() {
        Rect frame = new Rect();
        Activity activity = IxriZaCore.getGameActivity();
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        }
        if (frame.width() <= 0 || frame.height() <= 0) {
            DisplayMetrics metrics = IxriZaCore.getApplication().getResources().getDisplayMetrics();
            frame.set(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        visibleWidth = frame.width();
        visibleHeight = frame.height();
    }

    /** in landscape the open conversation takes 3 of the 5 parts of the chat screen (fragment_im) */
    public static int getLandscapeConversationWidth(Context context) {
        return getVisibleWidth() * 3 / 5;
    }

    /** whether the system navigates by gestures (no navigation bar) */
    public static boolean navigationGestureEnabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0) == 2;
    }

    /** the height of the navigation bar where it takes room on the screen, else 0 */
    public static int getNavigationBarHeightIfRoom(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return navigationGestureEnabled(context) || id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    public static void showNavigation(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
    }

    public static void hideNavigation(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
