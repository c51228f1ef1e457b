/*
 * Returns ProfanityWord values straight back through a callback, synchronously on the caller's
 * thread, so a round trip through the bridge can be checked. The constructor is private, so the
 * companion's instance is the only one.
 */
package com.jaldavan.npf.sdk.core.testing

import com.jaldavan.npf.sdk.audit.ProfanityWord

/**
 * Checks the bridge's encoding: each echo hands its arguments back to the callback unchanged, in
 * the same positions.
 */
class ProtobufTestService private constructor() {
    fun echo2(p1: ProfanityWord?, p2: ProfanityWord?, block: (ProfanityWord?, ProfanityWord?) -> Unit) {
        block(p1, p2)
    }

    fun echo3(
        p1: ProfanityWord?, p2: ProfanityWord?, p3: ProfanityWord?,
        block: (ProfanityWord?, ProfanityWord?, ProfanityWord?) -> Unit,
    ) {
        block(p1, p2, p3)
    }

    fun echo4(
        p1: ProfanityWord?, p2: ProfanityWord?, p3: ProfanityWord?, p4: ProfanityWord?,
        block: (ProfanityWord?, ProfanityWord?, ProfanityWord?, ProfanityWord?) -> Unit,
    ) {
        block(p1, p2, p3, p4)
    }

    /**
     * A null list is passed on as null, not turned into an empty list.
     */
    fun multiEcho(words: List<ProfanityWord>?, block: (List<ProfanityWord>?) -> Unit) {
        block(words)
    }

    companion object {
        @JvmStatic
        val instance = ProtobufTestService()
    }
}
