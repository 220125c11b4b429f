// Stand-in for KunMinX player (com.kunminx.player, not served): progress of the current track, in milliseconds.
package com.kunminx.player.bean.dto;

public class PlayingMusic {
    private final int duration;
    private final int playerPosition;

    public PlayingMusic(int duration, int playerPosition) {
        this.duration = duration;
        this.playerPosition = playerPosition;
    }

    public int getDuration() {
        return duration;
    }

    public int getPlayerPosition() {
        return playerPosition;
    }
}
