package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ixriza.im.client.model.GroupInfo;

import java.util.List;

/** answers a group list request; ClientService runs in the app's process, so the binder is local */
public interface IGroupListCallback extends IInterface {
    void onSuccess(List<GroupInfo> groups) throws RemoteException;

    void onFailure(int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements IGroupListCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
