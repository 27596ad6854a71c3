package com.ixriza.im.chat;

/** one instance of T, made by create() on the first get() */
public abstract class Singleton<T> {
    private volatile T instance;

    public abstract T create();

    public T get() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = create();
                }
            }
        }
        return instance;
    }
}
