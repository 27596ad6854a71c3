package com.ixriza.sdk.user.base.util;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Passwords as the account server receives them: a one-way hash (SHA-256, hex), never the password itself */
public class PwdUtil {

    /** the hash of the password; "" for none */
    public static String encryptSDKPwd(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(pwd.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
