/*
 * Keeps one shared set of HTTP settings in a lazily created singleton and builds Retrofit clients
 * and service proxies from it. Setters write straight into a shared OkHttpClient.Builder and
 * Retrofit.Builder. The first getRetrofit call builds the OkHttpClient and keeps it, so client
 * settings must be made before the first getRetrofit or getApiService call to have any effect.
 * Service proxies are cached in a static map keyed by interface name. The execute methods apply
 * the RxUtil.io_main transformer, and two of them bind the subscription to an Activity's
 * lifecycle.
 */
package com.ixriza.sdk.component.http.config;

import android.annotation.SuppressLint;
import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;

import com.google.gson.GsonBuilder;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.http.interceptor.HeadersInterceptor;
import com.ixriza.sdk.component.http.interceptor.UserAgentInterceptor;
import com.ixriza.sdk.component.http.util.RxUtil;
import com.ixriza.sdk.component.http.util.SslUtil;
import com.ixriza.sdk.component.http.util.Util;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;

import java.io.InputStream;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.Interceptor;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;

public class GlobalHttpConfig {

    /**
     * Used in milliseconds, so 30000 is 30 seconds. It is the constructor's default for all three
     * timeouts and SingleHttpConfig's fallback when a timeout is zero or negative.
     */
    public static final int DEFAULT_TIMEOUT = 30000;

    public static final int DEFAULT_RETRY_COUNT = 3;

    public static final long DEFAULT_RETRY_DELAY = 1000L;

    /**
     * Stored after the setters reject negative values and read back through the getters; nothing
     * in this class puts them on the OkHttp builder.
     */
    public int retryCount = DEFAULT_RETRY_COUNT;
    public long retryDelay = DEFAULT_RETRY_DELAY;

    public String baseUrl;
    /**
     * Starts empty with no header interceptor installed; setHeaders replaces the map and its
     * interceptor together.
     */
    public Map<String, String> headers = new LinkedHashMap<>();

    /**
     * These lists record, in order, what the add methods also put on the builders; the builders
     * themselves hold the settings that take effect.
     */
    public final List<Interceptor> interceptors = new ArrayList<>();
    public final List<Interceptor> networkInterceptors = new ArrayList<>();
    public final List<Converter.Factory> converterFactories = new ArrayList<>();
    public final List<CallAdapter.Factory> callAdapterFactories = new ArrayList<>();

    /**
     * Holds every client-side setting until okHttpClient is built from it.
     */
    public OkHttpClient.Builder okHttpClientBuilder;
    /**
     * Built once, on the first getRetrofit call; later builder changes do not reach this cached
     * client.
     */
    public OkHttpClient okHttpClient;

    public Retrofit.Builder retrofitBuilder;

    /**
     * volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed object.
     */
    public static volatile GlobalHttpConfig mInstance;

    private HeadersInterceptor headersInterceptor;

    /**
     * Double-checked locking: the unlocked check keeps the common path lock-free, and the second
     * check inside the lock stops two racing threads from each assigning a new config.
     */
    public static GlobalHttpConfig getInstance() {
        if (mInstance == null) {
            synchronized (GlobalHttpConfig.class) {
                if (mInstance == null) {
                    mInstance = new GlobalHttpConfig();
                }
            }
        }
        return mInstance;
    }

    public GlobalHttpConfig() {
        // Applies the defaults of 30000 ms for connect, read and write.
        okHttpClientBuilder = new OkHttpClient.Builder();

        okHttpClientBuilder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);

        // Added before anything else, so it runs ahead of every interceptor added later, including
        // the header interceptor.
        okHttpClientBuilder.addInterceptor(new UserAgentInterceptor());

        // No base URL is set here; Retrofit's build fails until one is given through setBaseUrl or
        // getRetrofit(String).
        retrofitBuilder = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()));
    }

    /**
     * 基础地址
     *
     * @param baseUrl 基础地址
     */
    public GlobalHttpConfig setBaseUrl(String baseUrl) {
        // Stored so that getRetrofit(String) can put it back on the shared builder after building
        // with a different URL.
        this.baseUrl = Util.checkNotNull(baseUrl, "baseUrl == null");
        retrofitBuilder.baseUrl(this.baseUrl);
        return this;
    }

    /**
     * 连接超时时间，默认30秒
     *
     * @param connectTimeout 连接超时时间
     */
    public GlobalHttpConfig setConnectTimeout(long connectTimeout) {
        // Milliseconds; this only affects the client if called before okHttpClient is first built.
        okHttpClientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        return this;
    }

    /**
     * 写超时时间，默认30秒
     *
     * @param writeTimeout 写超时时间
     */
    public GlobalHttpConfig setWriteTimeout(long writeTimeout) {
        okHttpClientBuilder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        return this;
    }

    /**
     * 读超时时间，默认30秒
     *
     * @param readTimeout 读超时时间
     */
    public GlobalHttpConfig setReadTimeout(long readTimeout) {
        okHttpClientBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        return this;
    }

    /**
     * 自定义代理配置
     */
    public GlobalHttpConfig setOkHttpProxy(Proxy proxy) {
        okHttpClientBuilder.proxy(Util.checkNotNull(proxy, "proxy == null"));
        return this;
    }

    /**
     * 设置SSL证书
     */
    public GlobalHttpConfig setSslCertificates() {
        // OkHttp takes the socket factory and trust manager as a pair, so both come from the same
        // SSLParams.
        SslUtil.SSLParams sslParams = SslUtil.getSslSocketFactory();
        okHttpClientBuilder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        return this;
    }

    /**
     * 设置SSL证书
     */
    public GlobalHttpConfig setSslCertificates(InputStream... certificates) {
        SslUtil.SSLParams sslParams = SslUtil.getSslSocketFactory(certificates);
        okHttpClientBuilder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        return this;
    }

    /**
     * 设置SSL证书
     */
    public GlobalHttpConfig setSslCertificates(InputStream bksFile, String password, InputStream... certificates) {
        SslUtil.SSLParams sslParams = SslUtil.getSslSocketFactory(bksFile, password, certificates);
        okHttpClientBuilder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        return this;
    }

    /**
     * 设置主机名验证
     */
    public GlobalHttpConfig setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        okHttpClientBuilder.hostnameVerifier(hostnameVerifier);
        return this;
    }

    /**
     * 设置请求头
     */
    public GlobalHttpConfig setHeaders(Map<String, String> headers) {
        // A null or empty map is ignored and the current headers stay. A non-empty map replaces
        // the field and the HeadersInterceptor added by the previous call with one built from it.
        if (headers != null && !headers.isEmpty()) {
            this.headers = headers;
            // Removes the previous header interceptor by identity so that repeated calls do not
            // stack them; on the first call the field is null and nothing is removed.
            okHttpClientBuilder.interceptors().remove(headersInterceptor);
            headersInterceptor = new HeadersInterceptor(headers);
            okHttpClientBuilder.addInterceptor(headersInterceptor);
        }
        return this;
    }

    /**
     * 设置是否开启日志
     */
    public GlobalHttpConfig setLogEnabled(boolean enabled) {
        // Each call with true adds one more logging interceptor at BODY level, and false removes
        // none already added; going through addInterceptor also records it in interceptors.
        if (enabled) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    // log output is discarded
                    String tag = IxriZaHttp.TAG;
                }
            });
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            addInterceptor(loggingInterceptor);
        }
        return this;
    }

    /**
     * 设置重试次数
     *
     * @param retryCount 重试次数
     */
    public GlobalHttpConfig setRetryCount(int retryCount) {
        // Zero is accepted; only negative counts are rejected.
        if (retryCount < 0) {
            throw new IllegalArgumentException("retryCount 必须大于0");
        }
        this.retryCount = retryCount;
        return this;
    }

    /**
     * 设置重试的时间间隔
     *
     * @param retryDelay 重试的时间间隔
     */
    public GlobalHttpConfig setRetryDelay(long retryDelay) {
        // Zero is accepted; only negative delays are rejected.
        if (retryDelay < 0) {
            throw new IllegalArgumentException("retryDelay 必须大于0");
        }
        this.retryDelay = retryDelay;
        return this;
    }

    /**
     * 添加一个自定义Retrofit Converter
     */
    public GlobalHttpConfig addConverterFactory(Converter.Factory converterFactory) {
        // Null is ignored. Retrofit asks converter factories in the order added, so this one comes
        // after the Gson factory set in the constructor.
        if (converterFactory == null) {
            return this;
        }
        converterFactories.add(converterFactory);
        retrofitBuilder.addConverterFactory(Util.checkNotNull(converterFactory, "factory == null"));
        return this;
    }

    /**
     * 添加一个自定义的Retrofit CallAdapter
     */
    public GlobalHttpConfig addCallAdapterFactory(CallAdapter.Factory callAdapterFactory) {
        // Null is ignored; the factory is appended after the RxJava2 adapter set in the
        // constructor.
        if (callAdapterFactory == null) {
            return this;
        }
        callAdapterFactories.add(callAdapterFactory);
        retrofitBuilder.addCallAdapterFactory(Util.checkNotNull(callAdapterFactory, "factory == null"));
        return this;
    }

    /**
     * 添加一个拦截器
     *
     * @param interceptor 拦截器
     */
    public GlobalHttpConfig addInterceptor(Interceptor interceptor) {
        // Null is ignored. Application interceptors run in insertion order, after
        // UserAgentInterceptor and any header interceptor added earlier.
        if (interceptor == null) {
            return this;
        }
        interceptors.add(interceptor);
        okHttpClientBuilder.addInterceptor(Util.checkNotNull(interceptor, "interceptor == null"));
        return this;
    }

    /**
     * 添加一个网络拦截器
     *
     * @param interceptor 网络拦截器
     */
    public GlobalHttpConfig addNetworkInterceptor(Interceptor interceptor) {
        if (interceptor == null) {
            return this;
        }
        // Network interceptors run after the connection is chosen, so they run again on each
        // redirect or retry.
        networkInterceptors.add(interceptor);
        okHttpClientBuilder.addNetworkInterceptor(Util.checkNotNull(interceptor, "interceptor == null"));
        return this;
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getRetryDelay() {
        return retryDelay;
    }

    public Retrofit.Builder getRetrofitBuilder() {
        return retrofitBuilder;
    }

    /**
     * 获取OkHttpClient.Builder,用于高级配置
     */
    public OkHttpClient.Builder getOkHttpClientBuilder() {
        return okHttpClientBuilder;
    }

    /**
     * Static, so the cache is shared by every GlobalHttpConfig instance. Keys are an interface's
     * binary name, or that name plus "@" plus a base URL.
     */
    public static final ConcurrentHashMap<String, Object> createdServices = new ConcurrentHashMap<>();

    /**
     * Builds a new Retrofit on each call from the shared builder and the cached client.
     */
    public Retrofit getRetrofit() {
        if (okHttpClient == null) {
            okHttpClient = okHttpClientBuilder.build();
        }
        // retrofitBuilder is the shared one, so settings left on it by earlier calls, including a
        // base URL from getRetrofit(String) when no global one is set, are in effect here too.
        return retrofitBuilder.client(okHttpClient).build();
    }

    /**
     * Builds the client first if needed, so a call to this method also fixes the client settings
     * for later getRetrofit calls.
     */
    public Retrofit getRetrofit(String baseUrl) {
        if (okHttpClient == null) {
            okHttpClient = okHttpClientBuilder.build();
        }
        // Passes baseUrl to the shared builder, the same call setBaseUrl makes. The global base
        // URL, when set, is put back afterwards so later getRetrofit() calls keep using it.
        Retrofit retrofit = retrofitBuilder
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .build();
        // With no global base URL there is nothing to restore, and this baseUrl stays on the
        // shared builder.
        if (this.baseUrl != null) {
            retrofitBuilder.baseUrl(this.baseUrl);
        }
        return retrofit;
    }

    /**
     * 获取Api服务,多次调用也只会创建一次.
     *
     * @param service Retrofit接口
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getApiService(final Class<T> service) {
        // Cached on the first request and never evicted, so a proxy created before setBaseUrl
        // keeps the old base URL.
        String canonicalName = service.getName();
        Object instance = createdServices.get(canonicalName);
        if (instance == null) {
            Retrofit retrofit = getRetrofit();
            instance = retrofit.create(service);
            // synchronized on this object, so calls through the singleton create each service
            // once; putIfAbsent still keeps the first entry if another instance races on the
            // static map.
            createdServices.putIfAbsent(canonicalName
                    , instance);
        }
        return (T) instance;
    }

    public synchronized <T> T getApiService(String baseUrl, final Class<T> service) {
        // An interface requested with two base URLs is cached twice, and both entries are separate
        // from the one getApiService(Class) keys by the bare name.
        String canonicalName = service.getName() + "@" + baseUrl;
        Object instance = createdServices.get(canonicalName);
        if (instance == null) {
            Retrofit retrofit = getRetrofit(baseUrl);
            instance = retrofit.create(service);
            createdServices.putIfAbsent(canonicalName, instance);
        }
        return (T) instance;
    }

    /**
     * 订阅
     *
     * @param observable 被观察者
     */
    public <T> Observable<T> execute(Observable<T> observable) {
        // Only composes and returns the observable; nothing subscribes, so no request starts until
        // the caller subscribes.
        return observable.compose(RxUtil.io_main());
    }

    /**
     * 订阅
     *
     * @param observable 被观察者
     * @param observer   观察者
     */
    public <T> Disposable execute(Observable<T> observable, DisposableObserver observer) {
        // subscribeWith returns the observer that was passed in, which the caller can dispose to
        // cancel.
        return observable.compose(RxUtil.io_main())
                .subscribeWith(observer);
    }

    /**
     * 订阅
     *
     * @param observableGenerator 被观察者生成器
     * @param observer            观察者
     */
    @SuppressLint("CheckResult")
    public <T> void execute(final IAsyncObservableGenerator<T> observableGenerator, final DisposableObserver observer) {
        // A null activity skips lifecycle binding, so the request runs until it completes or the
        // observer is disposed.
        execute(null, observableGenerator, observer);
    }

    /**
     * 订阅.根据Activity生命周期,自动取消请求。
     *
     * @param activity            activity
     * @param observableGenerator 被观察者生成器
     * @param observer            观察者
     */
    @SuppressLint("CheckResult")
    public <T> void execute(final Activity activity, final IAsyncObservableGenerator<T> observableGenerator, final DisposableObserver observer) {
        // A null generator returns without calling the observer.
        if (observableGenerator == null) {
            return;
        }
        // Calling the generator inside Observable.create turns a thrown exception or a null result
        // into onError instead of letting it escape this method.
        Observable.create(new ObservableOnSubscribe<Observable<T>>() {
                    @Override
                    public void subscribe(ObservableEmitter<Observable<T>> e) {
                        try {
                            Observable<T> observable = observableGenerator.generateObservable();
                            if (observable == null) {
                                e.onError(new Exception("observable is null!"));
                            } else {
                                e.onNext(observable);
                            }
                        } catch (Throwable throwable) {
                            e.onError(throwable);
                        }
                    }
                }).compose(RxUtil.io_main())
                .subscribe(new Consumer<Observable<T>>() {
                    @Override
                    public void accept(Observable<T> observable) {
                        // instanceof is already false for null. With a LifecycleOwner, AutoDispose
                        // disposes the subscription at the lifecycle event that ends the current
                        // state, so the observer gets no callbacks after that.
                        if (activity instanceof LifecycleOwner && activity != null) {
                            observable.compose(RxUtil.io_main())
                                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) activity)))
                                    .subscribe(observer);
                        } else {
                            observable.compose(RxUtil.io_main())
                                    .subscribe(observer);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Generator failures are printed and passed to the observer.
                        throwable.printStackTrace();
                        // Errors from the inner observable reach the observer through
                        // subscribe(observer); only errors from creating it arrive here.
                        observer.onError(throwable);
                    }
                });
    }

}
