/*
 * Holds a form-encoded body of the form key=value&key=value in UTF-8. The Builder collects
 * parameters in a map, percent-encodes each key and value, and joins them. getJSONObject reverses
 * this by splitting and decoding into a JSON object of strings, getBytes returns the UTF-8 bytes
 * for sending, and getEncodedString returns the stored text for saving in the retry queue.
 */
package jp.zenvanex.omotenashi.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import jp.zenvanex.omotenashi.core.http.ApiRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

class UrlEncodedApiRequestBody implements ApiRequestBody {
    private static final String CHARSET = "UTF-8";

    @NonNull
    private final String mBodyString;

    public UrlEncodedApiRequestBody(@NonNull String bodyString) {
        mBodyString = bodyString;
    }

    @NonNull
    @Override
    public JSONObject getJSONObject() {
        JSONObject result;

        // The split on '&' and '=' happens before decoding, so an encoded '=' or '&' inside a
        // value survives; for example, "A=1&B=x%3Dy" becomes {"A":"1","B":"x=y"}.
        String[] elements = mBodyString.split("&");

        result = new JSONObject();
        String key;
        String value;
        for (String current : elements) {
            String[] pair = current.split("=");
            try {
                key = URLDecoder.decode(pair[0], CHARSET);

                // A pair with no '=', such as "C", maps to an empty string value.
                if (pair.length > 1) {
                    value = URLDecoder.decode(pair[1], CHARSET);
                } else {
                    value = "";
                }
                // A repeated key keeps the value of its last occurrence.
                result.put(key, value);

            } catch (UnsupportedEncodingException e) {
                OmoteLog.e("Invalid Encoding: %s", CHARSET);
            } catch (IndexOutOfBoundsException e) {
                // Any pair that fails to decode is logged and skipped, and the remaining pairs are
                // still added.
                OmoteLog.e("Invalid Body Format: %s", current);
            } catch (JSONException e) {
                OmoteLog.e("Cannot convert to JSONObject.");
            }
        }

        return result;
    }

    @NonNull
    @Override
    public byte[] getBytes() {
        byte[] result;
        try {
            result = mBodyString.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            OmoteLog.e("Unsupported Encoding: UTF-8");
            // If encoding fails, an empty byte array is sent instead of throwing.
            result = new byte[0];
        }
        return result;
    }

    @Override
    @NonNull
    public String getEncodedString() {
        return mBodyString;
    }

    static class Builder {
        private static final String AUTH_KEY = "ID";
        private static final String AUTH_VALUE = "YOUR_AUTH_ID";

        @NonNull
        private final Map<String, String> mParams;

        public Builder() {
            mParams = new HashMap<>();

            setCommonParams();
        }

        public void addParam(@NonNull String key, @NonNull String value) {
            // Adding an existing key replaces its value, including the common ID parameter.
            mParams.put(key, value);
        }

        public void addParam(@NonNull String key, @Nullable String value,
                             @NonNull String defaultValue) {
            // A null value is replaced by defaultValue, so the map never holds null.
            mParams.put(key, value != null ? value : defaultValue);
        }

        @NonNull
        public UrlEncodedApiRequestBody build() {
            StringBuilder builder = new StringBuilder();
            String encodedKey;
            String encodedValue;

            // HashMap order is not defined, so the order of pairs in the body can vary between
            // builds.
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                try {
                    encodedKey = URLEncoder.encode(entry.getKey(), CHARSET);
                    encodedValue = URLEncoder.encode(entry.getValue(), CHARSET);

                    // The '&' goes only between pairs, so the result has no leading or trailing
                    // separator.
                    if (builder.length() > 0) {
                        builder.append("&");
                    }

                    builder.append(encodedKey);
                    builder.append("=");
                    builder.append(encodedValue);

                } catch (UnsupportedEncodingException e) {
                    // A pair that fails to encode is left out of the body entirely.
                    OmoteLog.e("Unsupported Encoding: %s", CHARSET);
                }
            }

            return new UrlEncodedApiRequestBody(builder.toString());
        }

        private void setCommonParams() {
            // Runs from the constructor, so every body starts with the ID pair unless a later
            // addParam replaces it.
            mParams.put(AUTH_KEY, AUTH_VALUE);
        }
    }
}
