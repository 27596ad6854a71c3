/*
 * Wraps Gson with EnumTypeAdapterFactory registered and swallows errors: parsing gives null,
 * serialising gives an empty string. A new Gson is built on every call, so no instance is shared.
 */
package com.ixriza.im.util

import android.text.TextUtils
import com.google.gson.GsonBuilder

object GsonUtilExt {
    fun <T> fromJsonWithEnum(
        json: String?,
        cls: Class<T>
    ): T? {
        if (TextUtils.isEmpty(json)) return null
        // Any parse or type mismatch exception becomes null, so callers cannot tell malformed JSON
        // from empty input.
        return try {
            GsonBuilder()
                .registerTypeAdapterFactory(EnumTypeAdapterFactory())
                .create().fromJson(json, cls)
        } catch (e: Exception) {
            null
        }
    }

    fun toJsonWithEnum(obj: Any?): String {

        if (obj == null) return ""

        return try {
            GsonBuilder()
                .registerTypeAdapterFactory(EnumTypeAdapterFactory())
                .create().toJson(obj)
        } catch (e: Exception) {
            ""
        }
    }
}
