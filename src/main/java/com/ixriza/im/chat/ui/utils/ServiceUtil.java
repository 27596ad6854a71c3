/*
 * Returns the context's INPUT_METHOD_SERVICE system service, cast to InputMethodManager.
 */
package com.ixriza.im.chat.ui.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class ServiceUtil {
    public static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
