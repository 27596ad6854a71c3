/*
 * Keeps a process-wide list of user-switch listeners and broadcasts a timestamp to them. The
 * single instance comes from the Singleton's create() through get(), and listeners are called in
 * the order they were added.
 */
package com.ixriza.im.entry;

import com.ixriza.im.chat.Singleton;

import java.util.ArrayList;
import java.util.List;

public class OnUserSwitchIMListenerManager {
    public static final Singleton<OnUserSwitchIMListenerManager> IOnUserSwtichIMListenerManagerSingleton = new Singleton<OnUserSwitchIMListenerManager>() {
        @Override
        public OnUserSwitchIMListenerManager create() {
            return new OnUserSwitchIMListenerManager();
        }
    };
    /**
     * Duplicates are allowed, and each copy is notified, while remove drops only the first match.
     * Adding or removing from inside onIMUserSwitch during notification can make the ArrayList
     * iterator throw ConcurrentModificationException.
     */
    public List<OneMTIMSDK.IIMUserSwitchListener> mIIMUserSwitchListeners = new ArrayList<>();
    private OnUserSwitchIMListenerManager() {
    }

    public static OnUserSwitchIMListenerManager getOnUserSwtichIMListenerInstance() {
        return IOnUserSwtichIMListenerManagerSingleton.get();
    }

    public void addOnUserSwitchIMListener(OneMTIMSDK.IIMUserSwitchListener iimUserSwitchListener) {
        mIIMUserSwitchListeners.add(iimUserSwitchListener);
    }

    public void notifyOnUserSwitchListener(long timeStamp) {
        for (OneMTIMSDK.IIMUserSwitchListener iimUserSwitchListener : mIIMUserSwitchListeners) {
            iimUserSwitchListener.onIMUserSwitch(timeStamp);
        }
    }

    public void removeOnUserSwitchIMListener(OneMTIMSDK.IIMUserSwitchListener iimUserSwitchListener) {
        mIIMUserSwitchListeners.remove(iimUserSwitchListener);
    }

}
