package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ixriza.im.client.model.GroupMember;

import java.util.List;

/** told a group's members the server sent; ClientService runs in the app's process, so the binder is local */
public interface IOnGroupMembersUpdateListener extends IInterface {
    void onGroupMembersUpdated(String groupId, List<GroupMember> members) throws RemoteException;

    abstract class Stub extends Binder implements IOnGroupMembersUpdateListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
