// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, MSC): a vendor SDK with a native engine that no
// registry serves.
// Without the engine a session starts and at once ends with an error: no speech is recognised.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer {
    /** The error a session ends with here: the recognition engine is not installed. */
    public static final int ERROR_ENGINE_NOT_INSTALLED = 21001;

    private boolean listening;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(ERROR_ENGINE_NOT_INSTALLED);
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(RecognizerListener listener) {
        listening = true;
        listener.onBeginOfSpeech();
        listening = false;
        listener.onError(new SpeechError(ERROR_ENGINE_NOT_INSTALLED, "speech engine not installed"));
        listener.onEndOfSpeech();
        return ERROR_ENGINE_NOT_INSTALLED;
    }

    public boolean isListening() {
        return listening;
    }

    public void stopListening() {
        listening = false;
    }

    public void cancel() {
        listening = false;
    }
}
