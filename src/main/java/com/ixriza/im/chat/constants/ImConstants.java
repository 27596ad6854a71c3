/*
 * Constant names for the IM preferences file and its last-conversation key, plus the
 * authentication-failure error code.
 */
package com.ixriza.im.chat.constants;

public class ImConstants {
    public static final String SP_CONFIG_NAME = "ImConfigs";
    public static final String SP_KEY_CONFIG_LAST_CONVERSATION = "last_conversation";

    public class ErrorCode{
        /**
         * 鉴权失败
         * */
        public static final int AUTH_FAIL = 1001;
    }
}
