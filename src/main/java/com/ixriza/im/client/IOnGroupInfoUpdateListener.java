package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ixriza.im.client.model.GroupInfo;

import java.util.List;

/** told the group infos a fetch brought; the client runs in the app's process, so the binder is local */
public interface IOnGroupInfoUpdateListener extends IInterface {
    void onGroupInfoUpdated(List<GroupInfo> groupInfos) throws RemoteException;

    abstract class Stub extends Binder implements IOnGroupInfoUpdateListener {
        private static final String DESCRIPTOR = "com.ixriza.im.client.IOnGroupInfoUpdateListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOnGroupInfoUpdateListener asInterface(IBinder binder) {
            return binder == null ? null : (IOnGroupInfoUpdateListener) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
