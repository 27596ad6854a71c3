/*
 * Turns language codes into Locales, applies a Locale to a Context's resources, and tells whether
 * the active language is Arabic or Persian, preferring the language set in IMParameter over the
 * device locale.
 */
package com.ixriza.im.chat;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import java.util.Locale;

public class Language {
    /**
     * Region codes such as "zh-CN" are mapped explicitly because new Locale("zh-CN") would treat
     * the whole string as a language; any other code, e.g. "ar", becomes new Locale("ar").
     */
    public static Locale getLocale(String code) {
        Locale desiredLocale;
        if (TextUtils.equals(code, "en")) {
            desiredLocale = Locale.ENGLISH;
        } else if (TextUtils.equals(code, "zh-CN")) {
            desiredLocale = Locale.SIMPLIFIED_CHINESE;
        } else if (TextUtils.equals(code, "zh-TW")) {
            desiredLocale = Locale.TRADITIONAL_CHINESE;
        } else if (TextUtils.equals(code, "de")) {
            desiredLocale = Locale.GERMAN;
        } else if (TextUtils.equals(code, "fr")) {
            desiredLocale = Locale.FRENCH;

        } else {
            desiredLocale = new Locale(code);
        }
        return desiredLocale;
    }

    /**
     * When IMParameter holds a language, only that value decides; when it is empty, the device's
     * display locale (API 24 and up) or default locale is checked, so a device set to Persian
     * returns true.
     */
    public static boolean isArOrFa() {
        if (TextUtils.isEmpty(IMParameter.getInstance().getLanguage())) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String language = Locale.getDefault(Locale.Category.DISPLAY).getLanguage();
                    if ("ar".equalsIgnoreCase(language) || "fa".equalsIgnoreCase(language)) {
                        return true;
                    }
                } else {
                    String language = Locale.getDefault().getLanguage();
                    if ("ar".equalsIgnoreCase(language) || "fa".equalsIgnoreCase(language)) {
                        return true;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                if ("ar".equals(IMParameter.getInstance().getLanguage()) || "fa".equals(IMParameter.getInstance().getLanguage())) {
                    return true;
                }
            }
        } else {
            if ("ar".equals(IMParameter.getInstance().getLanguage()) || "fa".equals(IMParameter.getInstance().getLanguage())) {
                return true;
            }
        }

        return false;
    }

    /**
     * If applying the requested locale throws, English is applied instead; a null context or empty
     * code changes nothing.
     */
    public static void updateLanguage(Context c, String lang) {
        if (c == null || TextUtils.isEmpty(lang)) {
            return;
        }
        Locale desiredLocale = getLocale(lang);
        try {
            updateLanguage(c, desiredLocale);
        } catch (Exception e) {
            e.printStackTrace();
            updateLanguage(c, Locale.ENGLISH);
        }
    }

    public static void updateLanguage(Context c, @NonNull Locale desiredLocale) {
        if (c == null || desiredLocale == null) {
            return;
        }
        Resources resources = c.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // The shared Configuration object is changed in place and then pushed back, so later
        // resource lookups through this Context use the new locale.
        configuration.locale = desiredLocale;
        resources.updateConfiguration(configuration, dm);
    }
}
