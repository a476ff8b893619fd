package com.selraria.kiyplayer.Helper;

import android.graphics.Bitmap;

/**
 * One song of the media store: its title, artist, duration in milliseconds (as text), DATA path
 * and album art, which is null when no art was decoded.
 */
public class Songs {

    private String title;
    private String artist;
    private String duration;
    private String data;
    private Bitmap bitmap;

    public Songs(String title, String artist, String duration, String data, Bitmap bitmap) {
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.data = data;
        this.bitmap = bitmap;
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

    public Bitmap getBitmap() {
        return bitmap;
    }
}
