package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ixriza.im.client.model.UserInfo;

import java.util.List;

/** told the user infos the server sent; ClientService runs in the app's process, so the binder is local */
public interface IOnUserInfoUpdateListener extends IInterface {
    void onUserInfoUpdated(List<UserInfo> userInfos) throws RemoteException;

    abstract class Stub extends Binder implements IOnUserInfoUpdateListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
