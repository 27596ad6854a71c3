/*
 * Tells the server that the language has changed and, once it accepts, updates local state. It
 * clears the pending-switch flag, broadcasts a ChangeLanguageEvent on the default EventBus, and
 * schedules a group-list refresh on the chat work handler. The request goes through IxriZaHttp
 * using the service from getChangeLanguageService.
 */
package com.ixriza.im.chat.net.api;

import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.TopicManager;
import com.ixriza.im.chat.event.ChangeLanguageEvent;
import com.ixriza.im.chat.net.api.result.BaseHttpResultObserver;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.chat.net.service.ChangeLanguageService;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.component.http.IxriZaHttp;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ChangeLanguageApi {


    public static void changeLanguage() {
        final Map<String, Object> map = new HashMap<>(1);
        // The body is built from an empty map. The converter target is plain Object because the
        // response content is not used.
        IxriZaHttp.execute(() -> getChangeLanguageService().changeLanguage(SdkHttpUtil.createBody(map)),
                new BaseHttpResultObserver<Object>(Object.class) {
            @Override
            public void onSuccess(HttpResult t, Object converterResult) throws Exception {
                IMParameter.getInstance().isSwitchLanguage = false;
                EventBus.getDefault().post(new ChangeLanguageEvent());
                // The group list is requested 1000 ms later on the work handler rather than at
                // once on this callback's thread.
                ChatManager.Instance().getWorkHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TopicManager.getInstance().getRequestGroupList();
                    }
                }, 1000);
            }
        });
    }

    public static ChangeLanguageService getChangeLanguageService() {
        return IxriZaHttp.getApiService(ApiConstants.getBaseUrl(), ChangeLanguageService.class);
    }


}
