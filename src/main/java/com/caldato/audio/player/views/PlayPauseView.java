package com.caldato.audio.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The round play/pause button of the player panel, drawn by {@link PlayPauseDrawable}.
 */
public class PlayPauseView extends FrameLayout {

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(new PlayPauseDrawable(context));
    }
}
