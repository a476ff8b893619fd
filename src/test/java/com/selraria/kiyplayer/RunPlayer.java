/*
 * Runs the player once under Robolectric and prints its screen: the song count, one title and
 * artist pair per list row, then the mini-player's title, artist and played/total time; it makes
 * no assertions.
 */
package com.selraria.kiyplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selraria.kiyplayer.Activity.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: puts the songs of -Dsongs=FILE (default src/test/resources/songs.txt) into the media
 * store, starts the app from its launcher intent and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunPlayer {

    @Test
    public void run() throws Exception {
        // Without -Dsongs, the default path is relative to the working directory.
        Device.addSongs(Device.readSongs(System.getProperty("songs", "src/test/resources/songs.txt")));
        PlayerActivity activity = Device.launch().get();

        System.out.println();
        System.out.println(text(activity, R.id.songsCount));
        RecyclerView list = activity.findViewById(R.id.musicView);
        // getChildCount counts only rows the RecyclerView has laid out, so a long list prints just
        // the rows that fit.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + text(row, R.id.songTitle) + "  |  " + text(row, R.id.songArtist));
        }
        System.out.println("Now playing: " + text(activity, R.id.minTitle) + " by " + text(activity, R.id.minArtist)
                + " (" + text(activity, R.id.timePlayed) + " / " + text(activity, R.id.songDur) + ")");
        System.out.println();
    }

    /**
     * A missing id throws NullPointerException; a view that is not a TextView throws
     * ClassCastException.
     */
    private static String text(PlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The lookup is scoped to one row, so each row reports its own title and artist.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
