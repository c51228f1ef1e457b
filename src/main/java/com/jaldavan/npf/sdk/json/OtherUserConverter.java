/*
 * Builds OtherUser objects from JSON. fromJson reads the top-level id and nickname, then walks
 * links, nintendoAccount and userinfo for a second nickname and a Mii, which is parsed by a
 * MiiConverter kept for the converter's lifetime.
 */
package com.jaldavan.npf.sdk.json;

import com.jaldavan.npf.sdk.user.Mii;
import com.jaldavan.npf.sdk.user.OtherUser;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherUserConverter extends JsonConverter {

    private static class OtherUserImpl extends OtherUser {
        private OtherUserImpl(String id, String nickname, String userInfoNickname, Mii mii) {
            super(id, nickname, userInfoNickname, mii);
        }
    }

    private final MiiConverter miiConverter;

    public OtherUserConverter() {
        miiConverter = new MiiConverter();
    }

    @Override
    public OtherUser fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        // Gather parameters for construction.
        String id = json.getString("id");
        String nickname = null;
        // An empty nickname is stored as null, the same as a missing one; the userinfo nickname
        // below follows the same rule.
        if (hasValue(json, "nickname") && json.getString("nickname").length() > 0) {
            nickname = json.getString("nickname");
        }
        String userInfoNickname = null;
        Mii mii = null;
        // "id" and "links" are required, because getString and getJSONObject throw JSONException
        // when either is missing. Every deeper level is optional and only leaves its fields null.
        JSONObject linksJson = json.getJSONObject("links");
        if (hasValue(linksJson, "nintendoAccount")) {
            JSONObject nintendoAccountJson = linksJson.getJSONObject("nintendoAccount");
            // userinfo is tested with has and isNull directly, so a userinfo that is present but
            // null is skipped rather than read.
            if (nintendoAccountJson.has("userinfo") && !nintendoAccountJson.isNull("userinfo")) {
                JSONObject userInfoJson = nintendoAccountJson.getJSONObject("userinfo");
                if (hasValue(userInfoJson, "nickname") && userInfoJson.getString("nickname").length() > 0) {
                    userInfoNickname = userInfoJson.getString("nickname");
                }
                if (hasValue(userInfoJson, "mii")) {
                    JSONObject miiJson = userInfoJson.getJSONObject("mii");
                    mii = miiConverter.fromJson(miiJson);
                }
            }
        }

        // Generate an OtherUser.
        return new OtherUserImpl(id, nickname, userInfoNickname, mii);
    }

    public JSONObject serializeOtherUser(OtherUser user) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public JSONObject toJson(Object object) {
        return serializeOtherUser((OtherUser)object);
    }
}
