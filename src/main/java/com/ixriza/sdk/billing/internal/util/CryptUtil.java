package com.ixriza.sdk.billing.internal.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The billing module's text ciphers: a light XOR for the store's account field, and AES (CBC, a
 * random IV in front) for cached orders
 */
public class CryptUtil {
    /** the key of the order cache: CacheManager2 encrypts with its hidden key, which StringDecoder gives back empty */
    private static final String CACHE_KEY = "";

    /** each character XOR-ed with key, then Base64 (no wrap); "" when it fails */
    public static String xorEncryptWithBase64(String text, int key) {
        if (text == null) {
            return "";
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ key);
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** Base64 of IV and cipher text; "" when it fails */
    public static String aesEncrypt(String value, String key) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secret(key), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** a cached order back in plain text; "" when it fails */
    public static String aesDecrypt(String value) {
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secret(CACHE_KEY), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** AES-128 key: the MD5 of the key text */
    private static SecretKeySpec secret(String key) throws Exception {
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }
}
