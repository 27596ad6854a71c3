package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** told each status of the long link (as OnConnectionStatusChangeListener); ClientService runs in the app's process, so the binder is local */
public interface IOnConnectionStatusChangeListener extends IInterface {
    void onConnectionStatusChange(int status) throws RemoteException;

    abstract class Stub extends Binder implements IOnConnectionStatusChangeListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
