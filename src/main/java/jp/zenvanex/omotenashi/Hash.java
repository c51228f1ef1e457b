package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Class that hold static method for converting string to hashed string, or hashed string from byte array.<br>
 */
public class Hash {
    /**
     * Get MD5 hashed string from string.<br>
     * @param target String that you want to convert MD5 string.
     * @return Hashed string.
     */
    @NonNull
    public static String string2MD5(@NonNull String target) {
        byte[] bytes;
        try {
            // Failures are logged and give "" instead of an exception, so callers cannot tell an
            // error apart from a hash.
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The text is hashed as UTF-8 bytes, so the same string gives the same digest on any
            // device.
            md.update(target.getBytes("UTF-8"));
            bytes = md.digest();
        } catch (UnsupportedEncodingException e) {
            OmoteLog.e("Unsupported Encoding.");
            return "";
        } catch (NoSuchAlgorithmException e) {
            OmoteLog.e("Failed to convert '%s' to MD5.", target);
            return "";
        }
        return getStringFromByteArray(bytes);
    }

    /**
     * Get MD5 hashed string from byte array.<br>
     * @param target Byte array.
     * @return Hashed string.
     */
    @NonNull
    public static String getMD5StringFromByteArray(@NonNull byte[] target) {
        // Same contract as string2MD5: returns "" on failure.
        byte[] bytes;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(target);
            bytes = md.digest();

        } catch (NoSuchAlgorithmException e) {
            OmoteLog.e("Failed to convert to MD5.");
            return "";
        }
        return getStringFromByteArray(bytes);
    }
    @NonNull
    private static String getStringFromByteArray(@NonNull byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // The mask converts a signed byte to 0..255. Without it, bytes above 127 would print
            // as ffffff.. hex.
            int n = b & 0xff;
            // Pads single-digit values. For example, 0x0a gives "0a", so every byte is two
            // characters and an MD5 digest is 32 hex characters.
            if (n < 0x10) {
                builder.append("0");
                builder.append(Integer.toHexString(n));
            } else {
                builder.append(Integer.toHexString(n));
            }
        }
        return builder.toString();
    }
}
