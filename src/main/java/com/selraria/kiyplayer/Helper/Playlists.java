/*
 * Holds a playlist's name, set once in the constructor and only read afterwards.
 */
package com.selraria.kiyplayer.Helper;

public class Playlists {

    private String name;

    public Playlists(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
