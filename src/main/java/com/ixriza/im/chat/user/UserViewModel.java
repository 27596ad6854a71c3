/*
 * Bridges user info updates from ConversationHandlerDispatcher into LiveData for the screens, and
 * reads stored infos from ChatManager on request. The callback is registered when the model is
 * built and unregistered in onCleared. This ties the dispatcher's reference to the model's
 * lifetime.
 */
package com.ixriza.im.chat.user;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ixriza.im.chat.common.AppScopeViewModel;
import com.ixriza.im.chat.repository.ConversationHandlerDispatcher;
import com.ixriza.im.client.model.UserInfo;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.OnUserInfoUpdateListener;

import java.util.ArrayList;
import java.util.List;

/** users' infos for the screens: as stored now, and each update the server brings */
public class UserViewModel extends AppScopeViewModel implements OnUserInfoUpdateListener {
    private final MutableLiveData<List<UserInfo>> userInfoLiveData = new MutableLiveData<>();

    public UserViewModel() {
        ConversationHandlerDispatcher.INSTANCE.registerUserInfoUpdateCallback(this);
    }

    @Override
    public void onUserInfoUpdate(List<UserInfo> userInfos) {
        // postValue works from any thread. If several lists arrive before the main thread runs,
        // observers receive only the last one.
        userInfoLiveData.postValue(userInfos);
    }

    public LiveData<List<UserInfo>> userInfoLiveData() {
        return userInfoLiveData;
    }

    /** the users as stored (fetched from the server when unknown; the update comes through userInfoLiveData) */
    public List<UserInfo> getUserInfos(List<String> userIds) {
        // Returns one entry per id, in the given order, with duplicates kept. An empty list gives
        // an empty result.
        List<UserInfo> userInfos = new ArrayList<>();
        for (String userId : userIds) {
            userInfos.add(ChatManager.Instance().getUserInfo(userId, false));
        }
        return userInfos;
    }

    public String getUserDisplayName(UserInfo userInfo) {
        return ChatManager.Instance().getUserDisplayName(userInfo);
    }

    @Override
    protected void onCleared() {
        ConversationHandlerDispatcher.INSTANCE.unRegisterUserInfoUpdateCallback(this);
    }
}
