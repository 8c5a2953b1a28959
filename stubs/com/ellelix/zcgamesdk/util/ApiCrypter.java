package com.ellelix.zcgamesdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the host game app's ApiCrypter: encryption of saved passwords
 * (AES with a fixed app key, then Base64).
 */
public class ApiCrypter {

    private static final SecretKeySpec KEY =
            new SecretKeySpec("zcsdk-pwd-key-16".getBytes(StandardCharsets.UTF_8), "AES");
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /** null gives null. */
    public static String encryptPwd(String pwd) {
        if (pwd == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            byte[] out = cipher.doFinal(pwd.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES unavailable", e);
        }
    }
}
