/*
 * Speaks text through one shared Android TextToSpeech engine and reports progress to the Unity
 * object named TextToSpeechHandler. The public entry creates the engine lazily and registers a
 * listener that forwards errors, completion and stops as UnitySendMessage calls. It then hands the
 * text to Speech, which stops current speech, applies locale, rate and pitch, and queues the text
 * with QUEUE_FLUSH. All calls share the engine held in the static field.
 */
package jp.co.zenvanex.voicetext;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Locale;

public class TextToSpeechPlugin {

    private static final String callbackGameObject = "TextToSpeechHandler";
    private static TextToSpeech tts;

    public static void TextToSpeech(final Context context, final String text, final String language, final float speechRate, final float pitch){

        // The engine is created once and kept in a static field, unless it fails to initialize. On
        // the first call, speaking waits for onInit and uses that call's arguments; later calls
        // speak at once.
        if( tts == null ){
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener(){
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        Speech(text, language, speechRate, pitch);
                    }else{
                        // The failed engine is dropped, so the next call makes a new one.
                        tts.shutdown();
                        tts = null;
                        // The text of this first call is not spoken; ERROR_INIT is the only
                        // signal.
                        UnityPlayer.UnitySendMessage(callbackGameObject, "onError", "ERROR_INIT");
                    }
                }
            });
            // 音声合成処理リスナー
            int result = tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                // 異常終了時に呼ばれる
                @Override
                public void onError(String utteranceId, int errorCode) {
                    // The code is sent as decimal text; the utterance id is not passed on.
                    UnityPlayer.UnitySendMessage(callbackGameObject, "onError", String.valueOf(errorCode));
                }
                // 異常終了時に呼ばれる
                @Override
                public void onError(String utteranceId) {
                    UnityPlayer.UnitySendMessage(callbackGameObject, "onError", "ERROR_UTTERANCEPROGRESS_LISTENER");
                }
                // 開始時に呼ばれる
                @Override
                public void onStart(String utteranceId) {
                }
                // 正常終了時に呼ばれる
                @Override
                public void onDone(String utteranceId) {
                    UnityPlayer.UnitySendMessage(callbackGameObject, "onDone", "onDone");
                }
                // 停止時に呼ばれる
                @Override
                public void onStop(String utteranceId, boolean interrupted) {
                    // The interrupted flag picks the message: true sends INTERRUPTED, false sends
                    // onStop.
                    UnityPlayer.UnitySendMessage(callbackGameObject, "onStop", interrupted ? "INTERRUPTED" : "onStop");
                }
            });
            // The engine is kept even when registration fails; only an error message is sent.
            if (result != TextToSpeech.SUCCESS) {
                UnityPlayer.UnitySendMessage(callbackGameObject, "onError", "ERROR_UTTERANCEPROGRESS_LISTENER_REGISTER");
            }
        }else{
            Speech(text, language, speechRate, pitch);
        }
    }

    private static void Speech(String text, String language, float speechRate, float pitch){
        // Stopping first, together with QUEUE_FLUSH below, makes each call replace any earlier
        // speech.
        tts.stop();
        // Only the language part is set, for example "ja" or "en", with no country.
        Locale locale = new Locale(language);
        // isLanguageAvailable returns negative codes for missing or unsupported languages, so >= 0
        // accepts any level of support.
        if( tts.isLanguageAvailable(locale) >= 0 ){
            tts.setLanguage(locale);
            tts.setSpeechRate(speechRate);
            tts.setPitch(pitch);
            // At or below LOLLIPOP the map-based speak is used. Both branches pass the engine's
            // hash code as the utterance id, so every utterance from one engine shares that id.
            if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + tts.hashCode());
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
            }else{
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "" + tts.hashCode());
            }
        }else{
            // Current speech was already stopped above, so an unavailable locale leaves silence
            // plus this error.
            UnityPlayer.UnitySendMessage(callbackGameObject, "onError", "ERROR_LOCALE_NOT_AVAILABLE");
        }
    }
}
