package com.ellelix.zcgamesdk.util;

import java.security.SecureRandom;

/** Stand-in for the host game app's StringRandom: random nonces for request signatures. */
public class StringRandom {

    private static final String CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** {@code length} random letters and digits. */
    public static String getStringRandom(int length) {
        StringBuilder sb = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
