package com.ixriza.sdk.component.http.observer;

import io.reactivex.observers.DisposableObserver;

/**
 * An observer of one request: doOnStart when it is subscribed, then doOnNext for the answer and
 * doOnComplete, or doOnError
 */
public abstract class BaseObserver<T> extends DisposableObserver<T> {

    @Override
    protected void onStart() {
        doOnStart();
    }

    @Override
    public void onNext(T t) {
        doOnNext(t);
    }

    @Override
    public void onError(Throwable e) {
        doOnError(e);
    }

    @Override
    public void onComplete() {
        doOnComplete();
    }

    public abstract void doOnStart();

    public abstract void doOnNext(T t);

    public abstract void doOnError(Throwable throwable);

    public abstract void doOnComplete();
}
