package com.privizo.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Marks each heart beat shown on the measure page with a short beep.
 */
public class BeatNotifier {
    private final ToneGenerator tone;

    public BeatNotifier(Context context) {
        tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
    }

    public void notifyBeat() {
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, 80);
    }
}
