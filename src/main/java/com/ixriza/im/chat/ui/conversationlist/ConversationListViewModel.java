package com.ixriza.im.chat.ui.conversationlist;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.ixriza.im.chat.event.ConversationChangeEvent;
import com.ixriza.im.chat.repository.ConversationHandlerDispatcher;
import com.ixriza.im.chat.repository.ConversationListRepoFactory;
import com.ixriza.im.chat.repository.ConversationListRepository;
import com.ixriza.im.chat.ui.ConversationUpdateCallback;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.client.model.ConversationInfo;
import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.model.UnreadCount;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.OnConnectionStatusChangeListener;
import com.ixriza.im.client.remote.OnUserInfoUpdateListener;
import com.ixriza.im.game.CallGameProxy;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class ConversationListViewModel extends ViewModel implements ConversationUpdateCallback, OnConnectionStatusChangeListener, OnUserInfoUpdateListener {
    public MutableLiveData<Integer> connectionStatusLiveData;
    public MutableLiveData<Integer> conversationListInitLiveData;
    public MutableLiveData<List<ConversationInfo>> conversationInfoLiveData;
    public MutableLiveData<Conversation> conversationRemovedLiveData;
    public MutableLiveData<List<UserInfo>> userInfoLiveData;
    public MutableLiveData<UnreadCount> unreadCountLiveData;

    public List<Conversation.ConversationType> types;
    public List<Integer> lines;

    public ConversationInfo mCurrentConversationInfo;
    public ConversationListRepository conversationListRepository = ConversationListRepoFactory.INSTANCE.get();

    public ConversationListViewModel(List<Conversation.ConversationType> conversationTypes, List<Integer> lines) {
        connectionStatusLiveData = new MutableLiveData<>();
        conversationListInitLiveData = new MutableLiveData<>();

        this.types = conversationTypes;
        this.lines = lines;
        ChatManager.Instance().addConnectionChangeListener(this);

        ConversationHandlerDispatcher.INSTANCE.registerConversationUpdateCallback(this);
        ConversationHandlerDispatcher.INSTANCE.registerUserInfoUpdateCallback(this);
    }

    public MutableLiveData<Integer> connectionStatusLiveData() {
        return connectionStatusLiveData;
    }

    public MutableLiveData<List<ConversationInfo>> conversationInfoLiveData() {
        if (conversationInfoLiveData == null) {
            conversationInfoLiveData = new MutableLiveData<>();
        }
        return conversationInfoLiveData;
    }

    public void setConversationInfoSelect(ConversationInfo conversationInfo) {
        this.mCurrentConversationInfo = conversationInfo;
    }

    public ConversationInfo getCurrentConversationInfo() {
        return this.mCurrentConversationInfo;
    }

    public List<ConversationInfo> getConversationSync() {
        return conversationListRepository.getConversationListFromMem();
    }

    public MutableLiveData<Integer> conversationListInitLiveData() {
        return conversationListInitLiveData;
    }

    public MutableLiveData<Conversation> conversationRemovedLiveData() {
        if (conversationRemovedLiveData == null) {
            conversationRemovedLiveData = new MutableLiveData<>();
        }
        return conversationRemovedLiveData;
    }

    public LiveData<List<ConversationInfo>> getConversationListAsync(List<Conversation.ConversationType> types, List<Integer> lines) {
        final MutableLiveData<List<ConversationInfo>> conversationLiveData = new MutableLiveData<>();
        ChatManager.Instance().getOldMessageWorkHandler().post(() -> {
            List<ConversationInfo> conversationList = conversationListRepository.getConversationListFromDB();
            LogUtil.e("getConversationListAsync:" + conversationList.size());
            conversationLiveData.postValue(conversationList);
        });
        return conversationLiveData;
    }

    public void postConversationInfo(ConversationInfo conversationInfo) {
        if (conversationInfo == null) {
            return;
        }
        if (conversationInfoLiveData != null) {
            conversationInfoLiveData.postValue(conversationListRepository.getConversationListFromMem());
        }
    }

    public MutableLiveData<UnreadCount> unreadCountLiveData() {
        if (unreadCountLiveData == null) {
            unreadCountLiveData = new MutableLiveData<>();
        }
        return unreadCountLiveData;
    }

    public void loadUnreadCount() {
        if (unreadCountLiveData == null) {
            return;
        }
        ChatManager.Instance().getGameWordHandler().post(() -> {
            UnreadCount unreadCount = conversationListRepository.getTotalUnreadCount();
            postUnreadCount(unreadCount);
        });
    }

    /**
     * 获取未读数（不包括当前会话）
     */
    public void loadWithOutCurrentInfoUnreadCount(ConversationInfo conversationInfo) {
        if (unreadCountLiveData == null) {
            return;
        }
        ChatManager.Instance().getGameWordHandler().postDelayed(() -> {
            if (conversationInfo != null) {
                UnreadCount unreadCount = conversationListRepository.getTotalUnreadCountExclude(conversationInfo);
                postUnreadCount(unreadCount);
            } else {
                loadUnreadCount();
            }
        }, 500);
    }

    private void postUnreadCount(UnreadCount unreadCount) {
        if (unreadCountLiveData == null) {
            return;
        }
        unreadCountLiveData.postValue(unreadCount);
    }

    public MutableLiveData<List<UserInfo>> userInfoLiveData() {
        if (userInfoLiveData == null) {
            userInfoLiveData = new MutableLiveData<>();
        }
        return userInfoLiveData;
    }

    public ConversationInfo insertConversationToConversationList(int conversationType, String targetId, int line, long timestamp) {
        return conversationListRepository.insertConversation(conversationType, targetId, line, timestamp);
    }

    @Override
    public void onConnectionStatusChange(int connectionStatus) {
        connectionStatusLiveData.postValue(connectionStatus);
    }

    @Override
    public void onConversationListUpdate() {
        List<ConversationInfo> conversationInfoList = conversationListRepository.getConversationListFromMem();
        conversationInfoLiveData.postValue(conversationInfoList);
        ConversationInfo currentConversationInfo = null;
        try {
            for (ConversationInfo conversationInfo : conversationInfoList) {
                if (conversationInfo.isSelected) {
                    currentConversationInfo = conversationInfo;
                    break;
                }
            }
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
        if (currentConversationInfo != null) {
            unreadCountLiveData.postValue(conversationListRepository.getTotalUnreadCountExclude(currentConversationInfo));
        } else {
            unreadCountLiveData.postValue(conversationListRepository.getTotalUnreadCount());
        }
    }

    @Override
    public void onConversationListInit() {
        conversationListInitLiveData.postValue(0);
    }

    public void notifyConversationSelected(ConversationInfo conversationInfo) {
        EventBus.getDefault().post(new ConversationChangeEvent(conversationInfo));
        CallGameProxy.getInstance().onConversationSwitched(conversationInfo.conversation);
        conversationListRepository.selectConversation(conversationInfo);
        conversationListRepository.clearUnReadStatus(conversationInfo, conversationInfo.conversation);
    }

    public void removeConversation(ConversationInfo conversationInfo) {
        Conversation conversation = conversationInfo.conversation;
        conversationListRepository.clearUnReadStatus(conversationInfo, conversation);
        conversationListRepository.removeConversation(conversation, true);
        ChatManager.Instance().getGameWordHandler().postDelayed(() -> {
            postUnreadCount(conversationListRepository.getTotalUnreadCount());
        }, 500);
    }

    public void setConversationTop(ConversationInfo conversationInfo, boolean isTop) {
        if (conversationInfo.isTop == true) {
            return;
        }
        conversationListRepository.setConversationTop(conversationInfo, conversationInfo.conversation, isTop);
    }

    public void setupConversation(ConversationInfo conversationInfo) {
        ChatManager.Instance().getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                conversationListRepository.setupConversation(conversationInfo);
            }
        });
    }

    /**
     * 清除会话未读
     */
    public int clearConversationUnreadStatus(ConversationInfo conversationInfo) {
        UnreadCount unreadCount = conversationInfo.clearUnread();
        ChatManager.Instance().getWorkHandler().post(() -> {
            conversationListRepository.clearUnReadStatus(conversationInfo, conversationInfo.conversation);
            loadWithOutCurrentInfoUnreadCount(conversationInfo);
        });
        return unreadCount.unread;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        ConversationHandlerDispatcher.INSTANCE.unRegisterConversationUpdateCallback(this);
        ConversationHandlerDispatcher.INSTANCE.unRegisterUserInfoUpdateCallback(this);
    }

    @Override
    public void onConversationUpdate(@NotNull Conversation conversation) {
    }

    public void updateConversationInfo(Conversation conversation) {
        ChatManager.Instance().getWorkHandler().post(() -> {
            try {
                ConversationInfo conversationInfo = conversationListRepository.getConversationInfo(conversation);
                String msg = ("updateConversationInfo:" + conversationInfo) != null ? String.valueOf(conversationInfo.lastMessage) : "";
                if (conversationInfo != null && conversationInfo.lastMessage != null) {
                    postConversationInfo(conversationInfo);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    public GroupInfo getGroupInfo(ConversationInfo conversationInfo, boolean refresh) {
        return conversationListRepository.getGroupInfo(conversationInfo.conversation.target, refresh);
    }

    @Override
    public void onUserInfoUpdate(List<UserInfo> userInfoList) {
        if (userInfoLiveData != null && userInfoList != null && !userInfoList.isEmpty()) {
            userInfoLiveData.postValue(userInfoList);
        }
    }

    public UnreadCount getConversationUnread(ConversationInfo conversationInfo) {
        return conversationListRepository.getConversationUnreadCount(conversationInfo);
    }

    public boolean isSystemGroup(ConversationInfo conversationInfo) {
        return conversationInfo.conversation.type.getValue() == Conversation.ConversationType.Group.getValue();
    }
}
