/*
 * A lazily made, synchronized singleton. Creating it starts TextToSpeech, which finishes
 * asynchronously. Until its listener reports success, speak() only keeps the latest text,
 * replacing any earlier one, and that text is spoken once ready. After that, texts queue behind
 * speech already playing. If initialization fails, ready stays false and nothing is ever spoken.
 */
package com.ke51.selservice.utlis.tts;

import android.speech.tts.TextToSpeech;

import com.ke51.selservice.App;

import java.util.Locale;

/**
 * Speaks prompts and payment results through Android's TextToSpeech, in Chinese.
 */
public class SpeechUtils {
    private static SpeechUtils ourInstance;
    private TextToSpeech tts;
    private boolean ready;
    private String pending;

    public static synchronized SpeechUtils get() {
        if (ourInstance == null) {
            ourInstance = new SpeechUtils();
        }
        return ourInstance;
    }

    private SpeechUtils() {
        tts = new TextToSpeech(App.getContext(), status -> {
            if (status == TextToSpeech.SUCCESS) {
                tts.setLanguage(Locale.CHINA);
                ready = true;
                if (pending != null) {
                    // ready is already true here, so this call reaches tts.speak instead of
                    // storing the text again.
                    speak(pending);
                    pending = null;
                }
            }
        });
    }

    public void speak(String text) {
        if (!ready) {
            pending = text;
            return;
        }
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
    }
}
