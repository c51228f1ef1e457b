/*
 * Turns each request result from the SDK into a flat JSON object of string values and hands it to
 * Unity with UnitySendMessage, on the OmotePlugin object's CallbackOnRequestResult method.
 * OmotenashiBase.initialize registers an instance as the SDK's callback block.
 */
package jp.zenvanex.omotenashi.unity;

import androidx.annotation.NonNull;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import jp.zenvanex.omotenashi.core.CallbackBlock;
import jp.zenvanex.omotenashi.core.OmoteLog;
import jp.zenvanex.omotenashi.core.RequestResponse;

import org.json.JSONException;
import org.json.JSONObject;

class OmotenashiCallback implements CallbackBlock {
    private static final String SEND_GAME_OBJECT = "OmotePlugin";
    private static final String CALLBACK_METHOD_REQUEST_RESULT = "CallbackOnRequestResult";

    @Override
    public void onRequestResult(@NonNull RequestResponse result) {
        Map<String, String> jsonMap = new HashMap<>();

        // The request type is sent as its enum ordinal, so the receiver depends on the declaration
        // order of that enum's constants; success is sent as "1" and failure as "0".
        jsonMap.put("type", String.valueOf(result.getRequestType().ordinal()));
        jsonMap.put("result", result.getIsSuceess() ? "1" : "0");
        jsonMap.put("body", result.getBody().toString());
        jsonMap.put("endpoint", result.getEndpoint());
        jsonMap.put("statusCode", String.valueOf(result.getResponseCode()));
        // The reason key is always sent as an empty string.
        jsonMap.put("reason", "");

        final String jsonString = createJson(jsonMap);
        UnityPlayer.UnitySendMessage(SEND_GAME_OBJECT, CALLBACK_METHOD_REQUEST_RESULT, jsonString);
    }

    @NonNull
    private String createJson(@NonNull Map<String, String> params) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                // A null value makes JSONObject.put remove the key instead of storing null, so a
                // null endpoint leaves no endpoint field; HashMap gives no fixed key order.
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                OmoteLog.e("Cannot append JSON element: %s = %s",
                        entry.getKey(), entry.getValue());
            }
        }
        return json.toString();
    }
}
