/*
 * Runs a four-argument echo across the bridge, in the same way as the smaller echo classes. Each
 * optional payload is parsed into a protobuf ProfanityWord, converted with toNpfObject and passed
 * positionally to echo4. The callback routes the four results through onComplete, which converts
 * each present value back with toProtoObject. It then forwards all four to bridgeCore under
 * callbackId.
 */
package com.jaldavan.npf.sdk.internal.bridge.unity

import com.google.protobuf.InvalidProtocolBufferException
import com.jaldavan.npf.sdk.core.testing.ProtobufTestService
import com.jaldavan.npf.sdk.internal.bridge.model.toNpfObject
import com.jaldavan.npf.sdk.internal.bridge.model.toProtoObject
import com.jaldavan.npf.sdk.internal.bridge.protobuf.ProfanityWord

class ProtobufTestServiceEcho4 @JvmOverloads constructor(
    private val callbackId: String,
    private val firstPayload: ByteArray?,
    private val secondPayload: ByteArray?,
    private val thirdPayload: ByteArray?,
    private val fourthPayload: ByteArray?,
    private val bridgeCore: BridgeCore = BridgeCore,
) {
    @Throws(InvalidProtocolBufferException::class)
    fun execute() {
        // For example, with payloads (bytes, null, bytes, null), echo4 receives (word, null, word,
        // null); a parse failure in any slot throws before echo4 is called.
        ProtobufTestService.instance.echo4(firstPayload?.run {
            ProfanityWord.parseFrom(this).toNpfObject()
        }, secondPayload?.run {
            ProfanityWord.parseFrom(this).toNpfObject()
        }, thirdPayload?.run {
            ProfanityWord.parseFrom(this).toNpfObject()
        }, fourthPayload?.run {
            ProfanityWord.parseFrom(this).toNpfObject()
        }) { p1, p2, p3, p4 ->
            onComplete(p1, p2, p3, p4)
        }
    }

    fun onComplete(p1: com.jaldavan.npf.sdk.audit.ProfanityWord?, p2: com.jaldavan.npf.sdk.audit.ProfanityWord?, p3: com.jaldavan.npf.sdk.audit.ProfanityWord?, p4: com.jaldavan.npf.sdk.audit.ProfanityWord?) {
        // Four slots are always sent, keeping the positions fixed, with a null wherever a result
        // is missing.
        bridgeCore.executeCommand(callbackId, p1?.toProtoObject(), p2?.toProtoObject(), p3?.toProtoObject(), p4?.toProtoObject())
    }
}
