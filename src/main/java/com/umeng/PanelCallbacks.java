/*
 * Static no-op counterparts of the two PanelStateListener callbacks; both ignore every argument,
 * including the listener, and return immediately.
 */
package com.umeng;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Empty implementations of the {@link PanelListeners.PanelStateListener} callbacks.
 */
public final class PanelCallbacks {

    public static void onPanelSlide(PanelListeners.PanelStateListener listener, View panel,
            float slideOffset) {
    }

    public static void onPanelStateChanged(PanelListeners.PanelStateListener listener, View panel,
            SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
    }
}
