/*
 * Connects and configures the chat layer. initIM picks the HTTP environment, fills IMParameter
 * from given or core-derived init info, and either starts UIKit or, if it is already started, goes
 * straight to connectIM. connectIM chooses a path from ChatManager's user id and IMParameter's
 * switch flags: a first login or an account switch refreshes server config and runs auth, while a
 * language switch only resets caches and UI. Requests go through Dispatcher, and caller callbacks
 * are posted to the main handler. IMParameter's switch flags and ChatManager.IS_RECYCLED are the
 * shared state that steer these paths.
 */
package com.ixriza.im.chat.connect;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.Dispatcher;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.UIKit;
import com.ixriza.im.chat.cache.AllowSendMessageManager;
import com.ixriza.im.chat.cache.ClearDBMessageManager;
import com.ixriza.im.chat.cache.ServerTimeManager;
import com.ixriza.im.chat.cache.ShareParseLruCache;
import com.ixriza.im.chat.cache.SwitchManager;
import com.ixriza.im.chat.cache.TranslationLruCache;
import com.ixriza.im.chat.cache.UserSettingManager;
import com.ixriza.im.chat.net.BaseCallback;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.api.ChangeLanguageApi;
import com.ixriza.im.chat.net.api.GetConfigApi;
import com.ixriza.im.chat.net.api.GetServerTimeApi;
import com.ixriza.im.chat.net.api.ImAuthApi;
import com.ixriza.im.chat.net.api.result.ConfigResult;
import com.ixriza.im.chat.net.api.result.ImAuthResult;
import com.ixriza.im.chat.push.LocalPushConfig;
import com.ixriza.im.chat.repository.ConversationHandlerDispatcher;
import com.ixriza.im.chat.repository.ConversationListRepoFactory;
import com.ixriza.im.chat.ui.conversation.message.viewholder.MessageViewHolderManager;
import com.ixriza.im.chat.ui.forbid.ForbidInstance;
import com.ixriza.im.chat.ui.utils.FoldUtils;
import com.ixriza.im.chat.ui.utils.ResourceManager;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.IChatInitCallback;
import com.ixriza.im.entry.IMInitInfo;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.im.entry.OneMTIMSDK;
import com.ixriza.im.game.CallGameProxy;
import com.ixriza.im.game.MessagePreviewManager;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.provider.AccountProvider;

import im.sdk.config.SdkConfig;

public class ConnectProxy {
    /**
     * Copies every init field into the IMParameter singleton, which later requests read; initIM
     * calls this before any connect attempt so those values are in place first.
     */
    private void applyInitInfo(Context cxt, IMInitInfo initInfo) {
        IMParameter.getInstance().setAppId(initInfo.getAppId());
        IMParameter.getInstance().setAppKey(initInfo.getAppKey());
        IMParameter.getInstance().setServerId(initInfo.getServerId());
        IMParameter.getInstance().setSessionId(initInfo.getSessionId());
        IMParameter.getInstance().setGameUid(initInfo.getGameUid());
        IMParameter.getInstance().setGameVersion(initInfo.getGameVersion());
        IMParameter.getInstance().setLanguage(initInfo.getLanguage());
    }

    /**
     * im鉴权
     */
    private void doAuth(Context context, String sessionId, String gameUid, final OneMTIMSDK.IIMCallback callback, final long startConnectIMTime) {

        // The auth request is handed to Dispatcher instead of running inline, so connectIM returns
        // before auth completes.
        Dispatcher.getInstance().executed(() -> {

            String threadLog = "ImAuthApi thread name=" + Thread.currentThread().getName();

            new ImAuthApi().imAuth(context, sessionId, gameUid, new Callback<ImAuthResult>() {
                @Override
                public void onFailure(final String code, final String message) {
                    // Both failure kinds below are reported through the same onFailure, posted to
                    // the main handler so callers receive results on the main looper.
                    if (callback != null) {
                        UIKit.getMainHandler().post(() -> callback.onFailure(code, message));
                    }
                }

                @Override
                public void onServerFailure(final String serverErrorCode, final String message) {
                    if (callback != null) {
                        UIKit.getMainHandler().post(() -> callback.onFailure(serverErrorCode, message));
                    }
                }

                @Override
                public void onSuccess(ImAuthResult result) {
                    if (callback != null) {
                        UIKit.getMainHandler().post(() -> callback.onSuccess());
                    }
                    // Elapsed time uses integer division, so 2500 ms since connectIM started reads
                    // as 2 seconds.
                    if (IMLogUtil.DEBUG) {
                        String log = "onSuccess" + "+" + (System.currentTimeMillis() - startConnectIMTime) / 1000 + "秒";
                    }
                }
            });
        });

    }

    /**
     * Refreshes server-driven settings after a login or an account switch: preview state is reset,
     * server time and config are requested, and each config field is pushed into its manager or
     * switch.
     */
    private void handleSwitchAccountConfig() {
        Dispatcher.getInstance().executed(() -> {
            String threadLog = "getConfig thread name=" + Thread.currentThread().getName();
            MessagePreviewManager.getInstance().handleSwitchAccountOrLanguage();
            GetServerTimeApi.getServerTimeApi(UIKit.getApplication().getApplicationContext());
            GetConfigApi.getConfig(new BaseCallback<ConfigResult>() {
                @Override
                public void onSuccess(ConfigResult configResult) {
                    // A null config leaves every manager and switch at its earlier value.
                    if (configResult == null) {
                        return;
                    }
                    LocalPushConfig.getInstance().setPushType(configResult.pushType);
                    LocalPushConfig.getInstance().setPushContentType(configResult.pushContentType);
                    LocalPushConfig.getInstance().setPushPage(configResult.pushPage);


                    new ResourceManager().downResouceZip(UIKit.getApplication().getApplicationContext(),configResult);

                    ConfigResult.ChatConfig chatConfig = configResult.chatConfig;
                    AllowSendMessageManager.getInstance().updateAllow(chatConfig);

                    ConfigResult.UserSetting userSetting = configResult.userSetting;
                    UserSettingManager.getInstance().updateUserSetting(userSetting);
                    UserSettingManager.getInstance().updateVipSetting(configResult.vipSettingView);

                    long reportTime = configResult.reportInterval;
                    ServerTimeManager.getInstance().setSaveReportIntervalTime(reportTime);

                    SwitchManager.getInstance().setBlack(configResult.blacklist);

                    SwitchManager.getInstance().setMsgReport(configResult.messageReport);

                    ClearDBMessageManager.getInstance().setTime(configResult.messageKeepTime);

                    SwitchManager.getInstance().setIMSwitch(configResult.imSwitch);

                    // The int flag becomes a boolean here: 0 gives false and any other value, such
                    // as 1, gives true.
                    SwitchManager.getInstance().setLangChannelSwitch(configResult.langChannelSwitch != 0);

                    SwitchManager.getInstance().setPrivateChatPreview(configResult.privateChatPreview);

                    SwitchManager.getInstance().setAllianceRecruitSwitch(configResult.settingItemView != 0);

                    // When the server turns IM off, disconnect runs 5 * 1000 = 5000 ms later, and
                    // only if a user id is still set at that moment.
                    if (!SwitchManager.getInstance().isImSwitch()) {
                        final Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(() -> {
                            if (!TextUtils.isEmpty(ChatManager.Instance().getUserId())) {
                                OneMTIMSDK.disconnectIM(true);
                            }
                        }, 5 * 1000);
                    }
                }
            });
        });
        // These flags are cleared as soon as the config task is handed to Dispatcher, before its
        // result arrives, so a later connectIM with unchanged identity skips the switch branch.
        IMParameter.getInstance().isSwitchAppId = false;
        IMParameter.getInstance().isSwitchGameUid = false;
    }


    /**
     * A language switch sends the new language and then runs the same cache and UI reset used
     * after memory recycling.
     */
    private void handleSwitchLanguage() {
        ChangeLanguageApi.changeLanguage();
        handleSystemRecycled();
    }

    /**
     * 清理会话列表、消息预览、界面与缓存；内存被回收时同时重置会话分发器
     */
    private void handleSystemRecycled() {
        IMLogUtil.xlogD("内存是否被回收：" + ChatManager.IS_RECYCLED);
        if (ChatManager.IS_RECYCLED) {
            ConversationHandlerDispatcher.INSTANCE.reset();
        }
        MessagePreviewManager.getInstance().handleSwitchAccountOrLanguage();
        ConversationListRepoFactory.INSTANCE.get().clear();
        ChatManager.Instance().getMainHandler().post(() -> {
            try {
                IMIntentUtil.destroyAllUIFragment((FragmentActivity) IxriZaCore.getGameActivity());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
        TranslationLruCache.getInstance().clear();
        ShareParseLruCache.getInstance().clear();
    }

    /**
     * The path taken depends on state: an empty user id means no session yet, and otherwise the
     * switch flags in IMParameter decide between an account reload, a language change, or doing
     * nothing before the recycled check.
     */
    public void connectIM(Context context, String sessionId, String gameUid, String serverId, final OneMTIMSDK.IIMCallback callback) {
        final long startConnectIMTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(ChatManager.Instance().getUserId())) {
            handleSwitchAccountConfig();
            ConversationListRepoFactory.INSTANCE.get().clear();
            doAuth(context, sessionId, gameUid, callback, startConnectIMTime);
        } else {
            // An app id or game uid change repeats the fresh-login steps and also tears down open
            // chat fragments, so no screen keeps showing the previous account's data.
            if (IMParameter.getInstance().isSwitchAppId || IMParameter.getInstance().isSwitchGameUid) {
                handleSwitchAccountConfig();
                ConversationListRepoFactory.INSTANCE.get().clear();
                ChatManager.Instance().getMainHandler().post(() -> {
                    try {
                        IMIntentUtil.destroyAllUIFragment(
                                (FragmentActivity) IxriZaCore.getGameActivity());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                });

                doAuth(context, sessionId, gameUid, callback, startConnectIMTime);
            } else if (IMParameter.getInstance().isSwitchLanguage) {
                handleSwitchLanguage();
            }
        }
        // This check runs after whichever branch was taken, so recycled state is cleaned even when
        // no switch flag is set.
        if (ChatManager.IS_RECYCLED) {
            handleSystemRecycled();
        }


    }

    /**
     * Only acts once UIKit is initialized; the disconnect flag is set on ConnectDector before
     * ChatManager disconnects.
     */
    public void disconnectIM(boolean isClearSession) {
        if (UIKit.isInit) {
            ConnectDector.getInstance().setDisConnect(true);
            ChatManager.Instance().disconnect(isClearSession);
        }
    }

    /**
     * Passing null init info makes the main overload build it from IxriZaCore and AccountProvider.
     */
    public void initIM(final Application application, OneMTIMSDK.IIMInitCallback callback, OneMTIMSDK.IMCallback imCallback) {
        initIM(application, null, callback, imCallback);
    }

    public void initIM(final Application app, IMInitInfo initInfo, final OneMTIMSDK.IIMInitCallback callback, OneMTIMSDK.IMCallback imCallback) {
        // Review mode is checked first and wins over whatever HTTP environment the core reports;
        // any environment other than DEBUG, BETA or DEV falls back to release.
        if (IxriZaCore.isGameReviewing()) {
            Config.setReviewHttpEnvironment();
        } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.DEBUG) {
            Config.setDebugHttpEnvironment();
        } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.BETA) {
            Config.setBetaHttpEnvironment();
        } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.DEV) {
            Config.setDevHttpEnvironment();
        } else {
            Config.setReleaseHttpEnvironment();
        }

        if (initInfo == null) {
            initInfo = new IMInitInfo.Builder()
                    .setAppId(IxriZaCore.getGameAppId())
                    .setAppKey(SdkConfig.config.secret())
                    .setServerId(IxriZaCore.getGameServerId())
                    .setGameVersion(IxriZaCore.getGameVersion())
                    .setLanguage(IxriZaCore.getGameLanguageStr())
                    .setSessionId(AccountProvider.getSessionId())
                    .setGameVersion(IxriZaCore.getGameVersion())
                    .setGameUid(IxriZaCore.getGamePlayerId())
                    .build();
        }
        CallGameProxy.getInstance().setCallback(imCallback);
        applyInitInfo(app, initInfo);
        final IMInitInfo info = initInfo;
        // Runs once the chat client reports init complete; it connects with the stored info and
        // adapts auth results to the init callback, so auth success becomes onComplete.
        IChatInitCallback iChatInitCallback = () -> {
            connectIM(app.getApplicationContext(), info.getSessionId(), info.getGameUid(), info.getServerId(),
                    new OneMTIMSDK.IIMCallback() {
                        @Override
                        public void onFailure(String errorCode, String errorMsg) {
                            if (callback != null) {
                                callback.onFailure(errorCode, errorMsg);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            if (callback != null) {
                                callback.onComplete();
                            }
                            // Share-card setup is posted to the main handler and deferred to an
                            // idle moment of its queue; returning false removes the idle handler
                            // after its single run.
                            ChatManager.Instance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

                                        @Override
                                        public boolean queueIdle() {
                                            MessageViewHolderManager.getInstance().initShareCards();
                                            return false;
                                        }
                                    });
                                }
                            });
                        }
                    });
        };
        // If UIKit is already initialized the connect starts at once; otherwise UIKit.init
        // receives the callback and connect starts when init completes.
        if (UIKit.isInit) {
            iChatInitCallback.onComplete();
        } else {
            k.a.a.a.c.a(app);
            new UIKit().init(app, iChatInitCallback);
            // isInit is set right after init is called, not when the init callback fires, so
            // disconnectIM and later initIM calls already treat UIKit as started.
            UIKit.isInit = true;

            ForbidInstance.getInstance().updateForbid();
            FoldUtils.registerConfigurationCallback();
        }
    }

}
