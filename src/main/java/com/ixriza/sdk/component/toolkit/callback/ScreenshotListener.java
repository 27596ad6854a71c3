package com.ixriza.sdk.component.toolkit.callback;

/**
 * Told of each new screenshot the media store shows, on the monitor's observer thread
 */
public interface ScreenshotListener {
    void doScreenshot(String path);
}
