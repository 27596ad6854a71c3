package com.ixriza.im.entry;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.im.chat.Singleton;
import com.ixriza.im.chat.event.UnreadUpdateEvent;
import com.ixriza.im.chat.provider.UnreadProvider;
import com.ixriza.im.chat.repository.DefaultConversationListRepository;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.UnreadCount;
import com.ixriza.im.client.remote.OnReceiveMessageListener;
import com.ixriza.im.game.CallGameProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/omt_sdk_im_ui/unread")
public class OnUnReadIMMessageListenerManager implements UnreadProvider {

    public static final Singleton<OnUnReadIMMessageListenerManager> IOnUnReadIMMessageListenerManagerSingleton = new Singleton<OnUnReadIMMessageListenerManager>() {
        @Override
        public OnUnReadIMMessageListenerManager create() {
            return new OnUnReadIMMessageListenerManager();
        }
    };

    public List<OneMTIMSDK.IIMUnReadMessageCountListener> mUnReadMessageCountListeners = new ArrayList<>();

    public List<OnReceiveMessageListener> onReceiveMessageListeners = new ArrayList<>();

    public OnUnReadIMMessageListenerManager() {
    }

    public static OnUnReadIMMessageListenerManager getOnUnReadIMMessageListenerInstance() {
        return IOnUnReadIMMessageListenerManagerSingleton.get();
    }

    public void addIIMUnReadMessageCountListener(OneMTIMSDK.IIMUnReadMessageCountListener iIMUnReadMessageCountListener) {
        if (!mUnReadMessageCountListeners.contains(iIMUnReadMessageCountListener)) {
            mUnReadMessageCountListeners.add(iIMUnReadMessageCountListener);
        }
    }

    public void addOnReceiveMessageListener(OnReceiveMessageListener onReceiveMessageListener){
        if (onReceiveMessageListener == null){
            return;
        }
        this.onReceiveMessageListeners.add(onReceiveMessageListener);
    }


    @Override
    public void notifyConversationUnread(){
        Map<String, Integer> unreadMap = new HashMap<>();
        List<ConversationInfo> conversationInfos = DefaultConversationListRepository.INSTANCE.getConversationListFromMem();
        for (int index = 0; index < conversationInfos.size(); index++){
            UnreadCount unreadCount = DefaultConversationListRepository.INSTANCE.getConversationUnreadCount(conversationInfos.get(index));
            unreadMap.put(conversationInfos.get(index).conversation.target, unreadCount.unread);
        }
        CallGameProxy.getInstance().onUnreadCountChange(unreadMap);
    }

    @Override
    public void notifyUnread(int unreadCount) {
        EventBus.getDefault().post(new UnreadUpdateEvent(unreadCount));
        CallGameProxy.getInstance().onUnreadMessageCount(unreadCount);
        for (OneMTIMSDK.IIMUnReadMessageCountListener listener : mUnReadMessageCountListeners) {
            listener.onIMUnReadMessageCount(unreadCount);
        }
    }

    public void notifyLastMessages(List<Message> messages) {
    }

    public void removeIIMUnReadMessageCountListener(OneMTIMSDK.IIMUnReadMessageCountListener iIMUnReadMessageCountListener) {
        this.mUnReadMessageCountListeners.remove(iIMUnReadMessageCountListener);
        if (mUnReadMessageCountListeners.isEmpty()){

        }
    }

    public void removeOnReceiveMessageListener(OnReceiveMessageListener onReceiveMessageListener){
        if (onReceiveMessageListener == null){
            return;
        }
        this.onReceiveMessageListeners.remove(onReceiveMessageListener);
    }

    @Override
    public void init(Context context) {

    }
}
