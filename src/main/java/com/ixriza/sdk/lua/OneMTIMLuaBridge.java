/*
 * Connects Lua game scripts to an IM SDK. Each static lua_* method takes a JSON request string,
 * which usually holds a nested "args" JSON string. It checks the request, forwards it to
 * OneMTIMSDK, IMIntentUtil, IxriZaMarquee or IxriZaToast, and returns an immediate response built
 * by responseSuccess or responseFail. Results that arrive later reach Lua through
 * callLuaGlobalFunctionWithString: one-shot replies go to OMTSDK2LuaCallBackFunc together with the
 * original request, and events go to OMTSDK2LuaEventCallBackFunc. Events are routed by
 * registration: lua_register* methods store the raw request in static fields, and the static
 * IMCallback handed to initIM pairs each SDK event with its stored request; an event with no
 * registration is dropped. UI work is posted with runOnUiThread, so a success response there means
 * the work was queued, not done, and focus moves between the chat UI and the Cocos2dx GL view
 * through findFocus and resumeFocus.
 */
package com.ixriza.sdk.lua;

import static com.ixriza.sdk.lua.OneMTSDKLuaJavaBridge.OMTResponseFailCash;
import static com.ixriza.sdk.lua.OneMTSDKLuaJavaBridge.OMTResponseFailParameters;
import static com.ixriza.sdk.lua.OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString;
import static com.ixriza.sdk.lua.OneMTSDKLuaJavaBridge.reBackLuaJsonArgs;
import static com.ixriza.sdk.lua.OneMTSDKLuaJavaBridge.responseFail;
import static com.ixriza.sdk.lua.OneMTSDKLuaJavaBridge.responseSuccess;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import com.ixriza.chat.IShareMessageCallBack;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.ui.share.CallBack;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.entry.IMSendMessageCallback;
import com.ixriza.im.entry.OneMTIMSDK;
import com.ixriza.im.game.IMLuaBridgeProxy;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.widgets.IxriZaMarquee;
import com.ixriza.sdk.widgets.IxriZaToast;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so every Lua call and the IMCallback instance below share the same
 * fields.
 */
public class OneMTIMLuaBridge {
    /**
     * lua_init compares the running app's package name with this value and skips IM initialization
     * when they match.
     */
    public static final String samplePackageName = "com.ixriza.sdk.sample";

    /**
     * Each *CallbackJson field holds the whole request JSON of the last matching lua_register*
     * call, and a new registration replaces the old one. The empty default means events of that
     * kind are not forwarded to Lua. The string is only parsed when an event arrives, so malformed
     * JSON is accepted at registration, and the event is later dropped with a printed
     * JSONException.
     */
    public static String portraitCallbackJson = "";
    public static String didSelectMessageItemCallbackJson = "";
    public static String latestMessagesCallbackJson = "";
    public static String unreadMessageCountCallbackJson = "";
    public static String parseMessageContentCallbackJson = "";
    public static String onUnreadCountChangeCallbackJson = "";
    public static String onConversationAddedCallbackJson = "";
    public static String onConversationRemovedCallbackJson = "";
    public static String onConversationSwitchedCallbackJson = "";
    /**
     * Set by lua_getLatestMessages to its request so onLatestMessages can reply to it. No shown
     * code resets it, so later onLatestMessages events are also sent with this request.
     */
    public static String getLatestMessagesJson = "";
    public static String isIMVisibleCallbackJson = "";

    /**
     * Written by onUIChanged with the SDK's show flag, whether or not Lua registered an IM-visible
     * callback.
     */
    public static boolean isImVisible = false;

    public static boolean isIsImVisible() {
        return isImVisible;
    }

    /**
     * Opens the share target list. The request is parsed before posting to the UI thread, so
     * malformed JSON returns the OMTResponseFailCash response at once. Errors inside the posted
     * runnable are only printed, and the success response is returned before the list is shown.
     */
    public static String lua_shareChatUI(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> {
                try {
                    // The cast throws ClassCastException if the game activity is not a
                    // FragmentActivity; the catch below prints it and nothing is shown.
                    FragmentActivity gameActivity = (FragmentActivity) IxriZaCore.getGameActivity();
                    Bundle bundle = new Bundle();
                    // gameUid receives the selection. Its JSON is paired with the original request
                    // and sent to OMTSDK2LuaCallBackFunc, so Lua can match it to this call. A
                    // gameUid string that is not JSON is printed, and no reply is sent.
                    IShareMessageCallBack.Stub callBack = new IShareMessageCallBack.Stub() {
                        @Override
                        public void gameUid(String gameUidJson) throws RemoteException {
                            String call = "gameUid=" + gameUidJson;

                            try {
                                JSONObject jsonObject1 = new JSONObject(gameUidJson);
                                String reBackLuaJsonArgs = reBackLuaJsonArgs(jsonObject, jsonObject1);
                                callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, reBackLuaJsonArgs);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    };
                    // The stub is wrapped in CallBack and stored under the "callback" key of the
                    // bundle that the share fragment receives.
                    bundle.putParcelable("callback", new CallBack(callBack));
                    IMIntentUtil.startShareSelectListFragment(gameActivity, bundle);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            });
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * Weak, so a stored view does not keep a destroyed activity alive; set by findFocus.
     */
    public static WeakReference<View> focusedView;

    /**
     * Records the view that has focus under the activity's content root; when nothing has focus, a
     * reference to null is stored. An exception, such as one from a null activity, is printed and
     * the previous reference is kept.
     */
    public static void findFocus() {
        try {
            Activity activity = IxriZaCore.getGameActivity();
            View focus = activity.findViewById(android.R.id.content).findFocus();
            focusedView = new WeakReference<>(focus);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives input focus to the Cocos2dx GL surface view, not to the view saved by findFocus. Does
     * nothing when no GL view instance exists.
     */
    public static void resumeFocus() {
        if (Cocos2dxGLSurfaceView.getInstance() != null) {
            Cocos2dxGLSurfaceView.getInstance().requestFocus();
        }
    }

    /**
     * Opens the chat UI, recording focus first so it can be restored when the UI is hidden or
     * destroyed. Example: {"args":"{\"chatUIType\":1,\"targetId\":\"42\"}"} opens a single chat
     * with target 42, while {"args":"{}"} opens the conversation list.
     */
    public static String lua_startChatUI(String json) {
        try {
            findFocus();

            JSONObject jsonObject = new JSONObject(json);
            // args is itself a JSON string that is parsed a second time below. A missing or empty
            // value fails with OMTResponseFailParameters.
            String args = jsonObject.has("args") ? jsonObject.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return responseFail(OMTResponseFailParameters);
            }
            JSONObject args_json = new JSONObject(args);
            // A missing chatUIType defaults to the list. targetId is not checked here, so a single
            // or group chat may receive an empty target.
            int chatUIType = args_json.has("chatUIType") ? args_json.getInt("chatUIType") : CHATUI_TYPE_LIST;
            String targetId = args_json.has("targetId") ? args_json.getString("targetId") : "";
            // extra is null here; only lua_shareMessage supplies one. False comes back only when
            // shareMessage caught an exception.
            if (!shareMessage(chatUIType, targetId, null)) {
                return responseFail(OMTResponseFailCash);
            }
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }


    /**
     * Values of chatUIType from Lua; shareMessage treats any value other than 1 or 2 as the list.
     */
    public static final int CHATUI_TYPE_LIST = 0;
    public static final int CHATUI_TYPE_SINGLE = 1;
    public static final int CHATUI_TYPE_GROUP = 2;

    /**
     * Same dispatch as lua_startChatUI, but with an extra string passed on for single and group
     * chats. The boolean result is discarded, so Lua gets no response.
     */
    public static void lua_shareMessage(int chatUIType, String targetId, String extra) {
        shareMessage(chatUIType, targetId, extra);
    }

    /**
     * Returns false only when a call made on the calling thread throws. The single and group
     * branches call chatTargetId directly with the type as a string, so 2 becomes "2". The list
     * case is posted to the UI thread, so an error there is not seen and true is returned.
     */
    private static boolean shareMessage(int chatUIType, String targetId, String extra) {
        try {
            if (chatUIType == CHATUI_TYPE_SINGLE) {
                IMLuaBridgeProxy.chatTargetId(chatUIType + "", targetId, extra);
            } else if (chatUIType == CHATUI_TYPE_GROUP) {
                IMLuaBridgeProxy.chatTargetId(chatUIType + "", targetId, extra);
            } else {//default other case; 列表页
                // gotoIMFragment receives null.
                OneMTSDKLuaJavaBridge.runOnUiThread(() -> IMLuaBridgeProxy.gotoIMFragment(null));
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The json argument is ignored.
     */
    public static String lua_hideToast(String json) {
        try {
            IxriZaToast.hideToast();
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * All five keys must be present, or the call fails with OMTResponseFailParameters. Values are
     * read as strings and then parsed, so a value that fails to parse throws and returns
     * OMTResponseFailCash instead: repeatCount "3" works, but "3.5" does not.
     */
    public static String lua_setMarqueeConfig(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String args = jsonObject.has("args") ? jsonObject.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return responseFail(OMTResponseFailParameters);
            }

            JSONObject args_json = new JSONObject(args);

            if (!args_json.has("speed"))
                return responseFail(OMTResponseFailParameters);
            if (!args_json.has("repeatCount"))
                return responseFail(OMTResponseFailParameters);
            if (!args_json.has("originY"))
                return responseFail(OMTResponseFailParameters);
            if (!args_json.has("displayInterval"))
                return responseFail(OMTResponseFailParameters);
            if (!args_json.has("dismissTimeInterval"))
                return responseFail(OMTResponseFailParameters);


            String speed = args_json.getString("speed");
            String repeatCount = args_json.getString("repeatCount");
            String originY = args_json.getString("originY");
            String displayInterval = args_json.getString("displayInterval");
            String dismissTimeInterval = args_json.getString("dismissTimeInterval");
            float f_speed = Float.parseFloat(speed);
            int i_repeatCount = Integer.parseInt(repeatCount);
            float f_originY = Float.parseFloat(originY);
            float f_displayInterval = Float.parseFloat(displayInterval);
            float f_dismissTimeInterval = Float.parseFloat(dismissTimeInterval);

            // The config is applied to the Cocos2dx activity on the calling thread.
            IxriZaMarquee.setMarqueeConfig(OneMTSDKLuaJavaBridge.getCocos2dxActivity(), f_speed, i_repeatCount, f_originY, f_displayInterval, f_dismissTimeInterval);
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * Stores the request for onUnreadCountChange events, replacing any earlier registration.
     */
    public static String lua_registerOnUnreadCountChangedCallback(String json) {
        try {
            onUnreadCountChangeCallbackJson = json;
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * Stores the request for onConversationAdded events.
     */
    public static String lua_registerOnConversationAddedCallback(String json) {
        try {
            onConversationAddedCallbackJson = json;
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * Stores the request for onConversationRemoved events.
     */
    public static String lua_registerOnConversationRemovedCallback(String json) {
        try {
            onConversationRemovedCallbackJson = json;
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * Stores the request for onConversationSwitched events.
     */
    public static String lua_registerOnConversationSwitchedCallback(String json) {
        try {
            onConversationSwitchedCallbackJson = json;
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * Stores the request for onParseMsgContent events.
     */
    public static String lua_registerParseMessageContentCallback(String json) {
        try {
            parseMessageContentCallbackJson = json;
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * Returns the SDK's conversation list synchronously inside the success response; json is
     * ignored.
     */
    public static String lua_getConversationList(String json) {
        try {
            return responseSuccess(OneMTIMSDK.getConversationList());
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * Stores the request for onLatestMessages events. Unlike getLatestMessagesJson, this one is
     * answered through the event function.
     */
    public static String lua_registerLatestMessagesCallback(String json) {
        try {
            latestMessagesCallbackJson = json;
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * Sets the SDK's show-black switch from args.isShow. A missing isShow fails with
     * OMTResponseFailParameters. A value getBoolean cannot read throws and ends at the
     * OMTResponseFailCash return below.
     */
    public static String lua_setShowBlack(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String args = jsonObject.has("args") ? jsonObject.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return responseFail(OMTResponseFailParameters);
            }
            JSONObject args_json = new JSONObject(args);
            // false 不显示 true 要显示
            if (!args_json.has("isShow"))
                return responseFail(OMTResponseFailParameters);
            boolean isShow = args_json.getBoolean("isShow");
            OneMTIMSDK.setShowBlackSwitch(isShow);

            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only after an exception has been printed.
        return responseFail(OMTResponseFailCash);
    }

    /**
     * Adds each element of args.messages, read as a string, to the marquee; an empty array passes
     * an empty list. A messages value that is not an array throws and ends at the failure return
     * below.
     */
    public static String lua_addMarqueeMessages(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String args = jsonObject.has("args") ? jsonObject.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return responseFail(OMTResponseFailParameters);
            }

            JSONObject args_json = new JSONObject(args);

            if (!args_json.has("messages"))
                return responseFail(OMTResponseFailParameters);
            JSONArray messages = args_json.getJSONArray("messages");

            List<String> addMessages = new ArrayList<>();

            if (messages != null) {
                for (int i = 0; i < messages.length(); i++) {
                    String message = messages.getString(i);
                    addMessages.add(message);
                }
            }

            IxriZaMarquee.addMarqueeMessages(addMessages);

            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only after an exception has been printed.
        return responseFail(OMTResponseFailCash);
    }

    /**
     * args.height is required and read as a double, so 48 is passed on as 48.0.
     */
    public static String lua_setBottomHeight(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String args = jsonObject.has("args") ? jsonObject.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return responseFail(OMTResponseFailParameters);
            }
            JSONObject args_json = new JSONObject(args);
            if (!args_json.has("height"))
                return responseFail(OMTResponseFailParameters);

            double height = args_json.getDouble("height");
            OneMTIMSDK.setBottomHeight(height);
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * Sends a share message and returns success as soon as it is handed to the SDK; the send
     * result comes later through the callback below. targetId must be present and non-empty,
     * shareType must be present, and content defaults to "{}".
     */
    public static String lua_sendShareMessage(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String args = jsonObject.has("args") ? jsonObject.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return responseFail(OMTResponseFailParameters);
            }
            JSONObject args_json = new JSONObject(args);
            if (!args_json.has("targetId"))
                return responseFail(OMTResponseFailParameters);
            String targetId = args_json.has("targetId") ? args_json.getString("targetId") : "";
            if (TextUtils.isEmpty(targetId)) {
                return responseFail(OMTResponseFailParameters);
            }
            //-1 表示缺少参数
            int conversationType = args_json.has("conversationType") ? args_json.getInt("conversationType") : -1;
            // the game's 1 (private) and 2 (group) only: another type, a missing one included, is refused
            if (Conversation.ConversationType.type(conversationType - 1) == null)
                return responseFail(OMTResponseFailParameters);
            // -1 marks a missing shareType, and a Lua value of -1 is refused the same way.
            int shareType = args_json.has("shareType") ? args_json.getInt("shareType") : -1;
            if (shareType == -1) {
                return responseFail(OMTResponseFailParameters);
            }

            String content = args_json.has("content") ? args_json.getString("content") : "{}";

            // Both outcomes reply to OMTSDK2LuaCallBackFunc with the original request and a result
            // object, such as {"result":"fail","errorCode":3} or {"result":"success"}. A
            // JSONException while building the reply is printed, and no reply is sent.
            IMSendMessageCallback callback = new IMSendMessageCallback() {
                @Override
                public void onFail(int code) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("result", "fail");
                        result.put("errorCode", code);
                        String reBackLuaJsonArgs = reBackLuaJsonArgs(jsonObject, result);
                        callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, reBackLuaJsonArgs);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess() {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("result", "success");
                        String reBackLuaJsonArgs = reBackLuaJsonArgs(jsonObject, result);
                        callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, reBackLuaJsonArgs);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            // conversationType is shifted down by one before it reaches the SDK, so a Lua value of
            // 2 is sent as 1.
            OneMTIMSDK.sendShareMessage(targetId, conversationType-1, shareType, content, callback);
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * Stores the request for onPortraitClick events.
     */
    public static String lua_registerPortraitCallback(String json) {
        try {
            portraitCallbackJson = json;
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * Clears the marquee messages; json is ignored.
     */
    public static String lua_clearMarquee(String json) {
        try {
            IxriZaMarquee.clearMarqueeMessages();
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * Stores the request for onMessageItemClick events.
     */
    public static String lua_registerDidSelectMessageItemCallback(String json) {
        try {
            didSelectMessageItemCallbackJson = json;
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return responseFail(OMTResponseFailCash);
    }

    /**
     * Shows a toast on the Cocos2dx activity. content, y and duration must all be present:
     * getString throws on a missing key, so that case returns OMTResponseFailCash rather than
     * OMTResponseFailParameters. y and duration are parsed as floats, such as "0.5" and "2".
     */
    public static String lua_showToast(String json) {
        try {
            Activity context = OneMTSDKLuaJavaBridge.getCocos2dxActivity();
            JSONObject jsonObject = new JSONObject(json);
            String args = jsonObject.has("args") ? jsonObject.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return responseFail(OMTResponseFailParameters);
            }
            JSONObject args_json = new JSONObject(args);
            String content = args_json.getString("content");
            String y = args_json.getString("y");
            String duration = args_json.getString("duration");
            IxriZaToast.showToast(context, content, Float.parseFloat(y), Float.parseFloat(duration));
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * isDesignWidth is required, since getBoolean throws when it is missing and the call returns
     * OMTResponseFailCash. designDpsize defaults to 0.
     */
    public static String lua_setAdaptParams(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String args = jsonObject.has("args") ? jsonObject.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return responseFail(OMTResponseFailParameters);
            }
            JSONObject args_json = new JSONObject(args);
            boolean isDesignWidth = args_json.getBoolean("isDesignWidth");
            int designDpsize = args_json.has("designDpsize") ? args_json.getInt("designDpsize") : 0;
            OneMTIMSDK.setAdaptParams(isDesignWidth, designDpsize);
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * Stores the request for onUIChanged events.
     */
    public static String lua_registerIMVisibleCallback(String json) {
        try {
            isIMVisibleCallbackJson = json;
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }


    /**
     * height is read as an int and defaults to 0 when absent.
     */
    public static String lua_setTitlebarHeight(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String args = jsonObject.has("args") ? jsonObject.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return responseFail(OMTResponseFailParameters);
            }
            JSONObject args_json = new JSONObject(args);
            int height = args_json.has("height") ? args_json.getInt("height") : 0;
            OneMTIMSDK.setTitlebarHeight(height);
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * The hide runs later on the UI thread; success only means it was queued.
     */
    public static String lua_hiddenMarquee(String json) {
        try {
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> IxriZaMarquee.hideMarquee());
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * Stores the request for onUnreadMessageCount events.
     */
    public static String lua_registerUnreadMessageCountCallback(String json) {
        try {
            unreadMessageCountCallbackJson = json;
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * The mute flag is returned as a number: 1 when muted, 0 otherwise.
     */
    public static String lua_getMuteStatus(String json) {
        try {
            boolean muteStatus = OneMTIMSDK.getMuteStatus();
            return responseSuccess(muteStatus ? 1 : 0);
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * Asks for the latest count messages of a conversation. The messages are not in the response:
     * they come later through onLatestMessages, which replies to this request through
     * getLatestMessagesJson. targetId, conversationType and count are all required, and count is
     * passed on unchecked.
     */
    public static String lua_getLatestMessages(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String args = jsonObject.has("args") ? jsonObject.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return responseFail(OMTResponseFailParameters);
            }

            JSONObject args_json = new JSONObject(args);

            if (!args_json.has("targetId"))
                return responseFail(OMTResponseFailParameters);
            String targetId = args_json.has("targetId") ? args_json.getString("targetId") : "";
            if (TextUtils.isEmpty(targetId)) {
                return responseFail(OMTResponseFailParameters);
            }
            if (!args_json.has("conversationType"))
                return responseFail(OMTResponseFailParameters);
            if (!args_json.has("count"))
                return responseFail(OMTResponseFailParameters);
            // The game's 1 (private) and 2 (group) are the SDK's types shifted up by one, as in
            // lua_sendShareMessage; another type is refused.
            int conversationType = args_json.getInt("conversationType") - 1;
            if (Conversation.ConversationType.type(conversationType) == null)
                return responseFail(OMTResponseFailParameters);
            int count = args_json.getInt("count");


            // The request is saved before the SDK call, so it is in place even if the SDK reports
            // results before getLatestMessages returns. Each call replaces the previous request.
            OneMTIMLuaBridge.getLatestMessagesJson = json;
            OneMTIMSDK.getLatestMessages(targetId, conversationType, count);
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
        return responseSuccess("");
    }

    /* *
     * 初始化 IM SDK
     **/
    public static String lua_init(String json) {
        // Init is skipped when running inside the sample package. An error thrown by initIM
        // returns the crash response; init completion or failure is not reported to Lua.
        if (!samplePackageName.equals(AppUtil.getPackageName(IxriZaCore.getApplication()))) {
            // The static callback field below is handed to initIM, and SDK events reach Lua
            // through it.
            try {
                OneMTIMSDK.initIM(IxriZaCore.getApplication(), new OneMTIMSDK.IIMInitCallback() {
                    @Override
                    public void onComplete() {
                        //初始化成功后回调
                        //init success callback

                    }

                    @Override
                    public void onFailure(String code, String message) {
                        //初始化失败回调
                        //init fail callback

                    }
                }, callback);

            } catch (Throwable e) {
                e.printStackTrace();
                return responseFail(OMTResponseFailCash);
            }
        }
        return responseSuccess("");
    }

    /**
     * 销毁聊天界面
     **/
    public static String lua_destroyChatUI(String json) {
        // No try wraps the post itself. Inside the runnable, the IM fragments are destroyed before
        // resumeFocus, so focus returns to the GL view once the chat UI is gone. Success is
        // returned before this runs.
        OneMTSDKLuaJavaBridge.runOnUiThread(() -> {
            try {
                FragmentActivity gameActivity = (FragmentActivity) IxriZaCore.getGameActivity();
                IMIntentUtil.destroyAllUIFragment(gameActivity);
                resumeFocus();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
        return responseSuccess("");
    }

    /**
     * 设置临时地址
     */
    public static String lua_setTempAddress(String json) {
        // args.shortUrl must be present and non-empty; it is passed to setTempAddress unchanged.
        try {
            JSONObject jsonObject = new JSONObject(json);
            String args = jsonObject.has("args") ? jsonObject.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return responseFail(OMTResponseFailParameters);
            }

            JSONObject args_json = new JSONObject(args);
            if (!args_json.has("shortUrl")) {
                return responseFail(OMTResponseFailParameters);
            }
            String shortUrl = args_json.has("shortUrl") ? args_json.getString("shortUrl") : "";
            if (TextUtils.isEmpty(shortUrl)) {
                return responseFail(OMTResponseFailParameters);
            }
            OneMTIMSDK.setTempAddress(shortUrl);
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * Passes Lua's display text for a message back to the SDK. messageUid and showContent are
     * required and non-empty, and status defaults to 0.
     */
    public static String lua_parsedMessageContent(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            String args = jsonObject.has("args") ? jsonObject.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return responseFail(OMTResponseFailParameters);
            }
            JSONObject args_json = new JSONObject(args);
            if (!args_json.has("messageUid")) {
                return responseFail(OMTResponseFailParameters);
            }
            //玩家Id_时间戳
            String messageUid = args_json.has("messageUid") ? args_json.getString("messageUid") : "";
            if (TextUtils.isEmpty(messageUid)) {
                return responseFail(OMTResponseFailParameters);
            }
            //显示消息内容
            String showContent = args_json.has("showContent") ? args_json.getString("showContent") : "";
            if (TextUtils.isEmpty(showContent)) {
                return responseFail(OMTResponseFailParameters);
            }
            int status = args_json.has("status") ? args_json.getInt("status") : 0;

            // The uid is split at its last underscore, so underscores may appear in the id part:
            // "p_9_1234" gives targetId "p_9" and timestamp 1234. With no underscore, start is -1
            // and substring throws, so the call returns OMTResponseFailCash. A non-numeric tail
            // fails the same way in parseLong.
            int start = messageUid.lastIndexOf("_");
            String targetId = messageUid.substring(0, start);
            String msgTimestamp = messageUid.substring(start + 1);
            long timestamp = Long.parseLong(msgTimestamp);
            OneMTIMSDK.parseMsgContentCallBack(targetId, timestamp, showContent, status);
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * The show runs later on the UI thread; success only means it was queued.
     */
    public static String lua_showMarquee(String json) {
        try {
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> IxriZaMarquee.showMarquee());
            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }

    /**
     * On the UI thread, takes the user offline, then disconnects IM with true, then restores GL
     * focus. Nothing catches an exception inside the runnable, and success is returned before it
     * runs.
     */
    public static String lua_offline(String json) {
        OneMTSDKLuaJavaBridge.runOnUiThread(() -> {

            OneMTIMSDK.offline((FragmentActivity) IxriZaCore.getGameActivity());
            OneMTIMSDK.disconnectIM(true);


            resumeFocus();
        });

        return responseSuccess("");
    }

    /**
     * "show" records focus and then shows all IM fragments; "hidden" hides them and returns focus
     * to the GL view. Any other non-empty status is ignored but still gets a success response,
     * while an empty or missing one fails with OMTResponseFailParameters.
     */
    public static String lua_setChatUIStatus(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String args = jsonObject.has("args") ? jsonObject.getString("args") : "";
            if (TextUtils.isEmpty(args)) {
                return responseFail(OMTResponseFailParameters);
            }

            JSONObject args_json = new JSONObject(args);
            String status = args_json.has("status") ? args_json.getString("status") : "";
            if (TextUtils.isEmpty(status)) {
                return responseFail(OMTResponseFailParameters);
            }
            String finalStatus = status;
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> {
                try {
                    if (TextUtils.equals(finalStatus, "show")) {
                        //show
                        findFocus();
                        FragmentActivity gameActivity = (FragmentActivity) IxriZaCore.getGameActivity();
                        IMIntentUtil.showAllIMFragment(gameActivity);
                    } else if (TextUtils.equals(finalStatus, "hidden")) {
                        //hidden
                        FragmentActivity gameActivity = (FragmentActivity) IxriZaCore.getGameActivity();
                        IMIntentUtil.hideAllIMFragment(gameActivity);
                        resumeFocus();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            });

            return responseSuccess("");
        } catch (Throwable e) {
            e.printStackTrace();
            return responseFail(OMTResponseFailCash);
        }
    }


    /**
     * Passed to initIM by lua_init. Most handlers follow one pattern: skip if the registration
     * field is empty, otherwise parse the stored request, pair it with the SDK's JSON through
     * reBackLuaJsonArgs, and call OMTSDK2LuaEventCallBackFunc. A JSONException is printed and the
     * event is dropped. onLatestMessages also answers the pending lua_getLatestMessages request,
     * and onUIChanged builds its own payload.
     */
    public static OneMTIMSDK.IMCallback callback = new OneMTIMSDK.IMCallback() {


        @Override
        public void onPortraitClick(JSONObject jsonObject) {
            try {
                // The emptiness check sits inside the try here, unlike in the other handlers, but
                // the behaviour is the same.
                if (!TextUtils.isEmpty(portraitCallbackJson)) {
                    String reBackLuaJsonArgs = reBackLuaJsonArgs(new JSONObject(portraitCallbackJson), jsonObject);
                    callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, reBackLuaJsonArgs);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onParseMsgContent(JSONObject jsonObject) {
            if (!TextUtils.isEmpty(parseMessageContentCallbackJson)) {
                try {
                    String reBackLuaJsonArgs = reBackLuaJsonArgs(new JSONObject(parseMessageContentCallbackJson), jsonObject);
                    callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, reBackLuaJsonArgs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onMessageItemClick(JSONObject jsonObject) {
            if (!TextUtils.isEmpty(didSelectMessageItemCallbackJson)) {
                try {
                    String reBackLuaJsonArgs = reBackLuaJsonArgs(new JSONObject(didSelectMessageItemCallbackJson), jsonObject);
                    callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, reBackLuaJsonArgs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Two independent blocks: the first goes to the registered event, and the second replies
        // to the last lua_getLatestMessages request through OMTSDK2LuaCallBackFunc. A failure in
        // one does not stop the other, and either may run alone.
        @Override
        public void onLatestMessages(JSONObject jsonObject) {
            {
                if (!TextUtils.isEmpty(latestMessagesCallbackJson)) {
                    try {
                        String reBackLuaJsonArgs = reBackLuaJsonArgs(new JSONObject(latestMessagesCallbackJson), jsonObject);
                        callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, reBackLuaJsonArgs);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            {
                // getLatestMessagesJson keeps its value after this reply.
                if (!TextUtils.isEmpty(getLatestMessagesJson)) {
                    try {
                        String reBackLuaJsonArgs = reBackLuaJsonArgs(new JSONObject(getLatestMessagesJson), jsonObject);
                        callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaCallBackFunc, reBackLuaJsonArgs);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        }


        @Override
        public void onUnreadCountChange(JSONObject jsonObject) {
            if (!TextUtils.isEmpty(onUnreadCountChangeCallbackJson)) {
                try {
                    String reBackLuaJsonArgs = reBackLuaJsonArgs(new JSONObject(onUnreadCountChangeCallbackJson), jsonObject);
                    callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, reBackLuaJsonArgs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onUnreadMessageCount(JSONObject jsonObject) {
            if (!TextUtils.isEmpty(unreadMessageCountCallbackJson)) {
                try {
                    String reBackLuaJsonArgs = reBackLuaJsonArgs(new JSONObject(unreadMessageCountCallbackJson), jsonObject);
                    callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, reBackLuaJsonArgs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onConversationAdded(JSONObject jsonObject) {
            if (!TextUtils.isEmpty(onConversationAddedCallbackJson)) {
                try {
                    String reBackLuaJsonArgs = reBackLuaJsonArgs(new JSONObject(onConversationAddedCallbackJson), jsonObject);
                    callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, reBackLuaJsonArgs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onConversationRemoved(JSONObject jsonObject) {
            if (!TextUtils.isEmpty(onConversationRemovedCallbackJson)) {
                try {
                    String reBackLuaJsonArgs = reBackLuaJsonArgs(new JSONObject(onConversationRemovedCallbackJson), jsonObject);
                    callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, reBackLuaJsonArgs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onConversationSwitched(JSONObject jsonObject) {
            if (!TextUtils.isEmpty(onConversationSwitchedCallbackJson)) {
                try {
                    String reBackLuaJsonArgs = reBackLuaJsonArgs(new JSONObject(onConversationSwitchedCallbackJson), jsonObject);
                    callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, reBackLuaJsonArgs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // isImVisible is updated first, so isIsImVisible is current even with no Lua registration.
        // Lua receives a payload such as {"isIMVisible":true}, paired with its stored request.
        @Override
        public void onUIChanged(boolean show) {
            isImVisible = show;
            if (!TextUtils.isEmpty(isIMVisibleCallbackJson)) {
                try {
                    JSONObject jsonObject = new JSONObject(isIMVisibleCallbackJson);
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("isIMVisible", show);
                    String reBackLuaJsonArgs = reBackLuaJsonArgs(jsonObject, jsonObject1);
                    callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, reBackLuaJsonArgs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
