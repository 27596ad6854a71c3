/*
 * Holds the identifiers and settings handed to IM initialization: app id and key, server id, game
 * version, language, game uid and session id. Instances are filled through the nested Builder,
 * where each setter stores one value and returns the builder for chaining, and build() copies
 * every value into a fresh IMInitInfo. Any value that is never set stays null.
 */
package com.ixriza.im.entry;

public class IMInitInfo {
    public String mAppId;
    public String mAppKey;
    public String mServerId;
    public String mGameVersion;
    public String mLanguage;
    public String mGameUid;
    public String mSessionId;

    public IMInitInfo() {

    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getGameUid() {
        return mGameUid;
    }

    public String getGameVersion() {
        return mGameVersion;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getServerId() {
        return mServerId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    /**
     * The builder's public fields mirror IMInitInfo's. A builder can be reused, and each build()
     * returns a new object holding the values set so far.
     */
    public static class Builder {
        public String mAppId;
        public String mAppKey;
        public String mServerId;
        public String mGameVersion;
        public String mLanguage;
        public String mGameUid;
        public String mSessionId;

        /**
         * Copies all seven fields one by one. A field added to both classes must also be copied
         * here, or it stays null in built objects.
         */
        private IMInitInfo create() {
            IMInitInfo imInitInfo = new IMInitInfo();
            imInitInfo.mAppId = mAppId;
            imInitInfo.mAppKey = mAppKey;
            imInitInfo.mServerId = mServerId;
            imInitInfo.mGameVersion = mGameVersion;
            imInitInfo.mLanguage = mLanguage;
            imInitInfo.mGameUid = mGameUid;
            imInitInfo.mSessionId = mSessionId;
            return imInitInfo;
        }

        public IMInitInfo build() {
            return create();
        }

        public Builder setAppId(String mAppId) {
            this.mAppId = mAppId;
            return this;
        }

        public Builder setAppKey(String mAppKey) {
            this.mAppKey = mAppKey;
            return this;
        }

        public Builder setGameUid(String mGameUid) {
            this.mGameUid = mGameUid;
            return this;
        }

        public Builder setGameVersion(String mGameVersion) {
            this.mGameVersion = mGameVersion;
            return this;
        }

        public Builder setLanguage(String mLanguage) {
            this.mLanguage = mLanguage;
            return this;
        }

        public Builder setServerId(String mServerId) {
            this.mServerId = mServerId;
            return this;
        }

        public Builder setSessionId(String mSessionId) {
            this.mSessionId = mSessionId;
            return this;
        }

    }
}
