package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ixriza.im.client.message.Message;

import java.util.List;

/** answers a history request; ClientService runs in the app's process, so the binder is local */
public interface IGetRemoteMessageCallback extends IInterface {
    void onSuccess(List<Message> messages) throws RemoteException;

    void onFailure(int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements IGetRemoteMessageCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
