/*
 * Constructing the manager starts the engine asynchronously; onInit later decides the status that
 * callers poll through getStatus. speak queues text with a fresh utterance id, and the single
 * progress listener passes each completion on to the current completion listener. If the engine
 * fails to start or lacks the language, the status stays unavailable and never changes.
 */
package kuma.LingoCards.Utils;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.util.Locale;

/**
 * Speech for the source language. Unavailable until the engine has started and accepted the
 * language; network-only when its voice for the language needs a connection.
 */
public class TextToSpeechManager implements TextToSpeech.OnInitListener {
    public static final int STATUS_AVAILABLE = 0;
    public static final int STATUS_NETWORK_ONLY = 1;
    public static final int STATUS_UNAVAILABLE = 2;

    private final TextToSpeech tts;
    private final Locale locale;
    private int status = STATUS_UNAVAILABLE;
    /**
     * Counter behind the utterance ids utterance1, utterance2, and so on, so that each spoken text
     * has its own id.
     */
    private int utteranceCount = 0;
    private TextToSpeech.OnUtteranceCompletedListener completeListener;

    public TextToSpeechManager(Context context, String languageCode) {
        locale = Locale.forLanguageTag(languageCode);
        tts = new TextToSpeech(context, this);
        // One progress listener for the engine's life; it forwards each finished utterance to
        // whichever completion listener is set at that time.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // Read once into a local so that the null check and the call use the same
                // listener, even if setCompleteListener replaces it meanwhile.
                TextToSpeech.OnUtteranceCompletedListener listener = completeListener;
                if (listener != null)
                    listener.onUtteranceCompleted(utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
            }
        });
    }

    @Override
    public void onInit(int result) {
        // isLanguageAvailable returns negative values for missing data or an unsupported language,
        // so anything below LANG_AVAILABLE leaves the status unavailable.
        if (result != TextToSpeech.SUCCESS || tts.isLanguageAvailable(locale) < TextToSpeech.LANG_AVAILABLE)
            return;
        tts.setLanguage(locale);
        Voice voice = tts.getVoice();
        // A voice that needs the network gives network-only status, which
        // GlobalClass.ttsEnableToPlay accepts only while the device is online.
        status = (voice != null && voice.isNetworkConnectionRequired()) ? STATUS_NETWORK_ONLY : STATUS_AVAILABLE;
    }

    public int getStatus() {
        return status;
    }

    public void speak(String text) {
        String utteranceId = "utterance" + (++utteranceCount);
        Bundle params = new Bundle();
        params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        // QUEUE_FLUSH drops whatever is still queued or being spoken, so each call cuts off the
        // previous text.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, utteranceId);
    }

    public boolean isSpeaking() {
        return tts.isSpeaking();
    }

    public void setCompleteListener(TextToSpeech.OnUtteranceCompletedListener listener) {
        completeListener = listener;
    }
}
