/*
 * Gson model for translated messages, with one entry per message identified by mid.
 */
package com.ixriza.im.chat.net.api.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TranslationResult {

    @SerializedName("messageList")
    public List<TranslationContent> messageList;

    public static class TranslationContent {

        /**
         * Has no SerializedName, so it stays false unless the JSON has a key with this exact field
         * name.
         */
        public boolean isNeedShow = false;

        @SerializedName("lang")
        public String lang;

        @SerializedName("content")
        public String content;

        @SerializedName("mid")
        public long mid;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

}
