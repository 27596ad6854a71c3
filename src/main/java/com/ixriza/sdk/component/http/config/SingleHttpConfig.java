/*
 * Collects settings for one group of calls in plain fields and turns them into a fresh Retrofit
 * service in createApi. createApi builds a new OkHttpClient each time unless one was supplied
 * through okHttpClient. Timeouts of zero or less fall back to GlobalHttpConfig's default. An empty
 * base URL falls back to the global base URL, and an empty converter or call adapter list falls
 * back to the factories of a Retrofit built from the global config. Retry, headers, logging,
 * proxy, SSL and interceptors are put on the client only here, in a fixed order.
 */
package com.ixriza.sdk.component.http.config;

import android.text.TextUtils;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.http.interceptor.HeadersInterceptor;
import com.ixriza.sdk.component.http.util.SslUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

import okhttp3.Interceptor;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;

public class SingleHttpConfig {

    /**
     * Milliseconds; a value of zero or less, including the unset default, means 30000 ms.
     */
    public long connectTimeout;
    public long writeTimeout;
    public long readTimeout;
    public Proxy proxy;
    public SslUtil.SSLParams sslParams;
    public HostnameVerifier hostnameVerifier;

    /**
     * Zero, the default, installs no retry interceptor.
     */
    public int retryCount;
    public int retryDelay;

    /**
     * Always wrapped in a HeadersInterceptor by generateOkHttpClientBuilder, even when empty.
     */
    public Map<String, String> headers = new LinkedHashMap<>();
    public boolean logEnabled = false;

    public String baseUrl;

    public final List<Interceptor> interceptors = new ArrayList<>();
    public final List<Interceptor> networkInterceptors = new ArrayList<>();
    public final List<Converter.Factory> converterFactories = new ArrayList<>();
    public final List<CallAdapter.Factory> callAdapterFactories = new ArrayList<>();

    /**
     * When set, createApi uses it unchanged, and none of the timeout, header, retry, logging,
     * proxy, SSL or interceptor fields apply.
     */
    public OkHttpClient okHttpClient;

    /**
     * Returns a new object on each call, so settings never carry over between calls.
     */
    public static SingleHttpConfig getInstance() {
        return new SingleHttpConfig();
    }

    /**
     * 设置基础地址
     */
    public SingleHttpConfig baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * 连接超时时间，默认30秒
     *
     * @param connectTimeout 连接超时时间
     */
    public SingleHttpConfig connectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    /**
     * 写超时时间，默认30秒
     *
     * @param writeTimeout 写超时时间
     */
    public SingleHttpConfig writeTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }

    /**
     * 读超时时间，默认30秒
     *
     * @param readTimeout 读超时时间
     */
    public SingleHttpConfig readTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    /**
     * 自定义代理配置
     */
    public SingleHttpConfig proxy(Proxy proxy) {
        this.proxy = proxy;
        return this;
    }

    /**
     * 设置自定义的OkHttpClient,用于高级配置
     */
    public SingleHttpConfig okHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        return this;
    }

    /**
     * 设置SSL证书
     */
    public SingleHttpConfig sslSocketFactory() {
        sslParams = SslUtil.getSslSocketFactory();
        return this;
    }

    /**
     * 设置SSL证书
     */
    public SingleHttpConfig sslSocketFactory(InputStream... certificates) {
        sslParams = SslUtil.getSslSocketFactory(certificates);
        return this;
    }

    /**
     * 设置SSL证书
     */
    public SingleHttpConfig sslSocketFactory(InputStream bksFile, String password, InputStream... certificates) {
        sslParams = SslUtil.getSslSocketFactory(bksFile, password, certificates);
        return this;
    }

    /**
     * 设置主机名验证
     */
    public SingleHttpConfig hostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
        return this;
    }

    /**
     * 设置请求头
     */
    public SingleHttpConfig headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * 设置是否开启日志
     */
    public SingleHttpConfig logEnabled(boolean enabled) {
        this.logEnabled = enabled;
        return this;
    }

    /**
     * 设置重试次数
     *
     * @param retryCount 重试次数
     */
    public SingleHttpConfig retryCount(int retryCount) {
        // Zero is accepted and disables retrying; negative counts are rejected.
        if (retryCount < 0) {
            throw new IllegalArgumentException("retryCount要大于0");
        }
        this.retryCount = retryCount;
        return this;
    }

    /**
     * 设置重试的时间间隔
     *
     * @param retryDelay 重试的时间间隔
     */
    public SingleHttpConfig retryDelay(int retryDelay) {
        if (retryDelay < 0) {
            throw new IllegalArgumentException("retryDelay要大于0");
        }
        this.retryDelay = retryDelay;
        return this;
    }


    /**
     * 添加一个自定义Retrofit Converter
     */
    public SingleHttpConfig addConverterFactory(Converter.Factory converterFactory) {
        // Unlike GlobalHttpConfig, null is not filtered out here.
        converterFactories.add(converterFactory);
        return this;
    }

    /**
     * 添加一个自定义Retrofit CallAdapter
     */
    public SingleHttpConfig addCallAdapterFactory(CallAdapter.Factory callAdapterFactory) {
        callAdapterFactories.add(callAdapterFactory);
        return this;
    }

    /**
     * 添加一个拦截器
     *
     * @param interceptor 拦截器
     */
    public SingleHttpConfig addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        return this;
    }

    /**
     * 添加一个网络拦截器
     *
     * @param interceptor 网络拦截器
     */
    public SingleHttpConfig addNetworkInterceptor(Interceptor interceptor) {
        networkInterceptors.add(interceptor);
        return this;
    }

    /**
     * 通过SingleHttpConfig获取okhttp3.Builder
     */
    private OkHttpClient.Builder generateOkHttpClientBuilder() {
        // Application interceptors run in the order added below: headers, retry, logging, then
        // custom ones.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        //创建定制的okHttpClient
        okHttpClientBuilder.readTimeout(readTimeout <= 0 ? GlobalHttpConfig.DEFAULT_TIMEOUT : readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout <= 0 ? GlobalHttpConfig.DEFAULT_TIMEOUT : writeTimeout, TimeUnit.MILLISECONDS)
                .connectTimeout(connectTimeout <= 0 ? GlobalHttpConfig.DEFAULT_TIMEOUT : connectTimeout, TimeUnit.MILLISECONDS);

        //添加header拦截器
        okHttpClientBuilder.addInterceptor(new HeadersInterceptor(headers));

        //重试拦截器
        if (retryCount > 0) {
            // Allows up to retryCount + 1 attempts, and only an IOException causes another one;
            // HTTP error responses are returned as they are. With retryCount 3 and retryDelay 1000
            // there are at most 4 attempts and up to 3000 ms of sleep, blocking the calling
            // thread.
            final int maxRetry = retryCount;
            final int delay = retryDelay;
            okHttpClientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request request = chain.request();
                    IOException lastException = null;
                    for (int i = 0; i <= maxRetry; i++) {
                        if (i > 0 && delay > 0) {
                            try {
                                Thread.sleep(delay);
                            } catch (InterruptedException e) {
                                // Restores the interrupt flag and reports the interrupt as an
                                // IOException, the only checked exception intercept may throw.
                                Thread.currentThread().interrupt();
                                throw new InterruptedIOException();
                            }
                        }
                        try {
                            // Each proceed passes the request through the interceptors added after
                            // this one, so every attempt is logged and seen by custom interceptors
                            // again.
                            return chain.proceed(request);
                        } catch (IOException e) {
                            lastException = e;
                        }
                    }
                    // Never null here: maxRetry is at least 1, and each pass through the loop
                    // either returns or assigns lastException.
                    throw lastException;
                }
            });
        }

        //添加日志拦截器
        if (logEnabled) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    // log output is discarded
                    String tag = IxriZaHttp.TAG;
                }
            });
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpClientBuilder.addInterceptor(loggingInterceptor);
        }

        //代理
        if (proxy != null) {
            okHttpClientBuilder.proxy(proxy);
        }

        //SSL证书
        if (sslParams != null) {
            okHttpClientBuilder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        }

        //主机名验证
        if (hostnameVerifier != null) {
            okHttpClientBuilder.hostnameVerifier(hostnameVerifier);
        }

        //自定义的拦截器
        for (Interceptor interceptor : interceptors) {
            okHttpClientBuilder.addInterceptor(interceptor);
        }
        //网络拦截器
        for (Interceptor interceptor : networkInterceptors) {
            okHttpClientBuilder.addNetworkInterceptor(interceptor);
        }

        return okHttpClientBuilder;
    }

    /**
     * 通过SingleHttpConfig获取Retrofit.Builder
     */
    private Retrofit.Builder generateRetrofitBuilder() {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();


        // A null or empty local value falls back to the global base URL. If neither is set,
        // Retrofit rejects the null.
        retrofitBuilder.baseUrl(TextUtils.isEmpty(baseUrl) ? GlobalHttpConfig.getInstance().getBaseUrl() : baseUrl);


        Retrofit globalRetrofit = null;
        // The fallback builds a Retrofit from GlobalHttpConfig, which needs a base URL on the
        // global builder and builds the global client if it is not built yet.
        if (converterFactories.isEmpty()) {
            globalRetrofit = GlobalHttpConfig.getInstance().getRetrofit();
            List<Converter.Factory> factories = globalRetrofit.converterFactories();
            for (Converter.Factory factory : factories) {
                retrofitBuilder.addConverterFactory(factory);
            }
        } else {
            for (Converter.Factory factory : converterFactories) {
                retrofitBuilder.addConverterFactory(factory);
            }
        }

        if (callAdapterFactories.isEmpty()) {
            // Reuses the global Retrofit built for converters, if any, instead of building a
            // second one.
            globalRetrofit = globalRetrofit == null ? GlobalHttpConfig.getInstance().getRetrofit() : globalRetrofit;
            List<CallAdapter.Factory> adapterFactories = globalRetrofit.callAdapterFactories();
            for (CallAdapter.Factory factory : adapterFactories) {
                retrofitBuilder.addCallAdapterFactory(factory);
            }
        } else {
            for (CallAdapter.Factory factory : callAdapterFactories) {
                retrofitBuilder.addCallAdapterFactory(factory);
            }
        }

        return retrofitBuilder;
    }

    /**
     * 创建Api
     */
    public <T> T createApi(Class<T> service) {
        // The Retrofit builder is assembled first, so the global fallbacks run even when a custom
        // client is set.
        Retrofit.Builder builder = generateRetrofitBuilder();
        OkHttpClient okHttpClient = this.okHttpClient;
        if (okHttpClient == null) {
            okHttpClient = generateOkHttpClientBuilder().build();
        }
        builder.client(okHttpClient);
        // Nothing is cached, so each call returns a new service proxy over a possibly new client.
        return builder.build().create(service);
    }

}
