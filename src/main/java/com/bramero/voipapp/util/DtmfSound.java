/*
 * Loads the twelve key tones into a one-stream SoundPool on the DTMF stream when constructed, and
 * play sounds the tone stored at a key's index.
 */
package com.bramero.voipapp.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.bramero.voipapp.R;

/**
 * Local key tones of the dial pad: 1-9 for the digits, 10 for 0, 11 for * and 12 for #.
 */
public class DtmfSound {
    /**
     * Index 0 is a placeholder that is never loaded, so key numbers index both arrays directly.
     */
    private static final int[] TONES = {0, R.raw.dtmf1, R.raw.dtmf2, R.raw.dtmf3, R.raw.dtmf4, R.raw.dtmf5,
            R.raw.dtmf6, R.raw.dtmf7, R.raw.dtmf8, R.raw.dtmf9, R.raw.dtmf0, R.raw.dtmf11, R.raw.dtmf12};
    private final SoundPool pool = new SoundPool(1, AudioManager.STREAM_DTMF, 0);
    private final int[] sounds = new int[TONES.length];

    public DtmfSound(Context context) {
        for (int i = 1; i < TONES.length; i++) {
            sounds[i] = pool.load(context, TONES[i], 1);
        }
    }

    public void play(int key) {
        // Keys outside 1 to 12 are ignored, and because SoundPool loads asynchronously, a tone
        // that is still loading may not play.
        if (key > 0 && key < sounds.length) {
            pool.play(sounds[key], 1f, 1f, 0, 0, 1f);
        }
    }
}
