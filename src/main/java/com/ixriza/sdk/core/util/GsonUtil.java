/*
 * Thin helpers over one shared Gson instance that turn objects into JSON text and back.
 */
package com.ixriza.sdk.core.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJsonStr(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJsonStr(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /** the members of a JSON object, each as its JSON element */
    public static Map<String, JsonElement> parseToMap(String json) {
        // Values stay JsonElement trees, so nested objects and numbers are not coerced into Java
        // types; empty input gives null.
        return GSON.fromJson(json, new TypeToken<Map<String, JsonElement>>() { }.getType());
    }
}
