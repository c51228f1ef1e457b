/*
 * Generates time-based one-time passwords. The current time, counted in steps, forms an 8-byte
 * counter that is HMAC'd under the secret, and four bytes picked from the hash are cut to a fixed
 * number of decimal digits.
 */
package com.jaldavan.npf.sdk.util;

import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.Calendar;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OtpGenerator {

    // Powers of ten used to cut the code down to the requested number of digits.
    //                                     0  1   2    3     4      5       6        7         8
    private static final int[] powersOfTen = { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000 };

    public static String generateTotp(byte[] secret, int timeStepInSeconds, int digits, String hmacShaAlgorithm) {
        // Seconds since the epoch divided by the step, left-padded to 16 hex digits; a step of 0
        // throws ArithmeticException.
        String hex = Long.toHexString(Calendar.getInstance().getTimeInMillis() / 1000L / timeStepInSeconds).toUpperCase();
        while (hex.length() < 16) {
            hex = "0" + hex;
        }
        byte[] msg = hexToBytes(hex);
        byte[] hash = hmac(hmacShaAlgorithm, secret, msg);
        // The low four bits of the last hash byte give an offset from 0 to 15. The top bit of the
        // first picked byte is masked so the 32-bit value stays non-negative.
        int offset = hash[hash.length - 1] & 0xf;
        int binary = ((hash[offset] & 0x7f) << 24) |
                      ((hash[offset + 1] & 0xff) << 16) |
                      ((hash[offset + 2] & 0xff) << 8) |
                      (hash[offset + 3] & 0xff);
        // digits must be 0 to 8 to index the table; for 6 digits, a value of 1234 is padded to
        // "001234".
        int otp = binary % powersOfTen[digits];
        String result = Integer.toString(otp);
        while (result.length() < digits) {
            result = "0" + result;
        }
        return result;
    }

    private static byte[] hmac(String crypto, byte[] keyBytes, byte[] text) {
        try {
            Mac hmac = Mac.getInstance(crypto);
            SecretKeySpec macKey = new SecretKeySpec(keyBytes, "RAW");
            hmac.init(macKey);
            return hmac.doFinal(text);
        } catch (GeneralSecurityException gse) {
            throw new UndeclaredThrowableException(gse);
        }
    }

    private static byte[] hexToBytes(String hex){
        // The leading "10" keeps leading zero bytes and a positive sign through BigInteger, and
        // dropping that first byte leaves 8 bytes. For example, "0000000000000001" gives seven
        // zero bytes followed by 1.
        BigInteger bigInteger = new BigInteger("10" + hex, 16);
        byte[] array = bigInteger.toByteArray();
        byte[] ret = new byte[array.length - 1];
        System.arraycopy(array, 1, ret, 0, ret.length);
        return ret;
    }
}
