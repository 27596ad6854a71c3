/*
 * Callback for a notch-screen check: either the notch's properties or an error code and message.
 */
package com.ixriza.sdk.component.toolkit.notch.callback;

import com.ixriza.sdk.component.toolkit.notch.model.NotchProperty;

public interface OnNotchScreenListener {
    void onNotchComplete(NotchProperty notchProperty);

    void onNotchError(int errorCode, String message);
}
