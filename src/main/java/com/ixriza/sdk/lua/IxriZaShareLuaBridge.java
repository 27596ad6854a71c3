/*
 * Receives Lua share requests as a JSON envelope whose "args" field holds a second JSON string,
 * checks the required fields, and starts a link or photo share on the UI thread through
 * IxriZaShare. The immediate return value only tells Lua whether the request was accepted, as a
 * code 200 or code 0 envelope from OneMTSDKLuaJavaBridge. The share outcome arrives later: one of
 * four ShareCallback methods builds a result object with a reBackLua* helper, wraps it with the
 * request's name and session, and calls the global Lua function OMTSDK2LuaCallBackFunc.
 * OneMTSDKLuaJavaBridge.init must have stored the activity before any callback fires, because
 * delivery goes through that activity's GL thread.
 */
package com.ixriza.sdk.lua;

import android.app.Activity;
import android.text.TextUtils;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.entry.IxriZaShare;

import org.json.JSONObject;

public class IxriZaShareLuaBridge {

    public static final String SHARE_RESULT_CODE_KEY = "result"; //最外层返回的result值，0： 成功，1：失败， 2：取消
    public static final String SHARE_RESULT_MSG_KEY = "error";

    public static final String SHARE_RESULT_CODE_SUCCESS = "0";
    public static final String SHARE_RESULT_CODE_FAIL = "1";
    public static final String SHARE_RESULT_CODE_CANCEL = "2";
    /**
     * Codes 3 to 7 come only from reBackLuaErrorString, mapped from the share error type, and code
     * 8 comes only from reBackLuaUnknownString.
     */
    public static final String SHARE_RESULT_CODE_UNINSTALLED = "3";
    public static final String SHARE_RESULT_CODE_IS_LOWER_DEVICE = "4";
    public static final String SHARE_RESULT_CODE_INCOMPLETE_PARAMETER = "5"; //Incomplete parameter
    public static final String SHARE_RESULT_CODE_NOT_SUPPORT = "6";
    public static final String SHARE_RESULT_CODE_NOT_PLATFORM = "7";
    public static final String SHARE_RESULT_CODE_UNKNOWN = "8";

    /**
     * Expects a request such as
     * {"name":"share","session":"7","args":"{\"title\":\"T\",\"urlString\":\"U\",\"description\":\"D\",\"thumbImageURLString\":\"I\",\"platform\":\"3\"}"}.
     * It returns responseSuccess("") once the share is queued and before it runs, so a success
     * return does not mean the share succeeded.
     */
    public static String lua_shareLinkWithPlatfrom(String jsonString) {
        try {
            final JSONObject jsonObject = new JSONObject(jsonString);
            // A missing args key and an empty args string are both reported as invalid parameters.
            // Parse errors in the outer or inner JSON text go to the catch block instead.
            final String args = jsonObject.has("args") ? jsonObject.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            final JSONObject argsJsonObj = new JSONObject(args);
            final String linkTitle = argsJsonObj.has("title") ? argsJsonObj.getString("title") : "";
            final String urlString = argsJsonObj.has("urlString") ? argsJsonObj.getString("urlString") : "";
            final String linkDesc = argsJsonObj.has("description") ? argsJsonObj.getString("description") : "";
            final String linkThumbImageUrl = argsJsonObj.has("thumbImageURLString") ? argsJsonObj.getString("thumbImageURLString") : "";
            final String shareBusinessName = argsJsonObj.has("shareBusinessName") ? argsJsonObj.getString("shareBusinessName") : "";
            final String shareType = argsJsonObj.has("platform") ? argsJsonObj.getString("platform") : "";

            // Title, URL, description, thumbnail URL and platform must all be non-empty.
            // shareBusinessName is optional and is passed on as "" when absent.
            if(TextUtils.isEmpty(linkTitle) ||
                    TextUtils.isEmpty(urlString) ||
                    TextUtils.isEmpty(linkDesc) ||
                    TextUtils.isEmpty(linkThumbImageUrl) ||
                    TextUtils.isEmpty(shareType)){
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            // The activity is read now, on the calling thread, and captured for the UI-thread
            // task; if init was never called it is null here.
            final Activity curActivity = OneMTSDKLuaJavaBridge.getCocos2dxActivity();
            // A non-numeric platform such as "abc" throws NumberFormatException. The catch turns
            // that into an OMTResponseFailCash response, so no share is started.
            final int platform = Integer.valueOf(shareType);

            // The share call is posted rather than run inline, so this method returns before
            // IxriZaShare is invoked, and an exception thrown inside the task is not caught by
            // this try.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> {
                IxriZaShare.share(platform, curActivity, urlString, linkTitle, linkDesc, linkThumbImageUrl, shareBusinessName, new ShareCallback() {
                    @Override
                    public void onShareCancel() {
                        // Each callback reuses the original request object so Lua can match the
                        // reply by its name and session. A cancel yields
                        // {"result":"2","error":{"errorDomain":"cancel"}}.
                        JSONObject result = reBackLuaCancelString();
                        String backJsonArgs = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(jsonObject, result);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, backJsonArgs);
                    }

                    @Override
                    public void onShareFailed(int errType, String errDes) {
                        // reBackLuaErrorString maps errType to a result code, and errDes becomes
                        // the errorDomain text.
                        JSONObject result = reBackLuaErrorString(errType, errDes);
                        String backJsonArgs = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(jsonObject, result);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, backJsonArgs);
                    }

                    @Override
                    public void onShareSuccess() {
                        JSONObject result = reBackLuaSuccesString();
                        String backJsonArgs = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(jsonObject, result);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, backJsonArgs);
                    }

                    @Override
                    public void onShareUnknownResult() {
                        JSONObject result = reBackLuaUnknownString();
                        String backJsonArgs = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(jsonObject, result);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, backJsonArgs);
                    }
                });
            });

        } catch (Throwable e) {
            // Any Throwable from parsing, validation or the post itself ends here and reports
            // OMTResponseFailCash rather than OMTResponseFailParameters.
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

        return OneMTSDKLuaJavaBridge.responseSuccess("");
    }

    /**
     * Only photoUrlString and platform are required. description and shareBusinessName may be
     * empty, and the thumbnail argument is always passed as null.
     */
    public static String lua_sharePhotoWithPlatfrom(String jsonString) {
        try {
            final JSONObject jsonObject = new JSONObject(jsonString);
            final String args = jsonObject.has("args") ? jsonObject.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            final JSONObject argsJsonObj = new JSONObject(args);

            final String photoUrlString = argsJsonObj.has("photoUrlString") ? argsJsonObj.getString("photoUrlString") : "";
            final String shareBusinessName = argsJsonObj.has("shareBusinessName") ? argsJsonObj.getString("shareBusinessName") : "";
            final String description = argsJsonObj.has("description") ? argsJsonObj.getString("description") : "";
            final String shareType = argsJsonObj.has("platform") ? argsJsonObj.getString("platform") : "";

            if (TextUtils.isEmpty(photoUrlString) ||
                    TextUtils.isEmpty(shareType)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            // Parse failures here behave as in lua_shareLinkWithPlatfrom and end in the
            // OMTResponseFailCash response.
            int type = Integer.valueOf(shareType);
            // platform 2 is shared as platform 8 for photos
            if (type == 2) {
                type = 8;
            }

            // The remapped value is copied into an effectively final local because the lambda
            // cannot capture type, which is reassigned above.
            int finalType = type;
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> {
                // Unlike the link share, the activity is fetched when the task runs on the UI
                // thread, not when the request is parsed.
                IxriZaShare.sharePhoto(finalType, OneMTSDKLuaJavaBridge.getCocos2dxActivity(), photoUrlString, null , description,
                        shareBusinessName, new ShareCallback() {
                            @Override
                            public void onShareCancel() {
                                JSONObject result = reBackLuaCancelString();
                                String backJsonArgs = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(jsonObject, result);
                                OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, backJsonArgs);
                            }

                            @Override
                            public void onShareFailed(int errType, String errDes) {
                                JSONObject result = reBackLuaErrorString(errType, errDes);
                                String backJsonArgs = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(jsonObject, result);
                                OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, backJsonArgs);
                            }

                            @Override
                            public void onShareSuccess() {
                                JSONObject result = reBackLuaSuccesString();
                                String backJsonArgs = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(jsonObject, result);
                                OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, backJsonArgs);
                            }

                            @Override
                            public void onShareUnknownResult() {
                                JSONObject result = reBackLuaUnknownString();
                                String backJsonArgs = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(jsonObject, result);
                                OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, backJsonArgs);
                            }
                        });
            });

        } catch (Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
        return OneMTSDKLuaJavaBridge.responseSuccess("");
    }

    /**
     * Cancel is the only outcome whose error value is an object with a fixed errorDomain. Failures
     * put the SDK's description there, while success and unknown use an empty string.
     */
    public static JSONObject reBackLuaCancelString() {
        JSONObject result = new JSONObject();
        try {
            result.put(SHARE_RESULT_CODE_KEY, SHARE_RESULT_CODE_CANCEL);
            JSONObject errorObj = new JSONObject();
            errorObj.put("errorDomain", "cancel");
            result.put(SHARE_RESULT_MSG_KEY, errorObj);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    // error type -> result code: 3 -> 3, 1/6 -> 5, 4 -> 6, 5 -> 7, other -> 1
    public static JSONObject reBackLuaErrorString(int errType, String errDes) {
        // Worked example: errType 4 with errDes "no app" gives
        // {"result":"6","error":{"errorDomain":"no app"}}, and an unlisted type such as 2 gives
        // result "1".
        JSONObject result = new JSONObject();
        try {
            String errCode = SHARE_RESULT_CODE_FAIL;
            switch (errType) {
                case 3:
                    errCode = SHARE_RESULT_CODE_UNINSTALLED;
                    break;
                case 1:
                case 6:
                    errCode = SHARE_RESULT_CODE_INCOMPLETE_PARAMETER;
                    break;
                case 4:
                    errCode = SHARE_RESULT_CODE_NOT_SUPPORT;
                    break;
                case 5:
                    errCode = SHARE_RESULT_CODE_NOT_PLATFORM;
                    break;
                default:
                    errCode = SHARE_RESULT_CODE_FAIL;
            }
            result.put(SHARE_RESULT_CODE_KEY, errCode);
            JSONObject errorObj = new JSONObject();
            errorObj.put("errorDomain", errDes);
            result.put(SHARE_RESULT_MSG_KEY, errorObj);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Success and unknown results carry an empty string under "error", not an object, so Lua code
     * cannot assume error always holds an errorDomain.
     */
    public static JSONObject reBackLuaSuccesString() {
        JSONObject result = new JSONObject();
        try {
            result.put(SHARE_RESULT_CODE_KEY, SHARE_RESULT_CODE_SUCCESS);
            result.put(SHARE_RESULT_MSG_KEY, "");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public static JSONObject reBackLuaUnknownString() {
        JSONObject result = new JSONObject();
        try {
            // Sent from onShareUnknownResult through the same name/session envelope as the other
            // outcomes.
            result.put(SHARE_RESULT_CODE_KEY, SHARE_RESULT_CODE_UNKNOWN);
            result.put(SHARE_RESULT_MSG_KEY, "");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }
}
