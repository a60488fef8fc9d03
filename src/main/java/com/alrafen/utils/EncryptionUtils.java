package com.alrafen.utils;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the credentials handed to a partner app (AES/CBC, Base64). The key is the one shared
 * with the partner; the password's IV comes from the username.
 */
public class EncryptionUtils {

    private static final String TAG = EncryptionUtils.class.getName();

    /**
     * The key shared with ADESA for TradeRev. It is the partner's to give; this build holds a
     * placeholder, so the partner app can't read what it is handed.
     */
    public static String adesaKey = "adesa-shared-key";

    public static String encryptUsername(String username, String key) {
        return encrypt(username, key, key);
    }

    public static String encryptPassword(String password, String username, String key) {
        return encrypt(password, key, username);
    }

    private static String encrypt(String text, String key, String ivSource) {
        if (text == null || key == null || ivSource == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest(key), "AES"), new IvParameterSpec(digest(ivSource)));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "Could not encrypt", e);
            return null;
        }
    }

    private static byte[] digest(String text) throws GeneralSecurityException {
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)), 16);
    }
}
