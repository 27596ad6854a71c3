/*
 * Keeps one process-wide forbid status and tells registered listeners whenever it is set.
 * updateForbid asks GetForbidApi for the status. On success it applies the value through
 * UIUtils.postTaskSafely, and setForbid then calls updateForbidUI on each listener.
 * getOnlyOnceForbid sends that request only once until resetForbid clears the guard. Failed
 * requests leave the status as it was.
 */
package com.ixriza.im.chat.ui.forbid;

import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.api.GetForbidApi;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ForbidInstance {

    /**
     * The holder class is initialised only on the first getInstance call, so the single instance
     * is created lazily and exactly once.
     */
    public static final class SingletonHolder{
        public static final ForbidInstance INSTANCE = new ForbidInstance();
    }

    public static ForbidInstance getInstance(){
        return ForbidInstance.SingletonHolder.INSTANCE;
    }

    private ForbidInstance(){

    }

    public List<IForbidListener> mForbidListeners = new ArrayList<>();

    private void notif(){
        for (IForbidListener forbidListener: mForbidListeners){
            forbidListener.updateForbidUI();
        }
    }

    /**
     * A listener that is already registered is not added again, so it is notified once per change.
     */
    public void addForbidListener(IForbidListener forbidListener){
        if (!mForbidListeners.contains(forbidListener)){
            mForbidListeners.add(forbidListener);
        }
    }

    public void removeForbidListener(IForbidListener forbidListener){
        if (mForbidListeners.contains(forbidListener)){
            mForbidListeners.remove(forbidListener);
        }
    }

    public int status;

    /**
     * Listeners are notified on every call, even when the value is unchanged.
     */
    public void setForbid(int status){
        this.status = status;
        notif();
    }

    public boolean isOnlyOnceForbid = false;

    public void getOnlyOnceForbid(){
        // The guard is set as soon as the request is sent, not when it succeeds, so a failed
        // request is not retried until resetForbid.
        if (!isOnlyOnceForbid){
            ForbidInstance.getInstance().updateForbid();
            isOnlyOnceForbid = true;
        }
    }

    public void resetForbid(){
        isOnlyOnceForbid = false;
    }

    /**
     * Any nonzero value counts as forbidden: 0 gives false, while 1 or -1 give true.
     */
    public boolean isForbid(){
        return status != 0;
    }

    public void updateForbid(){
        GetForbidApi.getForbid(ChatManager.getgContext(), new Callback<Integer>() {
            @Override
            public void onSuccess(Integer s) {
                UIUtils.postTaskSafely(()->{
                    ForbidInstance.this.setForbid(s);
                });
            }

            // Both failure callbacks do nothing, so status keeps its previous value and no
            // listener is notified.
            @Override
            public void onFailure(String code, String desc) {

            }

            @Override
            public void onServerFailure(String code, String desc) {

            }
        });


    }

    public interface IForbidListener{
        void updateForbidUI();
    }
}
