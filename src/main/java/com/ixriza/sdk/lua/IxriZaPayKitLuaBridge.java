/*
 * Exposes the payment SDK to Lua. Each static lua_* method takes a JSON string whose "args" field
 * holds a second JSON string, checks the fields it needs, calls IxriZaPayment and returns a
 * response string from OneMTSDKLuaJavaBridge at once. Results arrive later through callbacks that
 * call a global Lua function with the original request JSON. lua_init registers the
 * PurchaseCallback that receives init, purchase and subscription results and bizInfo requests.
 * Three static fields carry state between calls: initSucceed gates re-initialisation,
 * purchaseInfoObject holds the pending purchase or subscribe request until onComplete, and
 * requestBizInfoJsonObject holds the request cached by lua_requestBizInfo.
 */
package com.ixriza.sdk.lua;

import android.app.Activity;
import android.text.TextUtils;

import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.billing.model.ProductInfo;
import com.ixriza.sdk.core.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IxriZaPayKitLuaBridge {

    /**
     * Value of the "action" field sent to Lua; onInit and onComplete both report through the same
     * event function, so Lua tells an init event (1) from a purchase result (2) only by this
     * number.
     */
    public static final int PayKit_CallBack_init = 1;
    public static final int PayKit_CallBack_Purchase = 2;
    /**
     * Static, so it outlives a single lua_init call; set only in onInit and never reset here, so
     * once true every later lua_init skips IxriZaPayment.init.
     */
    public static boolean initSucceed = false;

    //购买/订阅请求的参数，支付完成回调时带回
    public static JSONObject purchaseInfoObject=null;
    //requestBizInfo请求的参数，SDK请求bizInfo时带回
    public static JSONObject requestBizInfoJsonObject=null;

    /**
     * Expects paramJson such as {"args":"{\"payChannel\":\"1\"}"}. A missing or empty args or
     * payChannel returns the parameters failure. The whole request object json is captured by the
     * callback and handed back to Lua with every init and onComplete event.
     */
    public static String lua_init(String paramJson){
        try {
            final JSONObject json = new JSONObject(paramJson);
            String argsStr = json.has("args") ? json.getString("args"): "";
            if (TextUtils.isEmpty(argsStr)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            JSONObject argsJSONObject = new JSONObject(argsStr);
            String payChannelStr = argsJSONObject.has("payChannel") ? argsJSONObject.getString("payChannel") : "";//支付渠道
            if (TextUtils.isEmpty(payChannelStr)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            // A non-numeric payChannel such as "abc" throws here and is reported as
            // OMTResponseFailCash, not as a parameters failure.
            int payChannel = Integer.parseInt(payChannelStr);
            Activity activity =  OneMTSDKLuaJavaBridge.getCocos2dxActivity();

            IxriZaPayment.PurchaseCallback purchaseCallback = new IxriZaPayment.PurchaseCallback() {
                // Sets initSucceed before calling into Lua, so any lua_init reached after this
                // point takes the shortcut path and skips IxriZaPayment.init.
                @Override public void onInit() {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("action", PayKit_CallBack_init);
                        jsonObject.put("success",true);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    initSucceed = true;

                    String paramString = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, jsonObject);

                    OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, paramString);


                }

                // i is passed to Lua unchanged as purchaseState. When a purchase or subscribe
                // request is pending, Lua gets two calls: first OMTSDK2LuaCallBackFunc with that
                // request's JSON, then OMTSDK2LuaEventCallBackFunc with the init request's JSON.
                // With none pending, only the second call is made.
                @Override public void onComplete(int i, String msg) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("action", PayKit_CallBack_Purchase);
                        jsonObject.put("purchaseState",i);
                        jsonObject.put("message", msg);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    //把purchase/subscribe的参数带回
                    if(purchaseInfoObject!=null){
                        // Replies on the regular callback function with the original purchase
                        // request; the field is then cleared, so a later onComplete with no new
                        // purchase or subscribe sends nothing on this path.
                        String paramString = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(purchaseInfoObject, jsonObject);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, paramString);
                        //再重置一下
                        purchaseInfoObject=null;
                    }

                    // 把init的参数带回
                    String paramString = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, jsonObject);
                    // json here is the request of the lua_init call whose callback the SDK holds,
                    // not any later lua_init call.
                    OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, paramString);

                }

                // Sends nothing unless lua_requestBizInfo has cached a request. The field is never
                // cleared here, so every later request from the SDK reuses that same cached JSON,
                // each time with an empty result object.
                @Override public void requestBizInfo() {
                    if(requestBizInfoJsonObject!=null){
                        JSONObject jsonObject = new JSONObject();
                        String paramString = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(requestBizInfoJsonObject, jsonObject);
                        // 把requestBizInfo的参数带回
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, paramString);
                    }
                }
            };
            // 已初始化成功时直接派发onInit事件
            if(initSucceed) {
                // Already initialised: Lua is answered at once with this call's json and
                // IxriZaPayment.init is skipped. The purchaseCallback built above is therefore
                // dropped, and later purchase events still go to the callback from the first
                // successful init, carrying that call's json.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("action", PayKit_CallBack_init);
                    jsonObject.put("success",true);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                String paramString = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, jsonObject);
                OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, paramString);
            }else{
                // Not yet initialised: the init event reaches Lua only when the SDK calls onInit.
                // Until then, each repeated lua_init calls IxriZaPayment.init again with a new
                // callback.
                IxriZaPayment.init(payChannel, activity, purchaseCallback);
            }

            // Success here only means the request passed the checks; the init result itself comes
            // through the Lua event callback.
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            // Any exception, including malformed paramJson or an args value that is not valid
            // JSON, ends here as the OMTResponseFailCash failure.
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }

    }

    /**
     * Requires args.bizInfo to be a non-empty string and forwards it unchanged to
     * IxriZaPayment.onBizInfoResponse. No callback is registered, so Lua gets only the immediate
     * response.
     */
    public static String lua_onBizInfoResponse(String paramJson){
        try {
            final JSONObject json = new JSONObject(paramJson);
            String argsStr = json.has("args") ? json.getString("args"): "";
            if (TextUtils.isEmpty(argsStr)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            JSONObject argsJSONObject = new JSONObject(argsStr);
            String bizInfo = argsJSONObject.has("bizInfo") ? argsJSONObject.getString("bizInfo") : "";
            if (TextUtils.isEmpty(bizInfo)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            IxriZaPayment.onBizInfoResponse(bizInfo);

            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    /**
     * Uses the same args and payChannel checks as lua_init, then opens the page on the current
     * Cocos2dx activity. Nothing is sent back to Lua beyond the immediate response.
     */
    public static String lua_openSubsManagePage(String paramJson){
        try {
            final JSONObject json = new JSONObject(paramJson);

            String argsStr = json.has("args") ? json.getString("args"): "";
            if (TextUtils.isEmpty(argsStr)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            JSONObject argsJSONObject = new JSONObject(argsStr);
            String payChannelStr = argsJSONObject.has("payChannel") ? argsJSONObject.getString("payChannel") : "";//支付渠道
            if (TextUtils.isEmpty(payChannelStr)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            int payChannel = Integer.parseInt(payChannelStr);
            Activity activity =  OneMTSDKLuaJavaBridge.getCocos2dxActivity();
            IxriZaPayment.openSubsManagePage(payChannel,activity);

            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    /**
     * paramJson is ignored, so bad input never fails this call; only an exception from
     * IxriZaPayment.processReward returns the failure.
     */
    public static String lua_processReward(String paramJson){
        try {
            IxriZaPayment.processReward();
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    /**
     * Reads args.payInfo, itself a JSON string, into a PayInfo. Every field except payChannel
     * defaults to an empty string when missing. The result comes back later through onComplete of
     * the callback registered by lua_init.
     */
    public static String lua_purchase(String paramJson){
        try {
            // Stored as soon as it parses, ahead of the checks below. A second purchase or
            // subscribe before onComplete replaces the first, so only the latest request is handed
            // back to Lua.
            final JSONObject json = purchaseInfoObject = new JSONObject(paramJson);

            String argsStr = json.has("args") ? json.getString("args"): "";
            if (TextUtils.isEmpty(argsStr)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            JSONObject argsJSONObject = new JSONObject(argsStr);
            String PayInfoStr = argsJSONObject.has("payInfo") ? argsJSONObject.getString("payInfo") : "";
            if (TextUtils.isEmpty(PayInfoStr)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            // For example, {"productId":"p1","payChannel":"3"} gives productId "p1" and channel 3,
            // and every other string field is set to "".
            JSONObject payInfoJSONObject = new JSONObject(PayInfoStr);

            PayInfo payInfo = new PayInfo();

            payInfo.setProductId( payInfoJSONObject.has("productId")?payInfoJSONObject.getString("productId"):"" );
            payInfo.setProductQuantity( payInfoJSONObject.has("productQuantity")?payInfoJSONObject.getString("productQuantity"):"" );
            payInfo.setGoodsId( payInfoJSONObject.has("goodsId")?payInfoJSONObject.getString("goodsId"):"" );
            payInfo.setGoodsQuantity( payInfoJSONObject.has("goodsQuantity")?payInfoJSONObject.getString("goodsQuantity"):"" );
            payInfo.setGoodsAmount( payInfoJSONObject.has("goodsAmount")?payInfoJSONObject.getString("goodsAmount"):"" );
            payInfo.setGoodsCurrency( payInfoJSONObject.has("goodsCurrency")?payInfoJSONObject.getString("goodsCurrency"):"" );
            payInfo.setOrderCreated( payInfoJSONObject.has("orderCreated")?payInfoJSONObject.getString("orderCreated"):"" );
            payInfo.setGameOrderSn( payInfoJSONObject.has("gameOrderSn")?payInfoJSONObject.getString("gameOrderSn"):"" );

            String payChannelStr = payInfoJSONObject.has("payChannel")?payInfoJSONObject.getString("payChannel"):"";

            // payChannel is optional here: if it is missing or empty, the PayInfo keeps its own
            // channel value. A non-numeric value throws and returns OMTResponseFailCash.
            if(payChannelStr.length()>0){
                payInfo.setPayChannel(Integer.parseInt(payChannelStr));
            }
            payInfo.setExtensionInfo( payInfoJSONObject.has("extensionInfo")?payInfoJSONObject.getString("extensionInfo"):"" );
            payInfo.setBizInfo( payInfoJSONObject.has("bizInfo")?payInfoJSONObject.getString("bizInfo"):"" );

            IxriZaPayment.purchase(payInfo);

            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    /**
     * Only caches the whole request JSON; nothing is checked and no SDK call is made. A later call
     * overwrites the cache, so requestBizInfo answers with the most recent request.
     */
    public static String lua_requestBizInfo(String paramJson){
        try {
            //缓存回调
            requestBizInfoJsonObject = new JSONObject(paramJson);
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    /**
     * A missing productIds field gives an empty list, which is still passed to the SDK. A
     * productIds value that is not an array throws and returns OMTResponseFailCash.
     */
    public static String lua_requestProductList(String paramJson){
        try {
            final JSONObject json = new JSONObject(paramJson);

            String argsStr = json.has("args") ? json.getString("args"): "";
            if (TextUtils.isEmpty(argsStr)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            JSONObject argsJSONObject = new JSONObject(argsStr);
            JSONArray array = argsJSONObject.has("productIds") ? argsJSONObject.getJSONArray("productIds") : null;

            List<String> productIdList = new ArrayList<>();
            if (array != null) {
                // For example, ["a","b"] yields a list of two ids in the same order.
                for (int index = 0; index < array.length(); index++) {
                    productIdList.add(array.getString(index));
                }
            }

            IxriZaPayment.requestProductList(productIdList, new IxriZaPayment.ProductCallback() {
                // The map is serialised by GsonUtil.toJsonStr together with isSuccess. When
                // productList is null the key is left out, so Lua then receives only isSuccess.
                @Override public void onComplete(boolean isSuccess, List<ProductInfo> productList) {
                    Map<String, Object> map = new HashMap<>();
                    try {
                        map.put("isSuccess", isSuccess);
                        if (productList != null) {
                            map.put("productList", productList);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // The reply goes to OMTSDK2LuaCallBackFunc, not the event function, together
                    // with this request's json captured above.
                    String paramString =  OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json,GsonUtil.toJsonStr(map));
                    OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, paramString);

                }
            });

            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    /**
     * Same flow and checks as lua_requestProductList, but the query goes through
     * requestSubscriptionProductList and the reply carries this call's json.
     */
    public static String lua_requestSubscriptionList(String paramJson){
        try {
            final JSONObject json = new JSONObject(paramJson);

            String argsStr = json.has("args") ? json.getString("args"): "";
            if (TextUtils.isEmpty(argsStr)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            JSONObject argsJSONObject = new JSONObject(argsStr);
            JSONArray array = argsJSONObject.has("productIds") ? argsJSONObject.getJSONArray("productIds") : null;

            List<String> productIdList = new ArrayList<>();
            if (array != null) {
                for (int index = 0; index < array.length(); index++) {
                    productIdList.add(array.getString(index));
                }
            }

            IxriZaPayment.requestSubscriptionProductList(productIdList, new IxriZaPayment.ProductCallback() {
                @Override public void onComplete(boolean isSuccess, List<ProductInfo> productList) {
                    Map<String, Object> map = new HashMap<>();
                    try {
                        map.put("isSuccess", isSuccess);
                        if (productList != null) {
                            map.put("productList", productList);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    String paramString =  OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json,GsonUtil.toJsonStr(map));
                    OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, paramString);

                }
            });

            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    /**
     * paramJson is ignored, and this method sends nothing back beyond the immediate response; only
     * an exception from the SDK returns the failure.
     */
    public static String lua_restoreTransaction(String paramJson){
        try {
            IxriZaPayment.restoreTransaction();
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    /**
     * Parses payInfo exactly as lua_purchase does and shares purchaseInfoObject with it. A pending
     * purchase and a pending subscription therefore cannot both be tracked, and onComplete reports
     * whichever was started last.
     */
    public static String lua_subscribe(String paramJson){
        try {
            final JSONObject json = purchaseInfoObject = new JSONObject(paramJson);

            String argsStr = json.has("args") ? json.getString("args"): "";
            if (TextUtils.isEmpty(argsStr)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            JSONObject argsJSONObject = new JSONObject(argsStr);
            String PayInfoStr = argsJSONObject.has("payInfo") ? argsJSONObject.getString("payInfo") : "";
            if (TextUtils.isEmpty(PayInfoStr)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }

            JSONObject payInfoJSONObject = new JSONObject(PayInfoStr);

            PayInfo payInfo = new PayInfo();

            payInfo.setProductId( payInfoJSONObject.has("productId")?payInfoJSONObject.getString("productId"):"" );
            payInfo.setProductQuantity( payInfoJSONObject.has("productQuantity")?payInfoJSONObject.getString("productQuantity"):"" );
            payInfo.setGoodsId( payInfoJSONObject.has("goodsId")?payInfoJSONObject.getString("goodsId"):"" );
            payInfo.setGoodsQuantity( payInfoJSONObject.has("goodsQuantity")?payInfoJSONObject.getString("goodsQuantity"):"" );
            payInfo.setGoodsAmount( payInfoJSONObject.has("goodsAmount")?payInfoJSONObject.getString("goodsAmount"):"" );
            payInfo.setGoodsCurrency( payInfoJSONObject.has("goodsCurrency")?payInfoJSONObject.getString("goodsCurrency"):"" );
            payInfo.setOrderCreated( payInfoJSONObject.has("orderCreated")?payInfoJSONObject.getString("orderCreated"):"" );
            payInfo.setGameOrderSn( payInfoJSONObject.has("gameOrderSn")?payInfoJSONObject.getString("gameOrderSn"):"" );

            String payChannelStr = payInfoJSONObject.has("payChannel")?payInfoJSONObject.getString("payChannel"):"";

            if(payChannelStr.length()>0){
                payInfo.setPayChannel(Integer.parseInt(payChannelStr));
            }
            payInfo.setExtensionInfo( payInfoJSONObject.has("extensionInfo")?payInfoJSONObject.getString("extensionInfo"):"" );
            payInfo.setBizInfo( payInfoJSONObject.has("bizInfo")?payInfoJSONObject.getString("bizInfo"):"" );

            IxriZaPayment.subscribe(payInfo);

            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }
}
