package com.ixriza.sdk.component.toolkit;

import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * Language of the device itself, not of the app
 */
public class LanguageHelper {

    /**
     * @return the ISO 639 code of the device's first locale, e.g. "en"; "" when there is none
     */
    public static String getDeviceLanguage() {
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Resources.getSystem().getConfiguration().getLocales().get(0)
                : Resources.getSystem().getConfiguration().locale;
        return locale == null ? "" : locale.getLanguage();
    }
}
