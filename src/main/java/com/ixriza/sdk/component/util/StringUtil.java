package com.ixriza.sdk.component.util;

import android.text.TextUtils;
import android.util.Patterns;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Fills a document's placeholders: ${1} takes the first value, ${2} the second, and so on.
     * The first element is the document, e.g. documentReplace("Got ${1} of ${2}", "3", "5").
     */
    public static String documentReplace(Object... documentAndValues) {
        if (documentAndValues == null || documentAndValues.length == 0 || documentAndValues[0] == null) {
            return "";
        }
        String document = String.valueOf(documentAndValues[0]);
        for (int i = 1; i < documentAndValues.length; i++) {
            document = document.replace("${" + i + "}", String.valueOf(documentAndValues[i]));
        }
        return document;
    }
}
