/*
 * Turns a game language into a Locale through its BCP 47 tag, such as zh-CN.
 */
package com.ixriza.sdk.core.util;

import com.ixriza.sdk.core.IxriZaLanguage;

import java.util.Locale;

public class LanguageUtil {

    public static Locale getLocaleForLang(IxriZaLanguage language) {
        return Locale.forLanguageTag(language.getCode());
    }
}
