/*
 * One SpeechRecognizer is made on the first startListening and reused until destroy, which
 * releases it so the next start makes a new one. The listening flag is set just before each start
 * and cleared by stopListening, destroy, an error or a result; onEndOfSpeech leaves it set.
 * Callbacks read the outer listener at the moment they fire, so a listener swapped between start
 * and result receives that result. As with any SpeechRecognizer, these calls belong on the main
 * thread.
 */
package app.integrity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * Speech recognition of the pronunciation pages, on the device's recognition service
 * (android.speech.SpeechRecognizer). startListening asks for one utterance in the language set
 * with setLanguage (a BCP 47 tag); the Listener hears when the recogniser is ready, the best
 * result (onWordSpoken), the end of speech and errors (SpeechRecognizer.ERROR_* codes). Mode 1
 * asks for short utterances (single words: the web-search language model), any other mode for
 * free speech. Without a recognition service isAvailable is false and nothing is started.
 */
public class SpeechHelper {

    public interface Listener {
        void onRecognizerReady();

        void onSpeechError(int errorCode);

        void onSpeechEnd();

        void onWordSpoken(String recognizedText);
    }

    /**
     * Starts at 1, so the short-utterance model is used until setMode changes it.
     */
    public int mode = 1;
    /**
     * While null, the language extras are left out of the request.
     */
    public String language;
    public Listener listener;
    public SpeechRecognizer recognizer;
    public boolean listening;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isListening() {
        return listening;
    }

    public boolean isAvailable(Context context) {
        return context != null && SpeechRecognizer.isRecognitionAvailable(context);
    }

    public void startListening(Context context) {
        if (!isAvailable(context)) return;
        // The callback object is attached once, when the recognizer is created, and serves every
        // later session.
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(new RecognitionCallbacks());
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Example: mode 1 gives LANGUAGE_MODEL_WEB_SEARCH; 0, 2 or any other value gives
        // LANGUAGE_MODEL_FREE_FORM.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, mode == 1 ? RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH : RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if (language != null) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language);
        }
        // Only one hypothesis is asked for, which matches onResults reading just the first entry.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        // Set before the call, so isListening reads true from the start until a result, an error
        // or a stop.
        listening = true;
        recognizer.startListening(intent);
    }

    public void stopListening() {
        // The recognizer's stop is sent only while a session runs; the flag is cleared either way.
        if (recognizer != null && listening) {
            recognizer.stopListening();
        }
        listening = false;
    }

    public void destroy() {
        listening = false;
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    public class RecognitionCallbacks implements RecognitionListener {
        @Override
        public void onReadyForSpeech(Bundle params) {
            if (listener != null) listener.onRecognizerReady();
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
            if (listener != null) listener.onSpeechEnd();
        }

        @Override
        public void onError(int error) {
            listening = false;
            if (listener != null) listener.onSpeechError(error);
        }

        @Override
        public void onResults(Bundle results) {
            listening = false;
            // A missing bundle, missing list or empty list gives onWordSpoken(null), so listeners
            // must accept null.
            ArrayList<String> texts = results != null ? results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) : null;
            if (listener != null) listener.onWordSpoken(texts != null && !texts.isEmpty() ? texts.get(0) : null);
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
