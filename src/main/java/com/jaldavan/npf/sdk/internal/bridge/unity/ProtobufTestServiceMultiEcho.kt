/*
 * Runs a list echo across the bridge. One optional payload is parsed as a ProfanityWordList,
 * converted and passed to multiEcho. The returned list goes through onComplete back to bridgeCore
 * under callbackId.
 */
package com.jaldavan.npf.sdk.internal.bridge.unity

import com.google.protobuf.InvalidProtocolBufferException
import com.jaldavan.npf.sdk.core.testing.ProtobufTestService
import com.jaldavan.npf.sdk.internal.bridge.model.toNpfObject
import com.jaldavan.npf.sdk.internal.bridge.model.toProtoObject
import com.jaldavan.npf.sdk.internal.bridge.protobuf.ProfanityWordList

class ProtobufTestServiceMultiEcho @JvmOverloads constructor(
    private val callbackId: String,
    private val payload: ByteArray?,
    private val bridgeCore: BridgeCore = BridgeCore,
) {
    @Throws(InvalidProtocolBufferException::class)
    fun execute() {
        // A null payload reaches multiEcho as null; malformed bytes throw
        // InvalidProtocolBufferException instead.
        ProtobufTestService.instance.multiEcho(payload?.run {
            ProfanityWordList.parseFrom(this).toNpfObject()
        }) {
            onComplete(it)
        }
    }

    fun onComplete(words: List<com.jaldavan.npf.sdk.audit.ProfanityWord>?) {
        // A null list is sent as null; otherwise the whole list is converted with one
        // toProtoObject call.
        bridgeCore.executeCommand(callbackId, words?.filterNotNull()?.toProtoObject())
    }
}
