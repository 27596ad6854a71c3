package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** a send's progress (as SendMessageCallback); ClientService runs in the app's process, so the binder is local */
public interface ISendMessageCallback extends IInterface {
    void onSuccess(long messageUid, long timestamp) throws RemoteException;

    void onPrepared(long messageId, long savedTime) throws RemoteException;

    void onProgress(long uploaded, long total) throws RemoteException;

    void onMediaUploaded(String remoteUrl) throws RemoteException;

    void onFailure(int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements ISendMessageCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
