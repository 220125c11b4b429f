// Stand-in for KunMinX player (com.kunminx.player, not served): one track of an album.
package com.kunminx.player.bean.base;

public class BaseMusicItem {
    private final String title;
    private final String artist;
    private final String coverImg;
    private final String url;

    public BaseMusicItem(String title, String artist, String coverImg, String url) {
        this.title = title;
        this.artist = artist;
        this.coverImg = coverImg;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getUrl() {
        return url;
    }
}
