package com.selraria.kiyplayer.Helper;

/**
 * One song of an open playlist: its title, artist, duration in milliseconds (as text) and DATA
 * path.
 */
public class ShowPlaylist {

    private String title;
    private String artist;
    private String duration;
    private String data;

    public ShowPlaylist(String title, String artist, String duration, String data) {
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getDuration() {
        return duration;
    }

    public String getData() {
        return data;
    }
}
