package com.umeng;

import android.widget.SeekBar;

/**
 * Empty implementations of the {@link PanelListeners.SeekBarListener} callbacks a listener does not
 * need.
 */
public final class SeekBarCallbacks {

    public static void onProgressChanged(PanelListeners.SeekBarListener listener, SeekBar seekBar,
            int progress, boolean fromUser) {
    }

    public static void onStartTrackingTouch(PanelListeners.SeekBarListener listener, SeekBar seekBar) {
    }
}
