package com.jaldavan.npf.sdk.internal.bridge.unity

import android.util.Base64
import com.google.protobuf.MessageLite
import com.unity3d.player.UnityPlayer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends the results of a bridge command back to Unity. The message is a JSON object with the
 * command's callbackId and its results in order, each the Base64 of its encoded message, or null.
 */
object BridgeCore {
    /**
     * Unity delivers the message to this game object's method by name, so both names must match
     * the Unity side.
     */
    private const val GAME_OBJECT = "NPFBridge"
    private const val METHOD = "OnCommandResult"

    fun executeCommand(callbackId: String, vararg results: MessageLite?) {
        val encoded = JSONArray()
        for (result in results) {
            // NO_WRAP keeps each Base64 string free of line breaks. A null result becomes JSON
            // null in its place, so positions are kept.
            encoded.put(result?.let { Base64.encodeToString(it.toByteArray(), Base64.NO_WRAP) } ?: JSONObject.NULL)
        }
        val message = JSONObject()
            .put("callbackId", callbackId)
            .put("results", encoded)
        UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD, message.toString())
    }
}
