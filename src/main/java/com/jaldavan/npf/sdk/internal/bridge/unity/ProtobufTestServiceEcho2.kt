/*
 * Runs a two-argument echo across the bridge. Each non-null byte payload is parsed as a protobuf
 * ProfanityWord, converted with toNpfObject and passed to echo2. The service's callback hands both
 * results to onComplete, which converts them back and sends them to bridgeCore under callbackId.
 */
package com.jaldavan.npf.sdk.internal.bridge.unity

import com.google.protobuf.InvalidProtocolBufferException
import com.jaldavan.npf.sdk.core.testing.ProtobufTestService
import com.jaldavan.npf.sdk.internal.bridge.model.toNpfObject
import com.jaldavan.npf.sdk.internal.bridge.model.toProtoObject
import com.jaldavan.npf.sdk.internal.bridge.protobuf.ProfanityWord

class ProtobufTestServiceEcho2 @JvmOverloads constructor(
    private val callbackId: String,
    private val firstPayload: ByteArray?,
    private val secondPayload: ByteArray?,
    private val bridgeCore: BridgeCore = BridgeCore,
) {
    @Throws(InvalidProtocolBufferException::class)
    fun execute() {
        // A null payload skips parsing and reaches echo2 as null. Malformed bytes make parseFrom
        // throw InvalidProtocolBufferException, and because arguments are built first, echo2 is
        // then never called.
        ProtobufTestService.instance.echo2(firstPayload?.run {
            ProfanityWord.parseFrom(this).toNpfObject()
        }, secondPayload?.run {
            ProfanityWord.parseFrom(this).toNpfObject()
        }) { p1, p2 ->
            onComplete(p1, p2)
        }
    }

    fun onComplete(p1: com.jaldavan.npf.sdk.audit.ProfanityWord?, p2: com.jaldavan.npf.sdk.audit.ProfanityWord?) {
        // Each result is converted only when present, so a null stays null in the same position of
        // the reply.
        bridgeCore.executeCommand(callbackId, p1?.toProtoObject(), p2?.toProtoObject())
    }
}
