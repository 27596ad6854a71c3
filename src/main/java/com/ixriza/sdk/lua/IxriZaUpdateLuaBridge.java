/*
 * Bridges the IxriZaUpdater OBB and patch update component to Lua through static methods with the
 * same JSON-string-in, response-string-out shape as the toolkit bridge. lua_init builds a static
 * UpdateCallback that turns each updater event into a JSON object tagged with an "action" code and
 * sends it to the Lua global OMTSDK2LuaEventCallBackFunc. Each event is sent together with the
 * init request and, once lua_checkAndDownloadOBB has stored its request, a second time with that
 * request. Progress and result events are posted to the main looper after 10 ms, while report and
 * update-info events go out on whatever thread the updater uses. The remaining methods forward
 * single updater calls and wrap their results.
 */
package com.ixriza.sdk.lua;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.sdk.component.updater.IxriZaUpdater;
import com.ixriza.sdk.component.updater.UpdateCallback;
import com.ixriza.sdk.component.updater.internal.model.UpdateInfo;

import java.util.Map;

import org.json.JSONObject;

public class IxriZaUpdateLuaBridge {

    /**
     * Action codes 0 to 4 are written into each event's "action" field so Lua can tell events
     * apart. Code 0 is sent once per lua_init, after IxriZaUpdater.init returns.
     */
    public static final int Update_CallBack_initResult = 0x000;
    public static final int Update_CallBack_progress = 0x001;
    public static final int Update_CallBack_result = 0x002;
    public static final int Update_CallBack_report = 0x003;
    public static final int Update_CallBack_updateInfo = 0x004;

    /**
     * Null until the first lua_init; each later lua_init replaces it with a callback bound to that
     * call's request.
     */
    public static UpdateCallback updateCallback = null;
    /**
     * Bound to the main looper, so the delayed progress and result deliveries always run on the
     * main thread.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only by lua_checkAndDownloadOBB and never reset here. Once set, every progress, report,
     * result and update-info event is sent twice: once with this request and once with the init
     * request.
     */
    public static JSONObject checkAndDownloadOBBInfo = null;

    public static String lua_checkAndDownloadOBB(final String jsonStr) {
        try {
            // If parsing throws, the assignment is skipped and any earlier stored request stays in
            // place.
            checkAndDownloadOBBInfo = new JSONObject(jsonStr);
            // The check starts on the UI thread after success has already been returned; its
            // events come back through the callback installed by lua_init.
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> IxriZaUpdater.checkAndDownloadOBB());
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_checkOBB(final String jsonStr) {
        try {
            // Runs synchronously on the calling thread with the activity as context; the updater's
            // value is passed unchanged to responseSuccess.
            return OneMTSDKLuaJavaBridge.responseSuccess(
                IxriZaUpdater.checkOBB(OneMTSDKLuaJavaBridge.getCocos2dxActivity()));
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    /**
     * Requires both "args" and a non-empty "gameVersion" inside it, as in
     * {"args":"{\"gameVersion\":\"1.2.3\"}"}. If either is missing or empty, the parameter failure
     * is returned and nothing is scheduled.
     */
    public static String lua_executeUpdateWorkflow(final String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String arg = "";
            if (jsonObject.has("args")) {
                arg = jsonObject.getString("args");
            }
            //如果传入参数是空字符串则为错误返回
            if (TextUtils.isEmpty(arg)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            JSONObject arguments = new JSONObject(arg);
            //参数名称
            String gameVersion = "";
            if (arguments.has("gameVersion")) {
                gameVersion = arguments.getString("gameVersion");
            }
            if (TextUtils.isEmpty(gameVersion)) {
                return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailParameters);
            }
            // gameVersion is reassigned above, so this final copy is needed for the lambda to
            // capture it.
            final String version = gameVersion;
            OneMTSDKLuaJavaBridge.runOnUiThread(() -> IxriZaUpdater.executeUpdateWorkflow(version));
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_exit(final String jsonStr) {
        try {
            // Unlike init and the workflow calls, this and the other direct updater calls below
            // run on the calling thread, not the UI thread.
            IxriZaUpdater.exit();
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_getObbFilePath(final String jsonStr) {
        try {
            return OneMTSDKLuaJavaBridge.responseSuccess(
                IxriZaUpdater.getObbFilePath());
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_getPatchFilePath(final String jsonStr) {
        try {
            return OneMTSDKLuaJavaBridge.responseSuccess(
                IxriZaUpdater.getPatchFilePath());
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_getUpdateResult(final String jsonStr) {
        try {
            UpdateInfo updateResult = IxriZaUpdater.getUpdateResult();
            // Gson serializes the current result; a null result becomes the text "null" and still
            // counts as success.
            return OneMTSDKLuaJavaBridge.responseSuccess(new Gson().toJson(updateResult));
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    /**
     * Unlike the other parameterized calls, "args" is optional here. Without it, both unzip
     * directories are passed to init as empty strings.
     */
    public static String lua_init(final String jsonStr) {
        try {
            final JSONObject json = new JSONObject(jsonStr);
            String arg = "";
            if (json.has("args")) {
                arg = json.getString("args");
            }
            String unzipObbDir = "";
            String unzipPatchDir = "";
            if (!TextUtils.isEmpty(arg)) {
                JSONObject arguments = new JSONObject(arg);
                //参数名称
                if (arguments.has("unzipObbDir")) {
                    unzipObbDir = arguments.getString("unzipObbDir");
                }
                if (arguments.has("unzipPatchDir")) {
                    unzipPatchDir = arguments.getString("unzipPatchDir");
                }
            }
            // The activity is fetched on the calling thread and captured for the UI-thread init
            // below.
            final Activity activity = OneMTSDKLuaJavaBridge.getCocos2dxActivity();

            // Each handler builds its payload in its own try. A failed put is only printed, and
            // the partially filled object is still sent to Lua.
            updateCallback = new UpdateCallback() {
                @Override
                public void onProgress(final int resultCode, final long total,
                                       final long progress) {
                    //更新下载进度信息
                    final JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("action", Update_CallBack_progress);
                        jsonObject.put("resultCode", resultCode);
                        jsonObject.put("total", total);
                        jsonObject.put("progress", progress);
                    } catch (final Throwable e) {
                        e.printStackTrace();
                    }
                    // The 10 ms post moves delivery onto the main thread. The stored-request check
                    // runs when the runnable executes, so a request stored in the meantime still
                    // receives this event.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (null != checkAndDownloadOBBInfo) {
                                String reback = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(checkAndDownloadOBBInfo, jsonObject);
                                OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, reback);
                            }

                            String reback = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, jsonObject);
                            OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, reback);
                        }
                    }, 10);
                }

                @Override
                public void onReport(final int resultCode) {

                    //事件上报信息
                    final JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("resultCode", resultCode);
                        jsonObject.put("action", Update_CallBack_report);
                    } catch (final Throwable e) {
                        e.printStackTrace();
                    }

                    if (null != checkAndDownloadOBBInfo) {
                        String reback = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(checkAndDownloadOBBInfo, jsonObject);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, reback);
                    }

                    String reback = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, jsonObject);
                    OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, reback);

                }

                @Override
                public void onResult(final int resultCode, final Map<String, Object> extra) {
                    //下载结果返回信息
                    final JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("action", Update_CallBack_result);
                        jsonObject.put("resultCode", resultCode);
                        // The extra map becomes a nested JSON object. Putting null removes the key
                        // in org.json, so a null map leaves "extra" absent rather than null.
                        jsonObject.put("extra", extra == null ? null : new JSONObject(extra));
                    } catch (final Throwable e) {
                        e.printStackTrace();
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != checkAndDownloadOBBInfo) {
                                String reback = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(checkAndDownloadOBBInfo, jsonObject);
                                OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, reback);
                            }

                            String reback = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, jsonObject);
                            OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, reback);
                        }
                    }, 10);
                }

                @Override
                public void onUpdateInfo(final UpdateInfo updateInfo) {

                    final JSONObject jsonObject = new JSONObject();
                    try {
                        // updateInfo is stored as a JSON string inside the event, not as a nested
                        // object, so Lua must decode it a second time. A null info becomes "".
                        if (updateInfo != null) {
                            jsonObject.put("updateInfo", new Gson().toJson(updateInfo));
                        } else {
                            jsonObject.put("updateInfo", "");
                        }
                        jsonObject.put("action", Update_CallBack_updateInfo);
                    } catch (final Throwable e) {
                        e.printStackTrace();
                    }

                    if (null != checkAndDownloadOBBInfo) {
                        String reback = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(checkAndDownloadOBBInfo, jsonObject);
                        OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, reback);
                    }

                    String reback = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, jsonObject);
                    OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, reback);
                }
            };
            final String unzipObbDirFinal = unzipObbDir;
            final String unzipPatchDirFinal = unzipPatchDir;
            // Init and the initResult event run in the same UI-thread task, so code 0 reaches Lua
            // only after init returns. Any events the updater fires synchronously inside init
            // arrive before it.
            OneMTSDKLuaJavaBridge.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //init 回调
                    IxriZaUpdater.init(activity, unzipObbDirFinal, unzipPatchDirFinal,
                        updateCallback);

                    final JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("action", Update_CallBack_initResult);
                    } catch (final Throwable e) {
                        e.printStackTrace();
                    }

                    // initResult is sent only with the init request, never with the stored
                    // checkAndDownloadOBB request.
                    String reback = OneMTSDKLuaJavaBridge.reBackLuaJsonArgs(json, jsonObject);
                    OneMTSDKLuaJavaBridge.callLuaGlobalFunctionWithString(OneMTSDKLuaJavaBridge.OMTSDK2LuaEventCallBackFunc, reback);
                }
            });
            // Returned before the UI-thread init runs; the real outcome is signalled by the action
            // 0 event.
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_openH5Support(final String jsonStr) {
        try {
            // Forwarded directly on the calling thread; success only means the call did not throw.
            IxriZaUpdater.openH5Support();
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_renamePatchDir(final String jsonStr) {
        try {
            // The updater's return value is passed unchanged to responseSuccess.
            return OneMTSDKLuaJavaBridge.responseSuccess(
                IxriZaUpdater.renamePatchDir());
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_retryOrResume(final String jsonStr) {
        try {
            // Runs on the calling thread; any resulting progress or result events arrive later
            // through the callback from lua_init.
            IxriZaUpdater.retryOrResume();
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }

    public static String lua_skipToAppStore(final String jsonStr) {
        try {
            // Forwarded directly; a Throwable from the updater becomes the crash failure response.
            IxriZaUpdater.skipToAppStore();
            return OneMTSDKLuaJavaBridge.responseSuccess("");
        } catch (final Throwable e) {
            e.printStackTrace();
            return OneMTSDKLuaJavaBridge.responseFail(OneMTSDKLuaJavaBridge.OMTResponseFailCash);
        }
    }
}
