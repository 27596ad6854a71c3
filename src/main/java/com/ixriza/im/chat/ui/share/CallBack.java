/*
 * Lets an IShareMessageCallBack binder travel inside a Parcel. writeToParcel writes the binder,
 * and the private Parcel constructor turns it back into the interface with Stub.asInterface. In a
 * receiving process this gives a proxy. gdUid forwards a uid to the callback's gameUid.
 */
package com.ixriza.im.chat.ui.share;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.ixriza.chat.IShareMessageCallBack;

public class CallBack implements Parcelable {

    public IShareMessageCallBack iCallBack;
    public CallBack(IShareMessageCallBack callBack){
        iCallBack = callBack;
    }

    public void gdUid(String uid){
        if (iCallBack != null){
            try {
                // A RemoteException, for example when the process holding the callback has died,
                // is printed and dropped.
                iCallBack.gameUid(uid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // iCallBack must be non-null here because it is dereferenced without a check.
        parcel.writeStrongBinder(iCallBack.asBinder());
    }

    public static final Creator<CallBack> CREATOR = new Creator<CallBack>() {
        @Override
        public CallBack createFromParcel(Parcel source) {
            return new CallBack(source);
        }

        @Override
        public CallBack[] newArray(int i) {
            return new CallBack[i];
        }
    };

    private CallBack(Parcel parcel) {
        // asInterface returns the local object when the binder lives in the same process, or a
        // proxy otherwise.
        iCallBack = IShareMessageCallBack.Stub.asInterface(parcel.readStrongBinder());
    }
}
