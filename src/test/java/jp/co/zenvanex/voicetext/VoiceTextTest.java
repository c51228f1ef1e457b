/*
 * Tests TextToSpeechPlugin and SpeechRecognizerPlugin under Robolectric. The shadow engines'
 * callbacks are triggered by hand, and what the plugins sent to Unity is read through
 * UnityMessages.last, keyed by receiving object and method. The text-to-speech tests cover
 * speaking after a successful init, the progress callbacks, reuse of the engine, an unavailable
 * language, and recovery after a failed init. The recognizer test checks that results and errors
 * are passed on, and that the recognizer is destroyed after either one.
 */
package jp.co.zenvanex.voicetext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import testsupport.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class VoiceTextTest {
    @Before
    public void newProcess() {
        // The plug-in keeps its engine in a static field, which would outlive a test.
        ReflectionHelpers.setStaticField(TextToSpeechPlugin.class, "tts", null);
    }

    @Test
    public void textToSpeechSpeaksAndReportsToUnity() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Only en is registered as available, so the later request for xx is refused.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));

        TextToSpeechPlugin.TextToSpeech(activity, "hello", "en", 1.5f, 0.8f);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test fires init itself, and the spoken text and language are checked only after
        // that.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("hello", shadowOf(tts).getLastSpokenText());
        assertEquals(new Locale("en"), shadowOf(tts).getCurrentLanguage());

        UtteranceProgressListener listener = shadowOf(tts).getUtteranceProgressListener();
        listener.onDone("id");
        assertEquals("onDone", UnityMessages.last("TextToSpeechHandler", "onDone"));
        listener.onStop("id", true);
        // onStop with interrupted set to true is reported as INTERRUPTED, and onError passes the
        // numeric code as text.
        assertEquals("INTERRUPTED", UnityMessages.last("TextToSpeechHandler", "onStop"));
        listener.onError("id", TextToSpeech.ERROR_NETWORK);
        assertEquals(String.valueOf(TextToSpeech.ERROR_NETWORK), UnityMessages.last("TextToSpeechHandler", "onError"));

        // Later calls reuse the engine and speak at once; an unknown language is an error.
        TextToSpeechPlugin.TextToSpeech(activity, "bonjour", "xx", 1f, 1f);
        assertEquals("ERROR_LOCALE_NOT_AVAILABLE", UnityMessages.last("TextToSpeechHandler", "onError"));
        // The last spoken text is still hello, so nothing was spoken for the refused language.
        assertEquals("hello", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void failedEngineIsMadeAgainByTheNextCall() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
        TextToSpeechPlugin.TextToSpeech(activity, "hello", "en", 1f, 1f);
        TextToSpeech failed = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // An init error is reported as ERROR_INIT, and the next call must build a new engine
        // instead of reusing the failed one.
        shadowOf(failed).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertEquals("ERROR_INIT", UnityMessages.last("TextToSpeechHandler", "onError"));

        TextToSpeechPlugin.TextToSpeech(activity, "again", "en", 1f, 1f);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotSame(failed, tts);
        // The new engine also waits for init before it speaks the text from the call that created
        // it.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("again", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void speechRecognizerSendsResultsAndErrors() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SpeechRecognizerPlugin.StartSpeechRecognizer(activity);
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("first", "second")));
        shadowOf(recognizer).triggerOnResults(results);
        // The result strings are joined with a newline in list order, so first and second become
        // "first\nsecond".
        assertEquals("first\nsecond", UnityMessages.last("SpeechRecognizerHandler", "onResults"));
        // The recognizer is destroyed once results arrive, so the second start makes a new one,
        // which is fetched again.
        assertTrue(shadowOf(recognizer).isDestroyed());

        SpeechRecognizerPlugin.StartSpeechRecognizer(activity);
        recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(String.valueOf(SpeechRecognizer.ERROR_NO_MATCH),
                UnityMessages.last("SpeechRecognizerHandler", "onError"));
        // An error also ends with the recognizer destroyed.
        assertTrue(shadowOf(recognizer).isDestroyed());
    }
}
