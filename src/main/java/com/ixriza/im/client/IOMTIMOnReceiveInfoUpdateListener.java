/*
 * Passes the server's notices, one method each, to the listener set through
 * IRemoteClient.setOMTIMSetInfoUpdateListener: info updates by type and target id, three group
 * events by group id, failed share sends with error code, target and type, and a banned state as
 * text.
 */
package com.ixriza.im.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** told the server's notices (as OnReceiveInfoUpdateListener); ClientService runs in the app's process, so the binder is local */
public interface IOMTIMOnReceiveInfoUpdateListener extends IInterface {
    void onReceiveInfoUpdate(int type, String targetId) throws RemoteException;

    void onReceiveQuitGroup(String groupId) throws RemoteException;

    void onReceiveJoinGroup(String groupId) throws RemoteException;

    void onReceivePullGroupMember(String groupId) throws RemoteException;

    void onShareMessageSendFailure(int errorCode, String targetId, int type) throws RemoteException;

    void onBannedStatus(String state) throws RemoteException;

    /**
     * Stub attaches no descriptor, so queryLocalInterface on it finds nothing.
     */
    abstract class Stub extends Binder implements IOMTIMOnReceiveInfoUpdateListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
