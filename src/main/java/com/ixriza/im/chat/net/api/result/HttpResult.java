/*
 * Gson model of the common response envelope: a return code, message and status, plus rspData, a
 * URL-encoded JSON string. isSuccess decides whether the payload may be used, and convert decodes
 * and parses it in one step.
 */
package com.ixriza.im.chat.net.api.result;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixriza.sdk.core.util.GsonUtil;

import java.net.URLDecoder;

public class HttpResult {

    @SerializedName("rtncode")
    public String rtnCode;
    @SerializedName("rtnmsg")
    public String rtnMsg;
    /**
     * isSuccess does not consult this field; it looks only at rtnCode.
     */
    @SerializedName("rtnstatus")
    public int rtnStatus;
    @SerializedName("rspdata")
    public String rspData;
    
    public String getRtnCode() {
        return rtnCode;
    }

    public void setRtnCode(String rtnCode) {
        this.rtnCode = rtnCode;
    }

    public String getRtnMsg() {
        return rtnMsg;
    }

    public void setRtnMsg(String rtnMsg) {
        this.rtnMsg = rtnMsg;
    }

    public int getRtnStatus() {
        return rtnStatus;
    }

    public void setRtnStatus(int rtnStatus) {
        this.rtnStatus = rtnStatus;
    }

    public String getRspData() {
        return rspData;
    }

    public void setRspData(String rspData) {
        this.rspData = rspData;
    }

    /**
     * Case-sensitive match on the literal SUCCESS; a null rtnCode counts as failure.
     */
    public boolean isSuccess() {
       return "SUCCESS".equals(rtnCode);
    }

    /**
     * data字段的实体类
     * @param clazz 对应实体类
     * @param <T> 我们约定成功返回的data为JSONObject
     * @return 返回convert过后的T
     */
     public <T> T convert(Class<T> clazz) {
        // Returns null without throwing when the result is not a success, when rspData is empty,
        // or when decoding or parsing fails.
        try {
            if (isSuccess() && !TextUtils.isEmpty(rspData)) {
               return GsonUtil.fromJsonStr(URLDecoder.decode(rspData, "UTF-8"), clazz);
            }else{
               return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        // Debug text of all four fields, with rspData shown still encoded.
        return "{" +
                "rtnCode='" + rtnCode + '\'' +
                ", rtnMsg='" + rtnMsg + '\'' +
                ", rtnStatus=" + rtnStatus + '\'' +
                ", rspData=" + rspData +
                '}';

    }
}
