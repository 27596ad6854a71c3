package com.ixriza.sdk.core.http;

/** result codes of the SDK's requests */
public class SdkHttpResponseCode {
    /** the answer came but could not be read here */
    public static final String LOCAL_ERROR_CODE = "LOCAL_ERROR";
}
