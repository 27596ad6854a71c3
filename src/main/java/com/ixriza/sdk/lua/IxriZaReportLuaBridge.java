/*
 * Lua-facing entry points that turn JSON requests from the scripting side into reporting calls on
 * IxriZaReport. Each method takes a JSON string whose "args" field holds a second JSON string with
 * the actual fields. It checks the required fields and schedules the IxriZaReport call through
 * OneMTSDKLuaJavaBridge.runOnUiThread. It then returns a string built by OneMTSDKLuaJavaBridge. A
 * missing or empty required field gives the OMTResponseFailParameters failure, and any thrown
 * exception gives the OMTResponseFailCash failure. No state is kept between calls, so the methods
 * can be called in any order.
 */
package com.ixriza.sdk.lua;

import android.text.TextUtils;

import com.ixriza.sdk.entry.IxriZaReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IxriZaReportLuaBridge {
    public static final String TAG = "IxriZaReportLuaBridge";


    /**
     * report error
     */
    public static String lua_OMTReportError(String response) {
        String result;

        // The whole body sits in the try so that malformed JSON, a null request or a wrong value
        // type ends in the OMTResponseFailCash reply instead of propagating to the caller.
        try {
            JSONObject data = new JSONObject(response);
            // A missing "args" key becomes "" so that the empty check below treats "absent" and
            // "empty" alike and returns the parameters failure.
            String args = data.has("args") ? data.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            // The value of "args" must itself be JSON object text; it is parsed a second time
            // here, and text that is not an object throws and ends in the catch.
            JSONObject ps = new JSONObject(args);
            String errorName = ps.has("errorName") ? ps.getString("errorName") : "";
            if (TextUtils.isEmpty(errorName)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            // errorMsg is required just like errorName; an error report with a name but no message
            // is rejected with the parameters failure.
            String errorMsg = ps.has("errorMsg") ? ps.getString("errorMsg") : "";
            if (TextUtils.isEmpty(errorMsg)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            // Only the call is handed off here, so the success reply below is built without any
            // result from IxriZaReport.logError, and an exception thrown inside the lambda is not
            // turned into this method's failure reply.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> IxriZaReport.logError(errorName, errorMsg));

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * event report
     */
    public static String lua_OMTReportEvent(String response) {
        String result;

        try {
            JSONObject data = new JSONObject(response);
            String args = data.has("args") ? data.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            JSONObject ps = new JSONObject(args);
            String eventName = ps.has("eventName") ? ps.getString("eventName") : "";
            if (TextUtils.isEmpty(eventName)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            // Starts empty, so a request without "parameters" still reports the event with an
            // empty map rather than null.
            Map<String, String> parameters = new HashMap<>();
            if (ps.has("parameters")) {
                String parameterStr = ps.getString("parameters");
                // "parameters" must be JSON object text; for example a value of
                // {"count":3,"ok":true} is parsed here and flattened below into the string map.
                JSONObject parameterObj = new JSONObject(parameterStr);
                // names() returns null for an object with no keys, so the null check is what lets
                // "{}" pass as an empty map.
                JSONArray namesObj = parameterObj.names();
                if (namesObj != null) {
                    for (int i = 0; i < namesObj.length(); i++) {
                        String pName = namesObj.getString(i);
                        // Every value is stringified, so the number 3 becomes "3", true becomes
                        // "true", a nested object becomes its JSON text, and a JSON null becomes
                        // "null".
                        parameters.put(pName, parameterObj.get(pName).toString());
                    }
                }
            }

            // The map is filled completely before the lambda captures it, so the report sees all
            // parameters even if the call runs later.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> IxriZaReport.logEvent(eventName, parameters));

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * report alliance
     */
    public static String lua_reportAlliance(String response) {
        String result;

        try {
            // This method reads nothing from the request, so any input, even text that is not
            // JSON, gives the success reply.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> IxriZaReport.reportAlliance());

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * report cancel pay
     */
    public static String lua_reportCancelPay(String response) {
        String result;

        try {
            // Takes no arguments; the request string is ignored and the reply is always success
            // unless scheduling itself throws.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> IxriZaReport.reportCancelPay());

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * report consumer gold
     */
    public static String lua_reportConsumerGold(String response) {
        String result;

        try {
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> IxriZaReport.reportConsumerGold());

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * Works like lua_OMTReportEvent but also reads an optional "platforms" list, and passes both
     * with the event to IxriZaReport.reportCustom.
     */
    public static String lua_reportCustomEvent(String response) {
        String result;

        try {
            JSONObject data = new JSONObject(response);
            String args = data.has("args") ? data.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            JSONObject ps = new JSONObject(args);
            String eventName = ps.has("eventName") ? ps.getString("eventName") : "";
            if (TextUtils.isEmpty(eventName)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            Map<String, String> parameters = new HashMap<>();
            if (ps.has("parameters")) {
                String parameterStr = ps.getString("parameters");
                JSONObject parameterObj = new JSONObject(parameterStr);
                JSONArray namesObj = parameterObj.names();
                if (namesObj != null) {
                    for (int i = 0; i < namesObj.length(); i++) {
                        String pName = namesObj.getString(i);
                        parameters.put(pName, parameterObj.get(pName).toString());
                    }
                }
            }
            // Unlike "parameters", "platforms" is read as a real JSON array, not as a string; a
            // string value here throws JSONException and gives the OMTResponseFailCash reply.
            JSONArray platformsArray = ps.has("platforms") ? ps.getJSONArray("platforms") : null;
            
            // An absent "platforms" key leaves this list empty rather than null, so reportCustom
            // always receives a list.
            List<String> platforms = new ArrayList<>();
            if (null != platformsArray) {
                for(int j = 0; j < platformsArray.length(); ++j) {
                    // Elements are read in array order and kept as strings; for example ["a","b"]
                    // yields the list [a, b].
                    platforms.add(platformsArray.getString(j));
                }
            }
            
            // Both collections are fully built before the lambda is created, so the report
            // receives exactly what was parsed.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> IxriZaReport.reportCustom(eventName, parameters, platforms));
            
            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    
        return result;
    }

    /**
     * report entry game store
     */
    public static String lua_reportEnterGameStore(String response) {
        String result;

        try {
            // The request argument is not parsed at all; the reply only reflects whether
            // scheduling the call threw.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> IxriZaReport.reportEnterGameStore());

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * report enter gift bag store
     */
    public static String lua_reportEnterGiftBagStore(String response) {
        String result;

        try {
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> IxriZaReport.reportEnterGiftBagStore());

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * report finish guide
     */
    public static String lua_reportFinishGuide(String response) {
        String result;

        try {
            // Same pattern as the other argument-less reports: nothing is validated, and success
            // is returned once the call has been handed off.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> IxriZaReport.reportFinishGuide());

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * report get gift
     */
    public static String lua_reportGetGift(String response) {
        String result;

        try {
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> IxriZaReport.reportGetGift());

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * report join group
     */
    public static String lua_reportJoinGroup(String response) {
        String result;

        try {
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> IxriZaReport.reportJoinGroup());

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * report level
     */
    public static String lua_reportLevel(String response) {
        String result;

        try {
            JSONObject data = new JSONObject(response);
            String args = data.has("args") ? data.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            JSONObject ps = new JSONObject(args);
            // getString coerces non-string values in org.json, so a numeric {"level":12} arrives
            // here as "12"; only a missing or empty level is rejected.
            String level = ps.has("level") ? ps.getString("level") : "";
            if (TextUtils.isEmpty(level)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            // The level is forwarded as text; no numeric range check happens in this method.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> IxriZaReport.reportLevelUp(level));

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * report pay
     */
    public static String lua_reportPay(String response) {
        String result;

        try {
            JSONObject data = new JSONObject(response);
            String args = data.has("args") ? data.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            JSONObject ps = new JSONObject(args);
            // The purchase field is passed on as an opaque string; its content is not inspected
            // here, only that it is present and non-empty.
            String purchase = ps.has("purchase") ? ps.getString("purchase") : "";
            if (TextUtils.isEmpty(purchase)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            OneMTSDKLuaJavaBridge.runOnUiThread(() -> IxriZaReport.reportPay(purchase));

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * report PVP
     */
    public static String lua_reportPvp(String response) {
        String result;

        try {
            // No request fields are used; the reply is success unless the scheduling call throws.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> IxriZaReport.reportPvp());

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * report share
     */
    public static String lua_reportShare(String response) {
        String result;

        try {
            // The request string is ignored; the report call has no parameters.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> IxriZaReport.reportShare());

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }

    /**
     * report start checkout
     */
    public static String lua_reportStartCheckout(String response) {
        String result;

        try {
            // The request is not read; a reply of success only means the call was scheduled, not
            // that the report was sent.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> IxriZaReport.reportStartCheckOut());

            result = OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable t) {
            t.printStackTrace();
            result = OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return result;
    }
}
