/*
 * Holds the player panel's display state as observable fields, so bound views refresh whenever a
 * field is set: title, artist and cover address as strings, the seek maximum and position as ints,
 * a playing flag, and the icon for the current play mode.
 */
package com.caldato.audio.player.model;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.ViewModel;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

/**
 * State of the player panel, filled from the player's LiveData by PlayerFragment.
 */
public class PlayerViewModel extends ViewModel {
    public final ObservableField<String> title = new ObservableField<>();
    public final ObservableField<String> artist = new ObservableField<>();
    public final ObservableField<String> coverImg = new ObservableField<>();
    public final ObservableInt maxSeekDuration = new ObservableInt();
    public final ObservableInt currentSeekPosition = new ObservableInt();
    public final ObservableBoolean isPlaying = new ObservableBoolean();
    public final ObservableField<MaterialDrawableBuilder.IconValue> playModeIcon = new ObservableField<>();
}
