/*
 * Starts a free-form speech recognition session for the given activity and passes its outcome to
 * the Unity object named SpeechRecognizerHandler through UnitySendMessage. The intent carries the
 * language model and the calling package. Of all the listener callbacks, only onError and
 * onResults act: each sends one message and then ends the session.
 */
package jp.co.zenvanex.voicetext;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.unity3d.player.UnityPlayer;

public class SpeechRecognizerPlugin {

    /**
     * Name of the Unity object that receives the onError and onResults messages, matched as
     * written.
     */
    private static final String callbackGameObject = "SpeechRecognizerHandler";

    public static void StartSpeechRecognizer(Activity activity){
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
        // The platform requires this on the main thread. A new recognizer and listener are created
        // on every call, so each call gets its own callbacks; the recognizer is destroyed once it
        // has sent its results or its error.
        final SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int error) {
                // The integer error code is sent as decimal text for the Unity side to parse back.
                UnityPlayer.UnitySendMessage(callbackGameObject, "onError", String.valueOf(error));
                recognizer.destroy();
            }

            @Override
            public void onResults(Bundle results) {
                String resultStr = "";
                // Hypotheses are joined with newlines, with none leading or trailing:
                // ["hello","hallo"] gives "hello\nhallo", and an empty list sends an empty string.
                for (String str : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)) {
                    if( resultStr.length() > 0 ) resultStr += "\n";
                    resultStr += str;
                }
                UnityPlayer.UnitySendMessage(callbackGameObject, "onResults", resultStr);
                recognizer.destroy();
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        // The listener is attached before listening starts, so results and errors reach it.
        recognizer.startListening(intent);
    }
}
