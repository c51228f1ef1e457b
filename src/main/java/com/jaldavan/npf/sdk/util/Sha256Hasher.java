/*
 * Returns the SHA-256 digest of a string's UTF-8 bytes as 64 lowercase hex characters, or null
 * when the platform has no SHA-256.
 */
package com.jaldavan.npf.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.text.Charsets;

public class Sha256Hasher {

    public static String sha256Hex(String base) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        if (digest == null) {
            return null;
        }

        digest.update(base.getBytes(Charsets.UTF_8));
        byte[] sha256 = digest.digest();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < sha256.length; i++) {
            String block = Integer.toHexString(sha256[i] & 0xFF);
            // toHexString drops a leading zero, so a byte below 16 gets one added; 0x0A becomes
            // "0a", which keeps every byte at two characters.
            if (block.length() == 1) {
                builder.append('0');
            }
            builder.append(block);
        }
        return builder.toString();
    }

}
