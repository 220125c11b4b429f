package com.umeng;

import android.view.View;
import android.widget.SeekBar;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Groups listener contracts that extend platform and library callbacks.
 */
public class PanelListeners {

    /**
     * Anything implementing this can be passed wherever SlidingUpPanelLayout.PanelSlideListener is
     * expected.
     */
    public interface PanelStateListener extends SlidingUpPanelLayout.PanelSlideListener {

        /**
         * Listener for monitoring events about sliding panes.
         */
        @Override
        void onPanelSlide(View panel, float slideOffset);

        /**
         * Called when a sliding pane's state changes
         *
         * @param panel The child view that was moved
         * @param previousState The previous state of the panel.
         * @param newState      The new state of the panel.
         */
        @Override
        void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                SlidingUpPanelLayout.PanelState newState);
    }

    /**
     * Usable wherever SeekBar.OnSeekBarChangeListener is expected. fromUser separates touch
     * changes from programmatic ones.
     */
    public interface SeekBarListener extends SeekBar.OnSeekBarChangeListener {

        @Override
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        @Override
        void onStartTrackingTouch(SeekBar seekBar);

        @Override
        void onStopTrackingTouch(SeekBar seekBar);
    }
}
