/*
 * Checks what the launched screen shows and how its controls behave: the listed songs and their
 * labels, the restored mini player and the sheet size, the control layout on a phone, search, the
 * repeat toggle, the back key's order through the overlays, and a double tap. Each test starts
 * from PlayerScreen's launch with three songs, and some tests relaunch after setting preferences.
 */
package com.selraria.kiyplayer;

import android.graphics.Point;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selraria.kiyplayer.Activity.PlayerActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerActivityTest extends PlayerScreen {

    @Test
    public void startListsEverySongAndRestoresTheMiniPlayer() throws Exception {
        // A saved position of 65000 ms, set before the relaunch, must come back as 01:05 on the
        // mini player and as the seek bar's progress.
        prefs("count").edit().putString("count", "65000").commit();
        launch();

        assertEquals("Showing All 3 Songs", text(R.id.songsCount));
        // Every album art file opened to build the list must be closed again.
        assertEquals(0, Device.artLeftOpen());
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles(R.id.musicView));
        assertEquals("Ann Arbor - 03:05", ((TextView) row(R.id.musicView, 0).findViewById(R.id.songArtist)).getText().toString());
        // Charlie's 3725000 ms reaches an hour, so the label gains an hour field: 01:02:05.
        assertEquals("Cat Choir - 01:02:05", ((TextView) row(R.id.musicView, 2).findViewById(R.id.songArtist)).getText().toString());

        assertEquals("Alpha", text(R.id.minTitle));
        assertEquals("Ann Arbor", text(R.id.minArtist));
        assertEquals("03:05", text(R.id.songDur));
        assertEquals("01:05", text(R.id.timePlayed));
        for (int id : new int[]{R.id.minTitle, R.id.minArtist, R.id.songDur}) {
            // A zero width would mean the mini player's labels were never laid out.
            assertTrue(activity.findViewById(id).getWidth() > 0);
        }
        SeekBar seek = activity.findViewById(R.id.seek);
        // The seek bar spans the restored song, Alpha, at 185000 ms.
        assertEquals(185000, seek.getMax());
        assertEquals(65000, seek.getProgress());

        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        int statusBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(statusBar > 0);
        // The now-playing sheet fills the screen below the status bar; a 2000 px screen with a 72
        // px status bar gives 1928.
        assertEquals(screen.y - statusBar, activity.findViewById(R.id.nowPlaying).getLayoutParams().height);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onAPhoneTheFloatingButtonClearsTheMiniPlayerAndEachControlLabelFitsItsButton() {
        // With native graphics, the line counts and widths checked below come from real text
        // layout.
        View fab = activity.findViewById(R.id.fab);
        int[] fabAt = new int[2], sheetAt = new int[2];
        fab.getLocationInWindow(fabAt);
        activity.findViewById(R.id.nowPlaying).getLocationInWindow(sheetAt);
        // The button's bottom edge must not reach below the sheet's top edge.
        assertTrue(fabAt[1] + fab.getHeight() <= sheetAt[1]);
        for (int id : new int[]{R.id.backward, R.id.pauseplay, R.id.forward, R.id.repeat, R.id.shuffle}) {
            TextView button = activity.findViewById(id);
            assertEquals(1, button.getLineCount());
            // Each label must take one line that fits inside the width left after padding.
            assertTrue(button.getLayout().getLineWidth(0)
                    <= button.getWidth() - button.getTotalPaddingLeft() - button.getTotalPaddingRight());
        }
    }

    @Test
    public void searchFiltersByTitleOrArtistIgnoringCase() throws Exception {
        SearchView search = activity.findViewById(R.id.searchBar);

        // Matching ignores case and checks both title and artist: "CAT" finds Charlie through its
        // artist Cat Choir. Filtering runs on another thread, hence until.
        search.setQuery("bRaV", false);
        until(() -> titles(R.id.musicView).equals(Collections.singletonList("Bravo")));

        search.setQuery("CAT", false);
        until(() -> titles(R.id.musicView).equals(Collections.singletonList("Charlie")));

        search.setQuery("zzz", false);
        until(() -> titles(R.id.musicView).isEmpty());

        // An empty query restores the full list.
        search.setQuery("", false);
        until(() -> titles(R.id.musicView).equals(Arrays.asList("Alpha", "Bravo", "Charlie")));
    }

    @Test
    public void repeatToggleIsKeptAcrossRestarts() throws Exception {
        assertEquals(R.mipmap.unrepeat, drawn(activity.findViewById(R.id.repeat)));

        click(R.id.repeat);
        assertEquals("Repeat on", ShadowToast.getTextOfLatestToast());
        // The stored flag is the inverse of the toggle, so "Repeat on" stores false. Each read
        // uses the opposite default, so a missing key would fail.
        assertEquals(false, prefs("looping").getBoolean("looping", true));
        assertEquals(R.mipmap.repeat, drawn(activity.findViewById(R.id.repeat)));

        // A relaunch must redraw the repeat icon from the stored flag.
        launch();
        assertEquals(R.mipmap.repeat, drawn(activity.findViewById(R.id.repeat)));
        click(R.id.repeat);
        assertEquals("Repeat off", ShadowToast.getTextOfLatestToast());
        assertEquals(true, prefs("looping").getBoolean("looping", false));
        assertEquals(R.mipmap.unrepeat, drawn(activity.findViewById(R.id.repeat)));
    }

    @Test
    public void backClosesTheSheetThenOneOverlayAtATime() {
        // Back first collapses the expanded sheet, then hides one overlay per press (the open
        // playlist before the chooser), and it finishes the activity only when none is open.
        click(R.id.nowPlayingLay);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, PlayerActivity.bottomSheetBehavior.getState());
        back();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, PlayerActivity.bottomSheetBehavior.getState());

        click(R.id.playlistIcon);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addToPlaylist).getVisibility());
        back();
        assertEquals(View.GONE, activity.findViewById(R.id.addToPlaylist).getVisibility());

        activity.findViewById(R.id.addToPlaylist).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.showPlaylist).setVisibility(View.VISIBLE);
        back();
        // Closing the open playlist brings back the list of playlists inside the chooser, which
        // stays visible.
        assertEquals(View.GONE, activity.findViewById(R.id.showPlaylist).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.foundPlaylists).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addToPlaylist).getVisibility());

        back();
        assertEquals(View.GONE, activity.findViewById(R.id.addToPlaylist).getVisibility());
        back();
        assertTrue(activity.isFinishing());
    }

    /**
     * Idles after the key so that posted visibility changes land before the checks.
     */
    private void back() {
        activity.onBackPressed();
        Device.idle();
    }

    @Test
    public void doubleTapQueuesTheSongWithoutPlayingIt() {
        // Two touches 100 ms apart fall within the double-tap time; idling 400 ms more lets the
        // single-tap wait run out without playing.
        touchSong(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touchSong(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertEquals("song added to play next", ShadowToast.getTextOfLatestToast());
        // The mini player still shows Alpha, so nothing new was played.
        assertEquals("Alpha", text(R.id.minTitle));
    }
}
