/*
 * Builds the JSON body for every API request. Business fields are JSON-serialized and URL-encoded
 * into "reqdata", then combined with fixed client parameters, identity fields and a signature.
 * extraParameters supplies the session, game and device identifiers, genMap assembles and signs
 * the whole map, and getLang picks the language sent with it.
 */
package com.ixriza.im.chat.net.api;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.ixriza.im.chat.cache.ServerTimeManager;
import com.ixriza.im.util.CommonUtil;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import im.sdk.config.SdkConfig;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 请求参数工厂
 */
public class RequestMapFactory {

    // 生成公共参数
    public static Map<String, Object> extraParameters(Context context) {
        Map<String, Object> businessExtra = new HashMap<>();
        businessExtra.put("sessionid", SdkConfig.config.sessionId());
        businessExtra.put("gameuid", SdkConfig.config.gameUid());
        businessExtra.put("serverid", SdkConfig.config.serverId());
        businessExtra.put("clientversion", CommonUtil.INSTANCE.getImVersion());

        businessExtra.put("originalid", IxriZaIdentifier.getInstance(context).getSdId());
        businessExtra.put("deviceid", IxriZaIdentifier.getInstance(context).getDeviceId());
        businessExtra.put("gameversion", SdkConfig.config.gameVersion());
        return businessExtra;
    }

    // 生成整个 http 请求的参数
    public static String genMap(Context context, Map<String, Object> businessMap) {
        Map<String, Object> businessParams = new HashMap<>();
        // 1.生成业务参数 json 字符串
        if (businessMap != null) {
            try {
                if (!businessMap.isEmpty()) {
                    businessParams.putAll(businessMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null or empty business map still encodes, as the URL-encoded form of {}.
        String reqData = SdkHttpUtil.encode(businessParams);
        // 2.生成固定参数
        Map<String, Object> extra = RequestMapFactory.extraParameters(context);
        // 3.添加基础参数
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("platform", "android");
        requestParams.put("version", "1.6");
        requestParams.put("appid", SdkConfig.config.appId());
        // The timestamp comes from ServerTimeManager and is sent as a string.
        requestParams.put("timestamp", String.valueOf(ServerTimeManager.getInstance().getTimeStamp()));
        // A fresh nonce in 0..999998 is drawn for each call.
        int rand = new SecureRandom().nextInt(999999);
        requestParams.put("nonce", String.valueOf(rand));
        requestParams.put("packagename", AppUtil.getPackageName(context));
        requestParams.put("lang", getLang());
        requestParams.put("sdid", IxriZaIdentifier.getInstance(context).getSdIdSync());
        // 4.添加固定参数
        if (extra != null && !extra.isEmpty()) {
            // None of these keys overlap the base keys above, so putAll only adds entries.
            requestParams.putAll(extra);
        }
        requestParams.put("reqdata", reqData);
        // 5.添加签名类型
        requestParams.put("securemode", "MD5");
        // 7.生成签名
        String sign = "";
        try {
            // The signature covers every entry put so far, including reqdata and securemode.
            // "sign" is added afterwards, so it is not part of its own input. If signing throws,
            // an empty sign is sent.
            sign = SdkHttpUtil.sign(requestParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestParams.put("sign", sign);
        // Serialized with HTML escaping disabled, the same serializer used to compute the sign.
        return SdkHttpUtil.mapToJsonStr(requestParams);
    }

    /**
     * 获取设备本身的语言
     * @return
     */
    public static String getDeviceLanguage() {
        Locale deviceLocal = null;
        try {
            // On API 24 and up the first entry of the system locale list is used, otherwise the
            // single legacy locale. If reading the system configuration throws, the default
            // (display) locale is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                deviceLocal = Resources.getSystem().getConfiguration().getLocales().get(0);
            } else {
                deviceLocal = Resources.getSystem().getConfiguration().locale;
            }
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                deviceLocal = Locale.getDefault(Locale.Category.DISPLAY);
            } else {
                deviceLocal = Locale.getDefault();
            }
        }

        if (deviceLocal == null) {
            return "";
        } else {
            // Returns only the language code, for example "en" for an English locale, without the
            // country.
            return deviceLocal.getLanguage();
        }
    }

    /**
     * 获取语言
     * @return 接口传递的语言
     */
    public static String getLang() {
        String lang = SdkConfig.config.lang();
        // An SDK-configured language takes precedence; only a null or empty one falls back to the
        // device language.
        if (TextUtils.isEmpty(lang)) {
            return getDeviceLanguage();
        } else {
            return lang;
        }
    }
}
