package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** told when the user's settings changed; ClientService runs in the app's process, so the binder is local */
public interface IOnSettingUpdateListener extends IInterface {
    void onSettingUpdated() throws RemoteException;

    abstract class Stub extends Binder implements IOnSettingUpdateListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
