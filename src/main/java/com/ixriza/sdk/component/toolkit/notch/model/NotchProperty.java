/*
 * Holds display-cutout data for one screen: the safe-inset rectangle, whether the screen is a
 * notch screen, the status bar height and the rotation. It has plain getters and setters and a
 * toString for logging.
 */
package com.ixriza.sdk.component.toolkit.notch.model;

import android.graphics.Rect;

public class NotchProperty {
    /**
     * Null until setSafeInsetRect is called, because the constructor leaves every field at its
     * default. The fields are public, so callers can also write them directly without going
     * through the setters.
     */
    public Rect safeInsetRect;
    // 是否异形屏
    public boolean notchScreen;
    public int statusBarHeight;
    public int screenRotation;

    public NotchProperty() {
    }

    public Rect getSafeInsetRect() {
        return safeInsetRect;
    }

    public int getScreenRotation() {
        return screenRotation;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public boolean isNotchScreen() {
        return notchScreen;
    }

    public void setNotchScreen(boolean notchScreen) {
        this.notchScreen = notchScreen;
    }

    public void setSafeInsetRect(Rect safeInsetRect) {
        this.safeInsetRect = safeInsetRect;
    }

    public void setScreenRotation(int screenRotation) {
        this.screenRotation = screenRotation;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    @Override
    public String toString() {
        return "NotchProperty{"
                + "safeInsetRect=" + safeInsetRect
                + ", notchScreen=" + notchScreen
                + ", statusBarHeight=" + statusBarHeight
                + ", screenRotation=" + screenRotation
                + '}';
    }
}
