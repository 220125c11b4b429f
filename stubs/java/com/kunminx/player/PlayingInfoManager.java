// Stand-in for KunMinX player (com.kunminx.player, not served): the album, the current index and the repeat mode.
package com.kunminx.player;

import com.kunminx.player.bean.base.BaseAlbumItem;
import com.kunminx.player.bean.base.BaseMusicItem;

import java.util.Random;

public class PlayingInfoManager {

    public enum RepeatMode {
        LIST_CYCLE, SINGLE_CYCLE, RANDOM
    }

    private final Random random = new Random();
    private BaseAlbumItem album;
    private int index;
    private RepeatMode repeatMode = RepeatMode.LIST_CYCLE;

    void setAlbum(BaseAlbumItem album) {
        this.album = album;
        index = 0;
    }

    boolean hasMusic() {
        return album != null && !album.getMusics().isEmpty();
    }

    BaseMusicItem getCurrentMusic() {
        return album.getMusics().get(index);
    }

    void countNext() {
        int size = album.getMusics().size();
        index = repeatMode == RepeatMode.RANDOM ? random.nextInt(size) : (index + 1) % size;
    }

    void countPrevious() {
        int size = album.getMusics().size();
        index = repeatMode == RepeatMode.RANDOM ? random.nextInt(size) : (index + size - 1) % size;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    RepeatMode changeMode() {
        repeatMode = RepeatMode.values()[(repeatMode.ordinal() + 1) % RepeatMode.values().length];
        return repeatMode;
    }
}
