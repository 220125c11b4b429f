/*
 * Read side of a player typed by album and track: current album, playlist, current track, playing
 * index and repeat mode, plus play-when-ready and refresh.
 */
package com.umeng;

import com.kunminx.player.bean.base.BaseAlbumItem;
import com.kunminx.player.bean.base.BaseMusicItem;

import java.util.List;

/**
 * 播放器状态指令源
 */
public interface PlayerStateSource<B extends BaseAlbumItem, M extends BaseMusicItem> {

    B getCurrentAlbum();

    List<M> getPlaylist();

    M getCurrentMusic();

    int getPlayingIndex();

    void setPlayWhenReady(boolean playWhenReady);

    void refresh();

    Enum getRepeatMode();
}
