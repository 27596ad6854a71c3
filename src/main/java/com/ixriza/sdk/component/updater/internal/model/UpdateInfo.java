/*
 * Gson model of the update check response. UpdateApiManager.checkUpdate parses each server's body
 * into it, and a parse that returns null counts as a failure for that server. The nested Data
 * holds the package location (url and burl), its size and md5, and isEmpty flags data that lacks a
 * required part. Both classes are plain accessor holders with toString used for logging.
 */
package com.ixriza.sdk.component.updater.internal.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class UpdateInfo {

    public String v;

    public Data data;

    public String miniV;

    public String tipsV;

    public String oMiniV;

    public String content;

    public String swtich;

    /**
     * Filled from the JSON key "client_ip".
     */
    @SerializedName("client_ip")
    public String clientIp;

    public String getV() {
        return v;
    }

    public Data getData() {
        return data;
    }

    public String getMiniV() {
        return miniV;
    }

    public String getTipsV() {
        return tipsV;
    }

    public String getoMiniV() {
        return oMiniV;
    }

    public String getContent() {
        return content;
    }

    public String getSwtich() {
        return swtich;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setV(String v) {
        this.v = v;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMiniV(String miniV) {
        this.miniV = miniV;
    }

    public void setTipsV(String tipsV) {
        this.tipsV = tipsV;
    }

    public void setoMiniV(String oMiniV) {
        this.oMiniV = oMiniV;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSwtich(String swtich) {
        this.swtich = swtich;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    @Override
    public String toString() {
        // The printed label is "Result", not the class name.
        return "Result{" +
                "v='" + v + '\'' +
                ", data=" + data +
                ", miniV='" + miniV + '\'' +
                ", tipsV='" + tipsV + '\'' +
                ", oMiniV='" + oMiniV + '\'' +
                ", content='" + content + '\'' +
                ", swtich='" + swtich + '\'' +
                ", clientIp='" + clientIp + '\'' +
                '}';
    }

    /**
     * Package details carried in the response's data field.
     */
    public static final class Data {
        public String url;

        /**
         * Filled from the JSON key "burl".
         */
        @SerializedName("burl")
        public String bUrl;

        public long size;

        public String md5;

        public String getUrl() {
            return url;
        }

        public String getbUrl() {
            return bUrl;
        }

        public long getSize() {
            return size;
        }

        public String getMd5() {
            return md5;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setbUrl(String bUrl) {
            this.bUrl = bUrl;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        /**
         * Returns true if url or md5 is null or empty, or if size is zero or negative. For
         * example, url "x", md5 "y" and size 0 give true. bUrl is not checked, so data holding
         * only bUrl also counts as empty.
         */
        public boolean isEmpty(){
            return TextUtils.isEmpty(url) || TextUtils.isEmpty(md5) || size <= 0;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "url='" + url + '\'' +
                    ", bUrl='" + bUrl + '\'' +
                    ", size=" + size +
                    ", md5='" + md5 + '\'' +
                    '}';
        }
    }
}
