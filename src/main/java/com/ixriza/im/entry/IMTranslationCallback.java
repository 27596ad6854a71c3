/*
 * Receives translation results as a JSONArray declared never null.
 */
package com.ixriza.im.entry;

import androidx.annotation.NonNull;

import org.json.JSONArray;

public interface IMTranslationCallback {
    void onTranslated(@NonNull JSONArray translationArray);
}
