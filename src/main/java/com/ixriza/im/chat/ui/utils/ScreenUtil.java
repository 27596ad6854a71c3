package com.ixriza.im.chat.ui.utils;

import android.content.Context;
import android.content.res.Configuration;

/** the screen the IM is shown on */
public class ScreenUtil {
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
