/*
 * Serialization and signing helpers for API requests. Maps become JSON through a Gson instance
 * with HTML escaping disabled. sign sorts the map by key, appends the configured secret to its
 * JSON and returns the MD5 of that string. createBody wraps a full signed parameter string as a
 * JSON request body.
 */
package com.ixriza.im.chat.net.api;

import com.google.gson.GsonBuilder;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.core.IxriZaCore;

import im.sdk.config.SdkConfig;

import java.net.URLEncoder;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;


import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SdkHttpUtil {

    public static final String TAG = "SdkHttpUtil";

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Always builds the parameters with the application context from IxriZaCore.
     */
    public static RequestBody createBody(Map<String, Object> extra) {
        return RequestBody.create(JSON, RequestMapFactory.genMap(IxriZaCore.getApplicationContext(), extra));
    }

    public static String encode(Map<String, Object> extra) {
        String result = "";
        try {
            // Example: an empty map serializes to {} and encodes to %7B%7D. Any encoding error
            // yields "".
            result = URLEncoder.encode(mapToJsonStr(extra), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String encode(String content) {
        String result = "";
        try {
            result = URLEncoder.encode(content, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String mapToJsonStr(Map<String, Object> extra) {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(extra);
    }

    public static String sign(Map<String, Object> businessMap) {
        // Sorting makes the signed JSON independent of HashMap iteration order.
        Map<String, Object> treeMap = sortMapByKey(businessMap);
        // compute sign
        String sign = mapToJsonStr(treeMap);
        // The secret is appended only to the hashed string and is never placed in the map itself.
        String completeSign = sign + SdkConfig.config.secret();
        return EncryptUtil.md5(completeSign);
    }

    /**
     * 使用 Map按key进行排序
     *
     * @param map
     * @return
     */
    public static Map<String, Object> sortMapByKey(Map<String, Object> map) {
        // Returns null for a null or empty map, and Gson serializes null as "null".
        if (map == null || map.isEmpty()) {
            return null;
        }

        Map<String, Object> sortMap =
                new TreeMap<String, Object>(new MapKeyComparator());

        sortMap.putAll(map);

        return sortMap;
    }

    public static class MapKeyComparator implements Comparator<String> {

        /**
         * The private constructor means only SdkHttpUtil can create this comparator.
         */
        private MapKeyComparator() {
            super();
        }

        @Override
        public int compare(String str1, String str2) {

            // Plain String order by UTF-16 code units, so uppercase keys sort before lowercase
            // ones, for example "Z" before "a".
            return str1.compareTo(str2);
        }
    }
}
