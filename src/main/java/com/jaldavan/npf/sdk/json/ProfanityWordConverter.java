/*
 * Converts ProfanityWord objects to and from JSON. It maps the dictionary type to the strings
 * "nickname" and "common", and when reading it maps the "valid" flag to a check status.
 */
package com.jaldavan.npf.sdk.json;

import com.jaldavan.npf.sdk.audit.ProfanityWord;
import com.jaldavan.npf.sdk.audit.ProfanityWord.ProfanityCheckStatus;
import com.jaldavan.npf.sdk.audit.ProfanityWord.ProfanityDictionaryType;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfanityWordConverter extends JsonConverter<ProfanityWord> {

    @Override
    public ProfanityWord fromJson(JSONObject json) throws JSONException {
        if (null == json) {
            return null;
        }

        String language = json.getString("language");
        String text = json.getString("text");

        ProfanityCheckStatus status;
        ProfanityDictionaryType type;
        // A missing "dictionaryType", or any value other than "nickname" or "common", returns null
        // instead of a word. A missing "language" or "text" throws JSONException, and so does a
        // missing "valid" once the type is known.
        if (json.has("dictionaryType")) {
            String dictionaryTypeText = json.getString("dictionaryType");
            if (dictionaryTypeText.equals("nickname")) {
                type = ProfanityDictionaryType.NICKNAME;
            } else if (dictionaryTypeText.equals("common")) {
                type = ProfanityDictionaryType.COMMON;
            } else {
                return null;
            }

            // For example, dictionaryType "common" with valid false yields COMMON and INVALID.
            if (json.getBoolean("valid")) {
                status = ProfanityCheckStatus.VALID;
            } else {
                status = ProfanityCheckStatus.INVALID;
            }

            return new ProfanityWord(language, text, type, status);
        } else {
            return null;
        }
    }

    @Override
    public JSONObject toJson(ProfanityWord object) {
        if (null == object) {
            return null;
        }

        // Only language, text and dictionaryType are written, not the check status. A null
        // dictionary type leaves that key out, and a JSONException from put gives null.
        try {
            JSONObject json = new JSONObject();
            json.put("language", object.getLanguage());
            json.put("text", object.getText());
            if (object.getDictionaryType() == ProfanityWord.ProfanityDictionaryType.NICKNAME) {
                json.put("dictionaryType", "nickname");
            } else if (object.getDictionaryType() == ProfanityWord.ProfanityDictionaryType.COMMON) {
                json.put("dictionaryType", "common");
            }
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

}
