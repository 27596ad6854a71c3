package com.ixriza.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** told the share target the player chose (as the game's JSON); the binder is local to the app's process */
public interface IShareMessageCallBack extends IInterface {
    void gameUid(String json) throws RemoteException;

    abstract class Stub extends Binder implements IShareMessageCallBack {
        private static final String DESCRIPTOR = "com.ixriza.chat.IShareMessageCallBack";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IShareMessageCallBack asInterface(IBinder binder) {
            return binder == null ? null : (IShareMessageCallBack) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
