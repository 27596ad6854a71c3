package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ixriza.im.client.message.Message;

import java.util.List;

/** told the messages that arrived, and the uid of a message taken back; ClientService runs in the app's process, so the binder is local */
public interface IOnReceiveMessageListener extends IInterface {
    void onReceive(List<Message> messages, boolean hasMore) throws RemoteException;

    void onRecall(long messageUid) throws RemoteException;

    abstract class Stub extends Binder implements IOnReceiveMessageListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
