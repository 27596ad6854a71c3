package com.ixriza.im.util;

import android.os.Looper;

import com.ixriza.im.client.remote.ChatManager;

/** the IM's resources and main thread */
public class UIUtils {
    public static String getString(int resId) {
        return ChatManager.getgContext().getString(resId);
    }

    /** runs task now when on the main thread, else posts it there */
    public static void postTaskSafely(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            ChatManager.Instance().getMainHandler().post(task);
        }
    }

    public static String getPackageName() {
        return ChatManager.getgContext().getPackageName();
    }
}
