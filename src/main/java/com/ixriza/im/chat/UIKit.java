/*
 * Sets up the chat client and UI-side services for the process and exposes them through static
 * fields. init records the application and calling thread, then has initWFClient start ChatManager
 * and attach this object and TopicManager as listeners. Next it registers the unread provider, the
 * Glide emoji loader, a process lifecycle observer and push-click handling. It builds the
 * app-scope ViewModel provider last, then sets isInit. A server user-switch change is stored,
 * broadcast and shown in a dialog whose confirm closes the IM UI and disconnects.
 */
package com.ixriza.im.chat;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import androidx.fragment.app.FragmentActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixriza.chat.R;
import com.ixriza.im.chat.cache.ClearDBMessageManager;
import com.ixriza.im.chat.common.AppScopeViewModel;
import com.ixriza.im.chat.connect.ConnectDector;
import com.ixriza.im.chat.provider.UnreadProvider;
import com.ixriza.im.chat.push.LocalPushUtil;
import com.ixriza.im.chat.ui.emoji.LQREmotionKit;
import com.ixriza.im.chat.ui.forbid.ForbidInstance;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.chat.ui.widget.WarnTipDialog;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.IChatInitCallback;
import com.ixriza.im.client.remote.OnRecallMessageListener;
import com.ixriza.im.client.remote.OnReceiveSetUserSwitchListener;
import com.ixriza.im.entry.OnUnReadIMMessageListenerManager;
import com.ixriza.im.entry.OnUserSwitchIMListenerManager;
import com.ixriza.sdk.core.IxriZaCore;

import sdk.base.service.core.locator.ServiceLocator;


public class UIKit implements OnRecallMessageListener,OnReceiveSetUserSwitchListener {

    public static Application application;
    /**
     * Main-looper handler; getMainHandler creates it lazily, and each init call replaces it.
     */
    public static Handler mHandler;
    /**
     * Id of the thread that called init, taken with Process.myTid; it is 0 until init runs.
     */
    public static long mMainThreadId;
    public static ViewModelProvider viewModelProvider;
    public static ViewModelStore viewModelStore;

    /**
     * Set only at the end of init, so it stays false if an earlier step outside initWFClient's
     * catch throws.
     */
    public static boolean isInit = false;

    public static Handler getMainHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    public static long getMainThreadId() {
        return mMainThreadId;
    }

    public void init(final Application application, IChatInitCallback chatInitCallback) {
        UIKit.application = application;
        mHandler = new Handler(Looper.getMainLooper());
        mMainThreadId = android.os.Process.myTid();

        initWFClient(application, chatInitCallback);
        ServiceLocator.register(UnreadProvider.class, OnUnReadIMMessageListenerManager.getOnUnReadIMMessageListenerInstance());
        //emoj第三方
        LQREmotionKit.init(application, (context, path, iv_emoticon) -> {
            // 这里使用 Glide 加载表情
            Glide.with(context).load(path).apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(iv_emoticon);
        });
        // Observes the process lifecycle, so the callbacks track the app as a whole, not single
        // activities.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void onBackground() {
                isBackground = true;
                ClearDBMessageManager.getInstance().onBackGroundClear();

            }
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void onForeground() {
                isBackground = false;
            }
        });
        LocalPushUtil.getInstance().registerPushClickListener();

        // A viewModelStore made earlier by getAppScopeViewModel is kept, so view models obtained
        // before init are still returned afterwards.
        if (viewModelStore == null) {
            viewModelStore = new ViewModelStore();
        }
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application);
        viewModelProvider = new ViewModelProvider(viewModelStore, factory);
        isInit = true;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Initialises ChatManager with the long-link server and port from Config and the init
     * callback. It then starts logging and registers listeners and singletons. A Throwable from
     * these later steps is printed and skips the rest, while a failure in ChatManager.init
     * propagates to init.
     */
    private void initWFClient(Application application, IChatInitCallback chatInitCallback) {
        ChatManager.init(application, Config.getLonglinkServer(), Config.getLonglinkPort(), chatInitCallback);
        try {
            ChatManager.Instance();
            ChatManager.Instance().startLog();
            ChatManager.Instance().addRecallMessageListener(this);

            ChatManager.Instance().addOnReceiveSetUserSwitchListener(this);
            //添加监听listener
            TopicManager.getInstance().setAddChatManagerListener();

            // 开启连接侦测
            ConnectDector.getInstance();
            ForbidInstance.getInstance();
            // 初始化
            OnUnReadIMMessageListenerManager.getOnUnReadIMMessageListenerInstance();

        }catch (Throwable e){
            e.printStackTrace();
        }
    }
    /**
     * Starts true and changes only when the lifecycle observer receives ON_START or ON_STOP.
     */
    public boolean isBackground = true;





    /**
     * Recalled messages are ignored at this level.
     */
    @Override
    public void onRecallMessage(Message msg) {

    }

    /**
     * The values 0 and 1 select their tooltip strings; any other value still shows the dialog,
     * with an empty message. The dialog cannot be cancelled, so its confirm button is the only way
     * out. That button closes the IM fragments on the game activity and disconnects. Exceptions
     * during setup are printed.
     */
    @Override
    public void onReceiveSetUserSwitch(long userSwitch) {
        String userSwitchTooltip = "";
        try {
            IMParameter.getInstance().setUserSwitch(userSwitch);
            notifyUserSwitchListener(userSwitch);

            if (userSwitch == 0) {
                userSwitchTooltip = UIUtils.getString(R.string.sdk_im_user_set_switch_0_tooltip);
            } else if (userSwitch == 1) {
                userSwitchTooltip = UIUtils.getString(R.string.sdk_im_user_set_switch_1_tooltip);
            }
            new WarnTipDialog.Builder(IxriZaCore.getGameActivity())
                    .setMessage(userSwitchTooltip)
                    .setPositiveButton(UIUtils.getString(R.string.sdk_im_confirm_linkbutton), clickListener -> {

                        IMIntentUtil.destroyAllUIFragment((FragmentActivity) IxriZaCore.getGameActivity());
                        closeIM();
                    })

                    .setCancelable(false)
                    .build().show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Calls setDisConnect(false) on the connect detector before ChatManager.disconnect(true).
     */
    private void closeIM(){
        ConnectDector.getInstance().setDisConnect(false);
        ChatManager.Instance().disconnect(true);
    }

    private void notifyUserSwitchListener(long userSwitch) {
        OnUserSwitchIMListenerManager.getOnUserSwtichIMListenerInstance().notifyOnUserSwitchListener(userSwitch);
    }

    /**
     * 获取应用范围的ViewModel，首次调用时若尚未初始化则创建ViewModelProvider。
     *
     * @param modelClass ViewModel Class
     * @param <T>        类型，必须继承于AppScopeViewModel
     * @return ViewModel
     */
    @NonNull
    public static <T extends ViewModel> T getAppScopeViewModel(@NonNull Class<T> modelClass) {
        // The generic bound accepts any ViewModel, so this runtime check enforces the
        // AppScopeViewModel requirement.
        if (!AppScopeViewModel.class.isAssignableFrom(modelClass)) {
            throw new IllegalArgumentException("the model class should be subclass of AppScopeViewModel");
        }
        // The provider is built lazily only once application is set. Init later replaces the
        // provider but keeps its store.
        if (viewModelProvider == null) {
            // application is assigned at the top of init, so a call made while init is still
            // running can already build the provider here.
            if (application == null) {
                throw new IllegalStateException("UIKit.init must be called before getAppScopeViewModel");
            }
            viewModelStore = new ViewModelStore();
            ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application);
            viewModelProvider = new ViewModelProvider(viewModelStore, factory);
        }
        // The same class returns the same instance from the shared store on repeated calls.
        return viewModelProvider.get(modelClass);
    }
}
