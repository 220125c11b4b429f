// Stand-in for KunMinX player (com.kunminx.player, not served): the track that became current.
package com.kunminx.player.bean.dto;

public class ChangeMusic {
    private final String title;
    private final String summary;
    private final String img;

    public ChangeMusic(String title, String summary, String img) {
        this.title = title;
        this.summary = summary;
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImg() {
        return img;
    }
}
