package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/** told the friend list; this IM has no friends, so it is never told; ClientService runs in the app's process, so the binder is local */
public interface IOnFriendUpdateListener extends IInterface {
    void onFriendListUpdated(List<String> friendList) throws RemoteException;

    void onFriendRequestUpdated() throws RemoteException;

    abstract class Stub extends Binder implements IOnFriendUpdateListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
