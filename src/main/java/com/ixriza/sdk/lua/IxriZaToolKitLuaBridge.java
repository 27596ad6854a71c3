/*
 * Exposes device, network, memory, disk, notch-screen and store-launch queries from OMTToolKit to
 * Lua as static methods that each take a JSON string and return a response string built by
 * OneMTSDKLuaJavaBridge. Synchronous queries pass the toolkit result to responseSuccess, and any
 * Throwable is turned into responseFail with OMTResponseFailCash, so no failure propagates back
 * across the bridge. Only lua_goToStore and lua_notchScreen read jsonStr. lua_goToStore parses a
 * nested "args" JSON string and launches a store on the UI thread. lua_notchScreen keeps the
 * parsed request so its asynchronous listener can send it back, together with the outcome, to the
 * Lua global OMTSDK2LuaCallBackFunc.
 */
package com.ixriza.sdk.lua;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.sdk.component.toolkit.OMTToolKit;
import com.ixriza.sdk.component.toolkit.notch.callback.OnNotchScreenListener;
import com.ixriza.sdk.component.toolkit.notch.model.NotchProperty;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static entry points with one shape: String in, response String out. Catching
 * Throwable rather than Exception means Errors raised inside the toolkit also become a failure
 * response.
 */
public class IxriZaToolKitLuaBridge {

    /**
     * jsonStr is ignored here. Unlike the carrier, memory and disk queries, the OS version call
     * needs no Activity.
     */
    public static String lua_OSVersion(final String jsonStr) {
        try {
            return OneMTSDKLuaJavaBridge.responseSuccess(
                OMTToolKit.getOsVersion());
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    /**
     * The toolkit query takes the activity from getCocos2dxActivity. If fetching it or the query
     * throws, the caller gets the crash failure response instead.
     */
    public static String lua_carrier(final String jsonStr) {
        try {
            return OneMTSDKLuaJavaBridge.responseSuccess(
                OMTToolKit.getCarrier(OneMTSDKLuaJavaBridge.getCocos2dxActivity()));
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_carrierName(final String jsonStr) {
        try {
            // The activity is fetched once and passed to getCarrierName.
            Activity activity = OneMTSDKLuaJavaBridge.getCocos2dxActivity();
            OMTToolKit.getOs();
            return OneMTSDKLuaJavaBridge.responseSuccess(
                OMTToolKit.getCarrierName(activity));
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    /**
     * The activity is the context for the network check; the toolkit's value goes to
     * responseSuccess unchanged.
     */
    public static String lua_currentNetworkStatus(final String jsonStr) {
        try {
            return OneMTSDKLuaJavaBridge.responseSuccess(
                OMTToolKit.currentNetworkStatus(OneMTSDKLuaJavaBridge.getCocos2dxActivity()));
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_deviceLanguage(final String jsonStr) {
        try {
            return OneMTSDKLuaJavaBridge.responseSuccess(
                OMTToolKit.getDeviceLanguage());
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_deviceModel(final String jsonStr) {
        try {
            return OneMTSDKLuaJavaBridge.responseSuccess(
                OMTToolKit.getDeviceModel());
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    /**
     * The disk and memory queries below all take the activity and hand the toolkit's value to
     * responseSuccess as is, leaving any formatting to responseSuccess.
     */
    public static String lua_getAvailableDiskSpace(final String jsonStr) {
        try {
            return OneMTSDKLuaJavaBridge.responseSuccess(
                OMTToolKit.getAvailableDiskSpace(OneMTSDKLuaJavaBridge.getCocos2dxActivity()));
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_getAvailableMemory(final String jsonStr) {
        try {
            return OneMTSDKLuaJavaBridge.responseSuccess(
                OMTToolKit.getAvailableMemory(OneMTSDKLuaJavaBridge.getCocos2dxActivity()));
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_getNotchProperty(final String jsonStr) {
        try {
            NotchProperty notchProperty = OMTToolKit.getNotchProperty(
                OneMTSDKLuaJavaBridge.getCocos2dxActivity());
            // Gson turns the notch object into JSON text, so Lua sees the field names declared on
            // NotchProperty. A null property serializes to the text "null" and is still reported
            // as success.
            return OneMTSDKLuaJavaBridge.responseSuccess(new Gson().toJson(notchProperty));
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_getStatusBarHeight(final String jsonStr) {
        try {
            return OneMTSDKLuaJavaBridge.responseSuccess(
                OMTToolKit.getStatusBarHeight(OneMTSDKLuaJavaBridge.getCocos2dxActivity()));
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_getTotalDiskSpace(final String jsonStr) {
        try {
            return OneMTSDKLuaJavaBridge.responseSuccess(
                OMTToolKit.getTotalDiskSpace(OneMTSDKLuaJavaBridge.getCocos2dxActivity()));
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_getTotalMemory(final String jsonStr) {
        try {
            return OneMTSDKLuaJavaBridge.responseSuccess(
                OMTToolKit.getTotalMemory(OneMTSDKLuaJavaBridge.getCocos2dxActivity()));
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_getUsedMemory(final String jsonStr) {
        try {
            return OneMTSDKLuaJavaBridge.responseSuccess(
                OMTToolKit.getUsedMemory(OneMTSDKLuaJavaBridge.getCocos2dxActivity()));
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    /**
     * Expects jsonStr such as {"args":"{\"url\":\"com.android.vending\"}"}, where "args" is itself
     * a JSON string. A missing or empty "args", or a url other than the three accepted package
     * names, yields OMTResponseFailParameters. Malformed JSON yields the crash failure instead.
     */
    public static String lua_goToStore(final String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Defaulting to "" lets a missing "args" key fall into the empty check below rather
            // than throwing.
            String arg = "";
            if (jsonObject.has("args")) {
                arg = jsonObject.getString("args");
            }
            //如果传入参数是空字符串则为错误返回
            if (TextUtils.isEmpty(arg)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            // The second parse throws JSONException if "args" is not valid JSON; the outer catch
            // turns that into the crash failure.
            JSONObject arguments = new JSONObject(arg);
            //参数名称
            String url = "";
            if (arguments.has("url")) {
                url = arguments.getString("url");
            }
            // url is reassigned above, so it is not effectively final; this copy is what the
            // UI-thread lambda captures.
            final String market = url;
            // Exact string match. For example, url "com.example.store" returns the parameter
            // failure and schedules no UI work.
            if (url.equals("com.android.vending") || url.equals(
                "com.xiaomi.market") || url.equals("com.huawei.appmarket")) {
                //执行具体的接口操作，请注意返回值处理
                OneMTSDKLuaJavaBridge.runOnUiThread(() -> {
                    // The activity is fetched when the runnable executes on the UI thread, not
                    // when lua_goToStore is called.
                    Activity activity =
                        OneMTSDKLuaJavaBridge.getCocos2dxActivity();
                    // Each branch passes the matched package name unchanged to goToGooglePlay.
                    if (market.equals("com.android.vending")) {
                        OMTToolKit.goToGooglePlay(activity,
                            "com.android.vending");
                    } else if (market.equals("com.xiaomi.market")) {
                        OMTToolKit.goToGooglePlay(activity,
                            "com.xiaomi.market");
                    } else if (market.equals("com.huawei.appmarket")) {
                        OMTToolKit.goToGooglePlay(activity,
                            "com.huawei.appmarket");
                    }
                });
                // Success is returned before the runnable runs, so it only means the request was
                // accepted. Exceptions thrown later inside the runnable are not caught by this
                // try.
                return OneMTSDKLuaJavaBridge.responseSuccess("");
            } else {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_isNotchScreen(final String jsonStr) {
        try {
            // Synchronous yes/no query. Unlike lua_notchScreen, it registers no listener and sends
            // no Lua callback.
            return OneMTSDKLuaJavaBridge.responseSuccess(
                OMTToolKit.isNotchScreen(OneMTSDKLuaJavaBridge.getCocos2dxActivity()));
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    /**
     * Parsing first means malformed jsonStr fails with the crash response before the toolkit is
     * called. The immediate success only confirms registration; the notch outcome arrives later
     * through OMTSDK2LuaCallBackFunc.
     */
    public static String lua_notchScreen(final String jsonStr) {
        try {
            final JSONObject jsonObject = new JSONObject(jsonStr);
            OMTToolKit.notchScreen(OneMTSDKLuaJavaBridge.getCocos2dxActivity(),
                new OnNotchScreenListener() {
                    @Override
                    public void onNotchComplete(NotchProperty notchProperty) {

                        try {
                            // The completion payload carries "error" 0, a "safeInsetRect" object
                            // with the four edges, and the notch flag, status bar height and
                            // rotation. Example:
                            // {"error":0,"safeInsetRect":{"left":0,"top":80,"right":0,"bottom":0},"notchScreen":true,...}.
                            JSONObject result = new JSONObject();
                            result.put("error", 0);
                            JSONObject rect = new JSONObject();
                            rect.put("left", notchProperty.getSafeInsetRect().left);
                            rect.put("top", notchProperty.getSafeInsetRect().top);
                            rect.put("right", notchProperty.getSafeInsetRect().right);
                            rect.put("bottom", notchProperty.getSafeInsetRect().bottom);
                            result.put("safeInsetRect", rect);
                            result.put("notchScreen", notchProperty.isNotchScreen());
                            result.put("statusBarHeight", notchProperty.getStatusBarHeight());
                            result.put("screenRotation", notchProperty.getScreenRotation());
                            // The original request object is passed to reBackLuaJsonArgs together
                            // with the result, and the string it returns is what Lua receives.
                            String result_json = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(jsonObject,
                                result);
                            OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(
                                OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, result_json);

                        } catch (JSONException e) {
                            // If building the payload fails, only the stack trace is printed and
                            // Lua gets no callback for this request.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNotchError(int errorCode, String message) {
                        // The error payload has "errorCode" and "message" but no "error" key, so
                        // Lua can tell it apart from the completion payload by the keys present.
                        try {
                            JSONObject result = new JSONObject();
                            result.put("errorCode", errorCode);
                            result.put("message", message);
                            String reArgs = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(jsonObject,
                                result);
                            OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(
                                OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, reArgs);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_platform(final String jsonStr) {
        try {
            // Synchronous; unlike the carrier queries it needs no activity.
            return OneMTSDKLuaJavaBridge.responseSuccess(
                OMTToolKit.getOs());
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }
}
