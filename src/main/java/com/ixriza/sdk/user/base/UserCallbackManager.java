package com.ixriza.sdk.user.base;

/** holds the game's account listener and tells it what the account screens and managers did */
public class UserCallbackManager {
    private static final UserCallbackManager INSTANCE = new UserCallbackManager();
    private OnUserCallbackListener onUserCallbackListener;

    public static UserCallbackManager getInstance() {
        return INSTANCE;
    }

    public OnUserCallbackListener getOnUserCallbackListener() {
        return onUserCallbackListener;
    }

    public void setOnUserCallbackListener(OnUserCallbackListener listener) {
        onUserCallbackListener = listener;
    }

    public void onUserBound(int resultCode) {
        if (onUserCallbackListener != null) {
            onUserCallbackListener.onUserBound(resultCode);
        }
    }
}
