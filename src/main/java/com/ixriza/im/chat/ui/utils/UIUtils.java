/*
 * Extends the shared UIUtils with a custom toast and a dp-to-px conversion, both using
 * ChatManager's context.
 */
package com.ixriza.im.chat.ui.utils;

import com.ixriza.im.chat.ui.widget.CustomToast;
import com.ixriza.im.client.remote.ChatManager;

/** the IM screens' resources, main thread, toasts and sizes */
public class UIUtils extends com.ixriza.im.util.UIUtils {
    public static void showCustomToast(String message, int duration) {
        postTaskSafely(() -> new CustomToast(ChatManager.getgContext(), message, duration).show());
    }

    public static int dip2Px(int dip) {
        // Adding 0.5 before truncating rounds the result: 3 dp at density 2.75 is 8.25, which
        // gives 8.
        return (int) (dip * ChatManager.getgContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
