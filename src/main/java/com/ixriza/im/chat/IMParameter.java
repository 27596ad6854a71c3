/*
 * Holds process-wide IM settings in one lazily created instance that other IM code reads through
 * getInstance, such as the user switch that IMIntentUtil checks before opening a screen. Setters
 * for the app id, game uid and language also record whether the value changed from a non-empty
 * earlier one. Setting the app id clears the cached message extra, so getSendMessageExtr rebuilds
 * it. At construction the SDK version is read from the first BuildConfig class found.
 */
package com.ixriza.im.chat;

import android.text.TextUtils;

import com.ixriza.im.entry.IMLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

public class IMParameter {

    public static boolean IS_CUR_FRAGMENT_NEED_CONVERT;

    public boolean showExpandSwitch = true;
    public String mGameUid;
    public String mSessionId;
    /**
     * -1 until set; IMIntentUtil refuses to open screens when it is 0 or 1 and allows any other
     * value.
     */
    public long userSwitch = -1;
    public int titlebarHeight = 0;
    public String mClientId;
    public String mLanguage;
    public String mGameVersion;
    public String mAppId;
    public String mAppKey;
    public boolean isDesignWidth = true;
    public int designDpSize = -1;
    public boolean isNeedChangeAdapt = false;
    public int blurRadius;
    public int alpha;
    public boolean isSupportPreviewPri = false;
    public boolean isNeedCurConversationUnread = true;
    public double bottomHeight;
    public String mServerId;
    public String serverid;
    public String sendMessageExtr;
    public boolean isSwitchConversationBg = false;
    public boolean isSwitchAppId;
    public boolean isSwitchGameUid;
    public boolean isSwitchLanguage;

    /**
     * The holder's field is created by class initialization on the first getInstance call, so the
     * constructor runs once.
     */
    public static final class SingletonHolder {
        public final static IMParameter INSTANCE = new IMParameter();
    }

    public static IMParameter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static String IM_VERSION;

    /**
     * The three BuildConfig classes are tried in order and the first found supplies VERSION_NAME;
     * if none exists the hard-coded value stays.
     */
    private IMParameter() {
        IM_VERSION = "2.7.104";
        Class clazz = null;
        try {
            clazz = Class.forName("com.ixriza.sdk.im.entry.BuildConfig");
        } catch (ClassNotFoundException ignore) {
        }
        if (clazz == null) {
            try {
                clazz = Class.forName("com.ixriza.sdk.im.entry.unity.BuildConfig");
            } catch (ClassNotFoundException ignore) {
            }
        }
        if (clazz == null) {
            try {
                clazz = Class.forName("com.ixriza.sdk.im.entry.unity.ui.BuildConfig");
            } catch (ClassNotFoundException ignore) {
            }
        }
        if (clazz != null) {
            try {
                Field field = clazz.getField("VERSION_NAME");
                IM_VERSION = (String) field.get(clazz);
                if (IM_VERSION != null) {
                    int index = IM_VERSION.lastIndexOf(".");
                    // Drops the last dotted part, e.g. "3.1.5" becomes "3.1". A name with no dot
                    // makes lastIndexOf return -1 and substring throw; the catch then leaves the
                    // untrimmed name in IM_VERSION.
                    IM_VERSION = IM_VERSION.substring(0, index);
                }
                IMLogUtil.xlogD("version:" + IM_VERSION);
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * isSwitchGameUid becomes true only when a non-empty uid is replaced by a different one: first
     * "a" gives false, then "b" gives true, then "b" again gives false.
     */
    public void setGameUid(String uid) {
        if (!TextUtils.isEmpty(mGameUid) && !TextUtils.equals(mGameUid, uid)) {
            this.isSwitchGameUid = true;
        } else {
            this.isSwitchGameUid = false;
        }
        this.mGameUid = uid;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionid) {
        this.mSessionId = sessionid;
    }

    public boolean isShowExpandSwitch() {
        return showExpandSwitch;
    }

    public void setShowExpandSwitch(boolean showExpandSwitch) {
        this.showExpandSwitch = showExpandSwitch;
    }

    public long getUserSwitch() {
        return userSwitch;
    }

    public void setUserSwitch(long userSwitch) {
        this.userSwitch = userSwitch;
    }

    public int getTitlebarHeight() {
        return titlebarHeight;
    }

    public void setTitlebarHeight(int titlebarHeight) {
        this.titlebarHeight = titlebarHeight;
    }

    /**
     * Same change detection as setGameUid, kept in isSwitchLanguage.
     */
    public void setLanguage(String language) {
        if (!TextUtils.isEmpty(mLanguage) && !TextUtils.equals(mLanguage, language)) {
            this.isSwitchLanguage = true;
        } else {
            this.isSwitchLanguage = false;
        }
        this.mLanguage = language;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setGameVersion(String version) {
        this.mGameVersion = version;
    }

    public String getGameVersion() {
        return mGameVersion;
    }

    public void setDesignWidth(boolean designWidth) {
        isDesignWidth = designWidth;
    }

    public boolean isDesignWidth() {
        return isDesignWidth;
    }

    public void setDesignDpSize(int designDpSize) {
        this.designDpSize = designDpSize;
    }

    public int getDesignDpSize() {
        return designDpSize;
    }

    public void setNeedChangeAdapt(boolean needChangeAdapt) {
        isNeedChangeAdapt = needChangeAdapt;
    }

    public boolean isNeedChangeAdapt() {
        return isNeedChangeAdapt;
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Besides change detection, clears sendMessageExtr so the next getSendMessageExtr embeds the
     * new app id.
     */
    public void setAppId(String appId) {
        if (!TextUtils.isEmpty(mAppId) && !TextUtils.equals(mAppId, appId)) {
            this.isSwitchAppId = true;
        } else {
            this.isSwitchAppId = false;
        }
        this.mAppId = appId;
        this.sendMessageExtr = null;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public void setAppKey(String appKey) {
        this.mAppKey = appKey;
    }

    public String getGameUid() {
        return mGameUid;
    }

    /**
     * Sets isNeedChangeAdapt to true along with both sizes, so adaptation is marked as needed
     * whenever its parameters are given this way.
     */
    public void setAdaptParams(boolean designWidth, int designDpSize) {
        this.isNeedChangeAdapt = true;
        setDesignWidth(designWidth);
        setDesignDpSize(designDpSize);
    }

    public void setSupportPreviewPri(boolean supportPreviewPri) {
        isSupportPreviewPri = supportPreviewPri;
    }

    public boolean isSupportPreviewPri() {
        return isSupportPreviewPri;
    }

    /**
     * Built once and then cached until the next setAppId clears it. With mAppId null, put
     * removes the key, so the cached value is "{}".
     */
    public String getSendMessageExtr() {
        if (TextUtils.isEmpty(sendMessageExtr)) {
            try {
                JSONObject json = new JSONObject();
                json.put("appId", mAppId);
                sendMessageExtr = json.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sendMessageExtr;
    }

    public void setNeedCurConversationUnread(boolean needCurConversationUnread) {
        isNeedCurConversationUnread = needCurConversationUnread;
    }

    public boolean isNeedCurConversationUnread() {
        return isNeedCurConversationUnread;
    }

    public void setBottomHeight(double bottomHeight) {
        this.bottomHeight = bottomHeight;
    }

    public double getBottomHeight() {
        return bottomHeight;
    }

    /**
     * Keeps the raw id in serverid and its JSON form in mServerId, e.g. "s1" gives
     * {"serverId":"s1"}; null gives "{}" because put with a null value removes the key.
     */
    public void setServerId(String serverid) {
        this.serverid = serverid;
        JSONObject json = new JSONObject();
        try {
            json.put("serverId", serverid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mServerId = json.toString();
    }

    public String getServerid() {
        return serverid;
    }

    /**
     * Returns the JSON form built by setServerId, not the raw id that getServerid returns.
     */
    public String getConnectServerId() {
        return mServerId;
    }

    public boolean isSwitchConversationBg() {
        return isSwitchConversationBg;
    }

    public void setSwitchConversationBg(boolean switchConversationBg) {
        isSwitchConversationBg = switchConversationBg;
    }
}
