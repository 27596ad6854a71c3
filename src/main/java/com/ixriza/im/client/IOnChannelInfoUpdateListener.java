package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ixriza.im.client.model.ChannelInfo;

import java.util.List;

/** told channel infos; this IM has no channels on the long link, so it is never told; ClientService runs in the app's process, so the binder is local */
public interface IOnChannelInfoUpdateListener extends IInterface {
    void onChannelInfoUpdated(List<ChannelInfo> channelInfos) throws RemoteException;

    abstract class Stub extends Binder implements IOnChannelInfoUpdateListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
