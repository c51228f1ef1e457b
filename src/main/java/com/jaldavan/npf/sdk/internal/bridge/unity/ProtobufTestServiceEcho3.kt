/*
 * Runs a three-argument echo across the bridge. Each of the three optional payloads is parsed as a
 * protobuf ProfanityWord and converted with toNpfObject before echo3 is called. Its callback feeds
 * onComplete, which converts the three results back with toProtoObject. It then sends them in
 * order to bridgeCore.executeCommand under callbackId.
 */
package com.jaldavan.npf.sdk.internal.bridge.unity

import com.google.protobuf.InvalidProtocolBufferException
import com.jaldavan.npf.sdk.core.testing.ProtobufTestService
import com.jaldavan.npf.sdk.internal.bridge.model.toNpfObject
import com.jaldavan.npf.sdk.internal.bridge.model.toProtoObject
import com.jaldavan.npf.sdk.internal.bridge.protobuf.ProfanityWord

class ProtobufTestServiceEcho3 @JvmOverloads constructor(
    private val callbackId: String,
    private val firstPayload: ByteArray?,
    private val secondPayload: ByteArray?,
    private val thirdPayload: ByteArray?,
    private val bridgeCore: BridgeCore = BridgeCore,
) {
    @Throws(InvalidProtocolBufferException::class)
    fun execute() {
        // Payloads are parsed in order first, second, third. If any one fails to parse, the
        // exception leaves execute before echo3 runs, even when earlier payloads parsed correctly.
        ProtobufTestService.instance.echo3(firstPayload?.run {
            ProfanityWord.parseFrom(this).toNpfObject()
        }, secondPayload?.run {
            ProfanityWord.parseFrom(this).toNpfObject()
        }, thirdPayload?.run {
            ProfanityWord.parseFrom(this).toNpfObject()
        }) { p1, p2, p3 ->
            onComplete(p1, p2, p3)
        }
    }

    fun onComplete(p1: com.jaldavan.npf.sdk.audit.ProfanityWord?, p2: com.jaldavan.npf.sdk.audit.ProfanityWord?, p3: com.jaldavan.npf.sdk.audit.ProfanityWord?) {
        // Argument order matches the echo3 callback order; absent results are sent as null rather
        // than dropped.
        bridgeCore.executeCommand(callbackId, p1?.toProtoObject(), p2?.toProtoObject(), p3?.toProtoObject())
    }
}
