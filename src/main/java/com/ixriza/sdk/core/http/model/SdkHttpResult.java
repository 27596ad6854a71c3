package com.ixriza.sdk.core.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of the SDK's servers: a code ("SUCCESS" when it went well), a message, and the data
 * as URL-encoded JSON text
 */
public class SdkHttpResult {
    public static final String CODE_SUCCESS = "SUCCESS";

    @SerializedName("rtncode")
    public String rtnCode;
    @SerializedName("rtnmsg")
    public String rtnMsg;
    @SerializedName("rtnstatus")
    public int rtnStatus;
    @SerializedName("rspdata")
    public String rspData;

    public boolean isSuccess() {
        return CODE_SUCCESS.equals(rtnCode);
    }

    @Override
    public String toString() {
        return "{rtnCode='" + rtnCode + "', rtnMsg='" + rtnMsg + "', rtnStatus=" + rtnStatus + ", rspData=" + rspData + '}';
    }
}
