package com.ixriza.sdk.component.http;

import io.reactivex.Observable;

/**
 * Makes the request's observable when the request runs, off the caller's thread
 */
public interface IAsyncObservableGenerator<T> {
    Observable<T> generateObservable();
}
