/*
 * Builds an HS256-signed token. A header and a payload holding client id as issuer, issue time in
 * seconds and an https audience are each URL-safe Base64 encoded and joined with a dot. That text
 * is signed with HMAC-SHA256 keyed by the secret, and the encoded signature is appended after a
 * second dot.
 */
package com.jaldavan.npf.sdk.net.http;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class JwtGenerator {

    public static String generateJwt(String host, String secret, String clientId) {
        try {
            // ヘッダー部
            final JSONObject header = new JSONObject();
            header.put("alg", "HS256");

            //ペイロード部
            final JSONObject payload = new JSONObject();
            payload.put("iss", clientId);
            // Whole seconds come from milliseconds by integer division, which truncates; 1999 ms
            // becomes 1.
            final long iat = (Calendar.getInstance().getTimeInMillis() / 1000);
            payload.put("iat", iat);
            // The audience always uses https, whatever scheme JsonHttpClient.setBaseUrl chose.
            payload.put("aud", "https://" + host);

            // Base64エンコード&文字列生成(ヘッダー)
            final String encHeader = Base64.encodeToString(header.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

            // Base64エンコード&文字列生成(ペイロード)
            final String encPayload = Base64.encodeToString(payload.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

            // JWT組み立て（ヘッダ.ペイロード）
            final String jwtHeaderPayload = encHeader + "." + encPayload;

            // HMAC-SHA256
            final Mac mac = Mac.getInstance("HmacSHA256");
            final SecretKeySpec spec = new SecretKeySpec(secret.getBytes(), "HmacSHA256");
            mac.init(spec);
            // The signature covers the exact encoded header and payload text, so those strings
            // must stay unchanged after signing.
            final byte[] sig = mac.doFinal(jwtHeaderPayload.getBytes());

            // Base64エンコード&文字列生成
            final String encSignature = Base64.encodeToString(sig, Base64.URL_SAFE | Base64.NO_WRAP);

            // JWT生成
            return jwtHeaderPayload + "." + encSignature;

        } catch (JSONException | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
            // Checked failures become unchecked, so callers get an exception rather than a token.
            throw new IllegalStateException("Invalid JSON format to generate JWT", e);
        }
    }

}
