package com.ixriza.sdk.user.base.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

/**
 * The account the server answers with (its JSON, read by parseAccountInfo): the user, the session,
 * the bound email and mobile, the third-party accounts bound by platform, and whether the email
 * or mobile is registered, known in this game and verified.
 */
public class AccountInfo {
    private String userId;
    private String sessionId;
    private String name;
    private String email;
    private boolean emailVerified;
    private String mobile;
    private String encryptMobile;
    private String areaCode;
    private String regionCode;
    private boolean guest;
    private boolean showRedHot;
    /** platform to the name of the account bound there */
    private Map<String, String> thirdParties;
    private boolean passportcreated;
    private boolean projectExisted;
    private boolean validflag;

    /** null when the text is no account */
    public static AccountInfo parseAccountInfo(String json) {
        try {
            AccountInfo account = new Gson().fromJson(json, AccountInfo.class);
            return account == null || TextUtils.isEmpty(account.userId) ? null : account;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEncryptMobile() {
        return encryptMobile;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public boolean isGuest() {
        return guest;
    }

    public boolean isShowRedHot() {
        return showRedHot;
    }

    /** a registered account, not a visitor */
    public boolean isNormalUser() {
        return !guest;
    }

    public boolean hasBoundEmail() {
        return !TextUtils.isEmpty(email);
    }

    public boolean hasEmailVerified() {
        return hasBoundEmail() && emailVerified;
    }

    public boolean hasBoundMobile() {
        return !TextUtils.isEmpty(mobile);
    }

    public boolean hasBoundTo(String platform) {
        return thirdParties != null && thirdParties.containsKey(platform);
    }

    /** bound to a platform besides the email and mobile of the account itself */
    public boolean hasBoundOtherThirdParty() {
        return thirdParties != null && !thirdParties.isEmpty();
    }

    /** bound to any way of logging in: email, mobile or another platform */
    public boolean hasBoundToChannel() {
        return hasBoundEmail() || hasBoundMobile() || hasBoundOtherThirdParty();
    }

    public String getThirdPartyName(String platform) {
        return thirdParties == null ? null : thirdParties.get(platform);
    }

    public boolean isPassportcreated() {
        return passportcreated;
    }

    public boolean isProjectExisted() {
        return projectExisted;
    }

    public boolean isValidflag() {
        return validflag;
    }
}
