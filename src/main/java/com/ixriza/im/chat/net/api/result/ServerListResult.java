/*
 * Wraps a server list that arrives as a single string field, read from JSON through parse.
 */
package com.ixriza.im.chat.net.api.result;

import com.google.gson.annotations.SerializedName;
import com.ixriza.sdk.core.util.GsonUtil;

public class ServerListResult {

    @SerializedName(value = "serverList")
    public String serverList;

    /**
     * Delegates straight to GsonUtil, so its result on blank or malformed input is whatever that
     * helper returns.
     */
    public static ServerListResult parse(String jsonStr) {
        ServerListResult result = GsonUtil.fromJsonStr(jsonStr, ServerListResult.class);
        return result;
    }

    public String getServerList() {
        return serverList;
    }

    public void setServerList(String serverList) {
        this.serverList = serverList;
    }
}
