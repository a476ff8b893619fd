/*
 * Exercises the long-press song menu and playlists: deleting a song's file, creating named
 * playlists, adding songs to them, opening one, and playing and stepping through its songs from
 * the screen and the notification. Playlists are checked through the "playlists" and "added"
 * preferences and through the listed views. The private helpers build on each other: openMix makes
 * a playlist Mix holding Alpha and Charlie and opens it, and playFromMix then plays its first
 * listed song.
 */
package com.selraria.kiyplayer;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selraria.kiyplayer.Activity.PlayerActivity;
import com.selraria.kiyplayer.Player.MusicPlayer;
import com.selraria.kiyplayer.Services.Backward;
import com.selraria.kiyplayer.Services.Forward;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaylistTest extends PlayerScreen {

    private void createPlaylist(String name) {
        // Opens the new-playlist form, fills in the name and submits it.
        click(R.id.createPlaylistBtn);
        ((EditText) activity.findViewById(R.id.newPlaylistEt)).setText(name);
        click(R.id.newPlaylistBtn);
    }

    private void tapPlaylist(String name) {
        RecyclerView found = activity.findViewById(R.id.foundPlaylistsView);
        // Only attached rows are searched; a name not found fails the test.
        for (int i = 0; i < found.getChildCount(); i++) {
            Button playlist = (Button) found.getChildAt(i);
            if (playlist.getText().toString().equals(name)) {
                playlist.performClick();
                Device.idle();
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private void addToPlaylist(int song, String playlist) {
        // The long press opens the song menu, whose playlist entry shows the chooser where the
        // playlist is picked.
        longPressSong(song);
        click(R.id.songPlaylist);
        tapPlaylist(playlist);
    }

    @Test
    public void longPressDeletesTheSongFileAndRow() throws Exception {
        longPressSong(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.showMenu).getVisibility());
        click(R.id.deleteSong);
        // The file itself must be gone, and the toast names its path.
        assertFalse(new File(paths[0]).exists());
        assertEquals("1 file deleted -> " + paths[0], ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.showMenu).getVisibility());
        // The list is expected to refresh only after a 1 s wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("Bravo", "Charlie"), titles(R.id.musicView));

        // Bravo, now at position 0, loses its file first, so deleting it must report "File not
        // found!" and keep both rows.
        new File(paths[1]).delete();
        longPressSong(0);
        click(R.id.deleteSong);
        assertEquals("File not found!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, PlayerActivity.adapter.getItemCount());

        SearchView search = activity.findViewById(R.id.searchBar);
        // With the filter on, position 0 is Charlie, so deleting it must remove Charlie and not
        // Bravo, which is at position 0 of the full list.
        search.setQuery("charlie", false);
        until(() -> titles(R.id.musicView).equals(Arrays.asList("Charlie")));
        longPressSong(0);
        click(R.id.deleteSong);
        search.setQuery("", false);
        until(() -> titles(R.id.musicView).equals(Arrays.asList("Bravo")));
    }

    @Test
    public void createPlaylistNeedsAName() {
        click(R.id.playlistIcon);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.foundPlaylists).getVisibility());
        // A name of spaces only is rejected, and nothing is stored.
        createPlaylist("   ");
        assertEquals("Playlist name cannot be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs("playlists").getAll().isEmpty());

        createPlaylist("Mix");
        assertEquals("Playlist Created", ShadowToast.getTextOfLatestToast());
        // The single stored value is the playlist's name.
        assertEquals(Arrays.asList("Mix"), Arrays.asList(prefs("playlists").getAll().values().toArray()));
        assertEquals(View.GONE, activity.findViewById(R.id.addToPlaylist).getVisibility());

        click(R.id.playlistIcon);
        // Reopening must list Mix, or tapPlaylist fails.
        tapPlaylist("Mix");
    }

    @Test
    public void longPressAddsTheSongToAListedOrANewPlaylist() {
        click(R.id.playlistIcon);
        createPlaylist("Mix");

        addToPlaylist(0, "Mix");
        assertEquals("Alpha Added to Mix", ShadowToast.getTextOfLatestToast());
        // Each added song is stored under its path, with its playlist's name as the value.
        assertEquals("Mix", prefs("added").getString(paths[0], null));
        assertEquals(View.GONE, activity.findViewById(R.id.addToPlaylist).getVisibility());

        longPressSong(1);
        click(R.id.songPlaylist);
        // Creating a playlist from the song menu adds the pressed song to it at once.
        createPlaylist("Road");
        assertEquals("Bravo Added to Road", ShadowToast.getTextOfLatestToast());
        assertEquals("Road", prefs("added").getString(paths[1], null));
    }

    /** Mix holds Alpha and Charlie and is open; gives its titles as listed. */
    private List<String> openMix() {
        click(R.id.playlistIcon);
        createPlaylist("Mix");
        addToPlaylist(0, "Mix");
        addToPlaylist(2, "Mix");
        // The chooser is opened again because adding a song closes it.
        click(R.id.playlistIcon);
        tapPlaylist("Mix");
        return titles(R.id.playlistView);
    }

    @Test
    public void openPlaylistShowsItsSongsAndCount() {
        // Compared as sets, since the order in which Mix lists its songs is not fixed here.
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Charlie")), new HashSet<>(openMix()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.showPlaylist).getVisibility());
        assertEquals("Mix - Playlist", text(R.id.playlistName));
        assertEquals("2 Songs", text(R.id.playlistCount));

        // Two back presses close the open playlist and then the chooser.
        activity.onBackPressed();
        activity.onBackPressed();
        click(R.id.playlistIcon);
        createPlaylist("Empty");
        click(R.id.playlistIcon);
        tapPlaylist("Empty");
        assertEquals("Empty - Playlist", text(R.id.playlistName));
        assertEquals("0 Songs", text(R.id.playlistCount));
    }

    /** Plays the first song of Mix; gives Mix's titles as listed. */
    private List<String> playFromMix() {
        List<String> listed = openMix();
        ((RecyclerView) activity.findViewById(R.id.playlistView)).getChildAt(0).performClick();
        Device.idle();
        serve(MusicPlayer.class);
        return listed;
    }

    private String pathOf(String title) {
        // Titles map to paths by their position in the song list.
        return paths[Arrays.asList("Alpha", "Bravo", "Charlie").indexOf(title)];
    }

    @Test
    public void playlistSongsPlayAndMoveWithinThePlaylist() {
        List<String> mix = playFromMix();
        // The playing playlist position is saved under "c" as text.
        assertEquals("0", prefs("c").getString("playlistpos", null));
        assertEquals(pathOf(mix.get(0)), playing());
        assertEquals(mix.get(0), text(R.id.minTitle));

        // With two songs, forward goes from 0 to 1 and then wraps to 0, and backward from 0 wraps
        // to 1.
        click(R.id.forward);
        assertEquals(pathOf(mix.get(1)), playing());
        click(R.id.forward);
        assertEquals(pathOf(mix.get(0)), playing());
        click(R.id.backward);
        assertEquals(pathOf(mix.get(1)), playing());
        assertEquals(mix.get(1), text(R.id.minTitle));
        serve(MusicPlayer.class);

        // 3725000 ms outlasts either song, so the playing one, mix.get(1), ends and the playlist
        // wraps to mix.get(0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3725000));
        assertEquals(pathOf(mix.get(0)), playing());
    }

    @Test
    public void afterARestartThePlaylistIsGoneAndEveryStepTakesTheSongList() throws Exception {
        playFromMix();
        // The relaunch clears the app's statics, so the playlist is forgotten and the mini title
        // is expected to read "Playlist".
        launch();
        assertEquals("Playlist", text(R.id.minTitle));

        // Every step, from the buttons and the notification alike, now goes by song list position:
        // forward to Bravo, back to Alpha.
        click(R.id.forward);
        assertEquals(paths[1], playing());
        click(R.id.backward);
        assertEquals(paths[0], playing());
        tapAction(Forward.class);
        assertEquals(paths[1], playing());
        tapAction(Backward.class);
        assertEquals(paths[0], playing());

        controller.pause().stop().destroy();
        serve(MusicPlayer.class);
        // Alpha's end after 185000 ms plays Bravo, the next song in the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(185000));
        assertEquals(paths[1], playing());
    }

    @Test
    public void notificationActionsMoveWithinThePlayingPlaylist() {
        List<String> mix = playFromMix();

        // Notification actions wrap within the two-song playlist just as the buttons do.
        tapAction(Forward.class);
        assertEquals(pathOf(mix.get(1)), playing());
        tapAction(Forward.class);
        assertEquals(pathOf(mix.get(0)), playing());
        tapAction(Backward.class);
        assertEquals(pathOf(mix.get(1)), playing());
        assertEquals(mix.get(1), text(R.id.minTitle));
    }
}
