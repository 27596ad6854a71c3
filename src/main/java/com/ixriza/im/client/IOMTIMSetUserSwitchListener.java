package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** told when the server switches the user's chat on (1) or off (0); ClientService runs in the app's process, so the binder is local */
public interface IOMTIMSetUserSwitchListener extends IInterface {
    void onReceiveSetUserSwitch(long userSwitch) throws RemoteException;

    abstract class Stub extends Binder implements IOMTIMSetUserSwitchListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
