/*
 * Singleton whose ToneGenerator is made on the first error() and then reused. A RuntimeException
 * while making it or playing is printed, and no sound plays.
 */
package com.ke51.selservice.utlis.tts;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short alert sounds; error() plays the error tone when a code finds nothing.
 */
public class SoundUtils {
    private static final SoundUtils ourInstance = new SoundUtils();
    private ToneGenerator tone;

    public static SoundUtils get() {
        return ourInstance;
    }

    private SoundUtils() {
    }

    public void error() {
        try {
            // If construction threw, tone is still null, so the next call tries again.
            if (tone == null) {
                tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            }
            tone.startTone(ToneGenerator.TONE_PROP_NACK, 300);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
