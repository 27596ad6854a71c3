/*
 * Gathers notch and status-bar facts for an activity into a NotchProperty and delivers them to a
 * listener. listenNotchScreen validates the activity and its window first, reporting a problem
 * through notifyNotchError. It then hooks the decor view's attach events, so getNotchProperty is
 * read while the view is in a window. getNotchProperty combines NotchScreenManager's notch and
 * safe-inset data, the display rotation from DeviceInfo and the StatusBarHelper height.
 */
package com.ixriza.sdk.component.toolkit;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.ixriza.sdk.component.toolkit.notch.NotchScreenManager;
import com.ixriza.sdk.component.toolkit.notch.StatusBarHelper;
import com.ixriza.sdk.component.toolkit.notch.callback.OnNotchScreenListener;
import com.ixriza.sdk.component.toolkit.notch.model.NotchProperty;

/**
 * Notch screen tool
 */
public class NotchHelper {

    /**
     * Notifies the listener with the notch properties once the decor view is attached to the window
     */
    public static void listenNotchScreen(final Activity activity, final OnNotchScreenListener listener) {
        if(activity == null) {
            // A missing activity and a missing window share code 100; only the message tells them
            // apart.
            notifyNotchError(listener, 100, "activity is null");
            return;
        }
        Window window = activity.getWindow();
        if(window == null) {
            notifyNotchError(listener, 100, "window is null");
            return;
        }
        View decorView = window.getDecorView();
        if (decorView.isAttachedToWindow() && listener != null) {
            // Already attached: no attach event will come, so notify at once.
            listener.onNotchComplete(getNotchProperty(activity));
        }
        // The listener is never removed, so every later attach notifies again. An already-attached
        // view therefore gets one immediate call plus one call per later re-attach.
        decorView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if(listener != null) {
                    listener.onNotchComplete(getNotchProperty(activity));
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    /**
     * With a null listener, error reporting silently does nothing.
     */
    public static void notifyNotchError(OnNotchScreenListener listener, int code, String error) {
        if(listener != null) {
            listener.onNotchError(code, error);
        }
    }

    public static int getStatusBarHeight(@NonNull Activity activity){
        return StatusBarHelper.getStatusBarHeight(activity);
    }

    public static boolean isNotchScreen(@NonNull Activity activity) {
        // A null activity is answered with false rather than passed to the manager.
        if(activity == null) {
            return false;
        }
        return NotchScreenManager.getInstance().hasNotch(activity);
    }

    public static NotchProperty getNotchProperty(@NonNull Activity activity){
        // Returns null for a null activity, so callers such as the attach callback may deliver
        // null.
        if (activity == null) {
            return null;
        }
        NotchProperty notchProperty = new NotchProperty();
        final NotchScreenManager manager = NotchScreenManager.getInstance();
        notchProperty.setNotchScreen(manager.hasNotch(activity));
        notchProperty.setSafeInsetRect(manager.getSafeInsetRect(activity));
        // Rotation reads the default display and is 0 when it cannot be obtained.
        notchProperty.setScreenRotation(DeviceInfo.getScreenRotation(activity));
        notchProperty.setStatusBarHeight(StatusBarHelper.getStatusBarHeight(activity));
        return notchProperty;
    }

}
