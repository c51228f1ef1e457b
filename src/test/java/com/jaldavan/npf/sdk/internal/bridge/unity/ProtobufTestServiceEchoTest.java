/*
 * Runs the echo bridge commands with encoded ProfanityWord payloads and reads back what reached
 * Unity. The tests expect each command to return its arguments as Base64 results in the same
 * positions, with null kept as JSON null. A payload that fails to parse is expected to throw
 * before any message is sent. results and decoded undo the JSON and Base64 wrapping that
 * BridgeCore applies.
 */
package com.jaldavan.npf.sdk.internal.bridge.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jaldavan.npf.sdk.internal.bridge.protobuf.ProfanityWord;
import com.jaldavan.npf.sdk.internal.bridge.protobuf.ProfanityWordList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class ProtobufTestServiceEchoTest {
    /**
     * Language is fixed to ja, so words differ only in their text and the two enums.
     */
    private static ProfanityWord word(String text, ProfanityWord.DictionaryType type, ProfanityWord.CheckStatus status) {
        return ProfanityWord.newBuilder().setLanguage("ja").setText(text)
                .setDictionaryType(type).setCheckStatus(status).build();
    }

    /**
     * A, B and C each have their own text and enum pair, so a result put in the wrong position
     * fails assertEquals.
     */
    private static final ProfanityWord A = word("a", ProfanityWord.DictionaryType.NICKNAME, ProfanityWord.CheckStatus.VALID);
    private static final ProfanityWord B = word("b", ProfanityWord.DictionaryType.COMMON, ProfanityWord.CheckStatus.INVALID);
    private static final ProfanityWord C = word("c", ProfanityWord.DictionaryType.COMMON, ProfanityWord.CheckStatus.VALID);

    /** The results Unity received for callbackId. */
    private static JSONArray results(String callbackId) throws Exception {
        // Reads the latest message sent to NPFBridge's OnCommandResult, the object and method
        // BridgeCore sends to.
        JSONObject message = new JSONObject(UnityMessages.last("NPFBridge", "OnCommandResult"));
        // Checking callbackId makes a stale message from an earlier command fail instead of
        // passing.
        assertEquals(callbackId, message.getString("callbackId"));
        return message.getJSONArray("results");
    }

    private static byte[] decoded(JSONArray results, int index) throws Exception {
        // NO_WRAP matches the flag BridgeCore encodes with.
        return Base64.decode(results.getString(index), Base64.NO_WRAP);
    }

    @Test
    public void echo2() throws Exception {
        // The null second argument must come back as JSON null, not as an encoded empty message.
        new ProtobufTestServiceEcho2("cb-2", A.toByteArray(), null).execute();
        JSONArray results = results("cb-2");
        assertEquals(2, results.length());
        assertEquals(A, ProfanityWord.parseFrom(decoded(results, 0)));
        assertTrue(results.isNull(1));
    }

    @Test
    public void echo3() throws Exception {
        new ProtobufTestServiceEcho3("cb-3", A.toByteArray(), B.toByteArray(), C.toByteArray()).execute();
        JSONArray results = results("cb-3");
        assertEquals(A, ProfanityWord.parseFrom(decoded(results, 0)));
        assertEquals(B, ProfanityWord.parseFrom(decoded(results, 1)));
        assertEquals(C, ProfanityWord.parseFrom(decoded(results, 2)));
    }

    @Test
    public void echo4() throws Exception {
        // A null first argument followed by C, A, B shows that positions are kept, not sorted or
        // closed up.
        new ProtobufTestServiceEcho4("cb-4", null, C.toByteArray(), A.toByteArray(), B.toByteArray()).execute();
        JSONArray results = results("cb-4");
        assertEquals(4, results.length());
        assertTrue(results.isNull(0));
        assertEquals(C, ProfanityWord.parseFrom(decoded(results, 1)));
        assertEquals(A, ProfanityWord.parseFrom(decoded(results, 2)));
        assertEquals(B, ProfanityWord.parseFrom(decoded(results, 3)));
    }

    @Test
    public void multiEcho() throws Exception {
        ProfanityWordList list = ProfanityWordList.newBuilder().addWords(A).addWords(B).build();
        new ProtobufTestServiceMultiEcho("cb-m", list.toByteArray()).execute();
        assertEquals(list, ProfanityWordList.parseFrom(decoded(results("cb-m"), 0)));

        // A null payload comes back as JSON null at index 0.
        new ProtobufTestServiceMultiEcho("cb-null", null).execute();
        assertTrue(results("cb-null").isNull(0));
    }

    @Test
    public void malformedPayloadThrowsBeforeAnythingIsSent() {
        try {
            // The second payload fails to parse, so execute is expected to throw
            // InvalidProtocolBufferException even though the first is valid.
            new ProtobufTestServiceEcho2("cb-bad", A.toByteArray(), new byte[]{(byte) 0xff, 0x01}).execute();
            fail("parsed a malformed payload");
        } catch (InvalidProtocolBufferException expected) {
        }
        // No message reached Unity, so nothing was sent for the valid first argument.
        assertTrue(UnityMessages.all().isEmpty());
    }
}
