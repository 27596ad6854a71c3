/*
 * Lets Lua receive push messages. lua_registerDidReceiveMessageCallback registers a PushCallback
 * on the UI thread; the callback turns each message into a JSON event, calls the global Lua event
 * function and hands back the registering request's JSON each time.
 */
package com.ixriza.sdk.lua;

import com.ixriza.sdk.entry.IxriZaPush;
import com.ixriza.sdk.push.base.PushCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IxriZaPushLuaBridge {

    /**
     * paramJson is parsed on the calling thread, so malformed JSON fails at once. The registration
     * runs later on the UI thread, and the success response returns before it has happened.
     */
    public static String lua_registerDidReceiveMessageCallback(String paramJson){
        try {
            final JSONObject json = new JSONObject(paramJson);
            OneMTSDKLuaJavaBridge.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IxriZaPush.registerDidReceiveMessageCallback(new PushCallback() {
                        @Override
                        public void onHandlePush(String messageID, Map<String, Object> content) {
                            try {
                                JSONObject contentJson = new JSONObject();
                                contentJson.put("action", messageID);

                                JSONObject dataJsonObject = new JSONObject();

                                // Each content entry is copied as-is into data; for example,
                                // messageID "m1" with content {"type":"x"} gives
                                // {"action":"m1","data":{"type":"x"}}.
                                for (Map.Entry<String, Object> entry : content.entrySet()) {
                                    String keyString = entry.getKey();
                                    Object valueObject = entry.getValue();
                                    dataJsonObject.put(keyString, valueObject);
                                }

                                contentJson.put("data",dataJsonObject);

                                String paramString = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, contentJson);
                                OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, paramString);

                            } catch (JSONException e) {
                                // A JSONException drops only this message; later pushes are still
                                // handled.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });


            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (JSONException e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }



}
