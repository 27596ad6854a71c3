package com.ixriza.im.chat.ui;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ixriza.im.chat.common.AppScopeViewModel;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.OnConnectionStatusChangeListener;

/** whether the IM client has a user signed in, so that the user's chats can be read */
public class IMServiceStatusViewModel extends AppScopeViewModel implements OnConnectionStatusChangeListener {
    private final MutableLiveData<Boolean> imServiceStatusLiveData = new MutableLiveData<>();

    public IMServiceStatusViewModel() {
        ChatManager.Instance().addConnectionChangeListener(this);
    }

    public LiveData<Boolean> imServiceStatusLiveData() {
        return imServiceStatusLiveData;
    }

    /** tells the live data the client's state now */
    public void getImServiceServiceConnected() {
        imServiceStatusLiveData.postValue(!TextUtils.isEmpty(ChatManager.Instance().getUserId()));
    }

    @Override
    public void onConnectionStatusChange(int status) {
        getImServiceServiceConnected();
    }
}
