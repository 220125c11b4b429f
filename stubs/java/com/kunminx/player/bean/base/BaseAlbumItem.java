// Stand-in for KunMinX player (com.kunminx.player, not served): the album the player is given, its tracks in order.
package com.kunminx.player.bean.base;

import java.util.List;

public class BaseAlbumItem {
    private final List<? extends BaseMusicItem> musics;

    public BaseAlbumItem(List<? extends BaseMusicItem> musics) {
        this.musics = musics;
    }

    public List<? extends BaseMusicItem> getMusics() {
        return musics;
    }
}
