/*
 * Subclasses need only supply onSuccess, because both failure methods drop their code and message
 * without acting on them.
 */
package com.ixriza.im.chat.net;

/** a Callback that ignores failures */
public abstract class BaseCallback<T> implements Callback<T> {
    @Override
    public void onFailure(String code, String msg) {
    }

    @Override
    public void onServerFailure(String code, String msg) {
    }
}
