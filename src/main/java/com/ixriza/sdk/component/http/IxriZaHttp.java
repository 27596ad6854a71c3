package com.ixriza.sdk.component.http;

import android.app.Activity;

import com.ixriza.sdk.component.http.config.GlobalHttpConfig;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

/**
 * The SDK's HTTP entry: API services and requests on the process-wide configuration
 * ({@link GlobalHttpConfig}); requests run on the io scheduler and answer on the main thread.
 */
public class IxriZaHttp {
    public static final String TAG = "IxriZaHttp";

    public static <T> T getApiService(String baseUrl, Class<T> service) {
        return GlobalHttpConfig.getInstance().getApiService(baseUrl, service);
    }

    public static <T> Disposable execute(Observable<T> observable, DisposableObserver observer) {
        return GlobalHttpConfig.getInstance().execute(observable, observer);
    }

    public static <T> void execute(IAsyncObservableGenerator<T> observableGenerator, DisposableObserver observer) {
        GlobalHttpConfig.getInstance().execute(observableGenerator, observer);
    }

    /**
     * The request is disposed of when the activity is destroyed
     */
    public static <T> void execute(Activity activity, IAsyncObservableGenerator<T> observableGenerator, DisposableObserver observer) {
        GlobalHttpConfig.getInstance().execute(activity, observableGenerator, observer);
    }
}
