/*
 * Player control contract, generic over album and track item types, adding initialization with a
 * context and config, album loading, seeking, play and pause, skipping, repeat and shuffle toggles
 * and index selection on top of the player plugin and state source contracts.
 */
package com.umeng;

import android.content.Context;

import com.kunminx.player.bean.base.BaseAlbumItem;
import com.kunminx.player.bean.base.BaseMusicItem;
import com.kunminx.player.contract.PlayerConfig;
import com.kunminx.player.contract.PlayerPlugin;

public interface PlaybackController<B extends BaseAlbumItem, M extends BaseMusicItem> extends PlayerPlugin, PlayerStateSource {

    void init(Context context, PlayerConfig config);

    void setAlbum(B album);

    void seekTo(int position);

    String formatTime(int millis);

    void reload();

    void refresh2();

    boolean isPlaying();

    boolean isLoading();

    void play();

    void pause();

    void clear();

    void skipToNext();

    void skipToPrevious();

    void toggleRepeat();
    void toggleShuffle();

    boolean isRepeat();

    void setCurrentIndex(int index);

    void playAlbum(B album, int index);
}
