/*
 * Drives playback through the player screen and the notification's actions, then checks the path
 * saved under "playing", the mini player's labels, the notification and the MediaPlayer state.
 * Most steps tap or click, which makes the app ask for MusicPlayer, and then call serve so that
 * the requested service actually runs. Where a step is checked without serve, only the saved path
 * and the labels have changed. Songs are listed as Alpha, Bravo and Charlie, so paths[i] is the
 * song at list position i.
 */
package com.selraria.kiyplayer;

import android.app.Notification;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.selraria.kiyplayer.Activity.Music.AllSongsNull;
import com.selraria.kiyplayer.Activity.PlayerActivity;
import com.selraria.kiyplayer.Helper.Songs;
import com.selraria.kiyplayer.Player.MusicPlayer;
import com.selraria.kiyplayer.Services.Backward;
import com.selraria.kiyplayer.Services.Forward;
import com.selraria.kiyplayer.Services.Pause;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackTest extends PlayerScreen {

    /**
     * A tap alone only records the choice; serve runs the MusicPlayer start the tap requested,
     * which creates the new MediaPlayer.
     */
    private void playSong(int position) {
        tapSong(position);
        serve(MusicPlayer.class);
    }

    @Test
    public void tapPlaysTheSongWithItsNotificationAndKeepsTheTime() throws Exception {
        playSong(0);
        MediaPlayer first = MusicPlayer.mediaPlayer;
        playSong(1);
        // Switching songs must release the previous player, leaving it in END rather than playing
        // alongside the new one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        assertEquals(paths[1], playing());
        assertTrue(MusicPlayer.mediaPlayer.isPlaying());
        assertEquals("Bravo", text(R.id.minTitle));
        // Bravo lasts 242000 ms, which is shown as 04:02.
        assertEquals("04:02", text(R.id.songDur));
        Notification shown = notification();
        assertEquals("Bravo", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bob Beat", shown.extras.getString(Notification.EXTRA_TEXT));
        // The notification has three actions, and the middle one carries the pause icon while a
        // song plays.
        assertEquals(3, shown.actions.length);
        assertEquals(R.drawable.pause, shown.actions[1].getIcon().getResId());
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Advancing the main looper 3 s lets the play timer tick; until then waits for its label
        // update, which comes back from another thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        until(() -> text(R.id.timePlayed).equals("00:03"));
        int saved = Integer.parseInt(prefs("count").getString("count", null));
        // The saved position must be at least the 3 s played and never ahead of the player itself.
        assertTrue(saved >= 3000 && saved <= MusicPlayer.mediaPlayer.getCurrentPosition());
        assertEquals(saved, ((SeekBar) activity.findViewById(R.id.seek)).getProgress());
    }

    @Test
    public void pausePlayButtonStartsThePlayerThenToggles() {
        // With nothing played yet, the first click starts the first listed song, Alpha.
        click(R.id.pauseplay);
        serve(MusicPlayer.class);
        assertEquals(paths[0], playing());
        assertTrue(MusicPlayer.mediaPlayer.isPlaying());

        click(R.id.pauseplay);
        assertFalse(MusicPlayer.mediaPlayer.isPlaying());
        assertEquals(R.mipmap.play, drawn(activity.findViewById(R.id.pauseplay)));
        assertEquals(R.drawable.play, notification().actions[1].getIcon().getResId());

        click(R.id.pauseplay);
        assertTrue(MusicPlayer.mediaPlayer.isPlaying());
        assertEquals(R.mipmap.pause, drawn(activity.findViewById(R.id.pauseplay)));
        assertEquals(R.drawable.pause, notification().actions[1].getIcon().getResId());
    }

    @Test
    public void nextAndPreviousWrapAtBothEnds() {
        // Charlie is last, so forward wraps to Alpha, and backward from Alpha wraps back to
        // Charlie.
        playSong(2);
        click(R.id.forward);
        assertEquals("Alpha", text(R.id.minTitle));
        assertEquals(paths[0], playing());
        serve(MusicPlayer.class);

        click(R.id.backward);
        assertEquals("Charlie", text(R.id.minTitle));
        assertEquals(paths[2], playing());
        click(R.id.backward);
        assertEquals("Bravo", text(R.id.minTitle));
        // Bravo is at list position 1, which is saved as text.
        assertEquals("1", prefs("playing").getString("position", null));
    }

    @Test
    public void shuffleAndTheFloatingButtonPlayARandomSong() {
        for (int button : new int[]{R.id.shuffle, R.id.fab}) {
            // Removing the saved path first makes sure the check below reads a value written by
            // this click, not one left by the previous button.
            prefs("playing").edit().remove("playing").commit();
            click(button);
            // The random pick is read back from the saved position and then matched against both
            // the path and the title.
            int position = Integer.parseInt(prefs("playing").getString("position", null));
            assertEquals(paths[position], playing());
            assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie").get(position), text(R.id.minTitle));
            serve(MusicPlayer.class);
            assertTrue(MusicPlayer.mediaPlayer.isPlaying());
        }
    }

    @Test
    public void releasingTheSeekBarSeeksAndSavesThePosition() {
        playSong(0);
        SeekBar seek = activity.findViewById(R.id.seek);
        // Moving the bar only relabels the elapsed time (60000 ms is 01:00); the player seeks and
        // the position is saved only when the finger is lifted.
        seek.setProgress(60000);
        assertEquals("01:00", text(R.id.timePlayed));

        long down = SystemClock.uptimeMillis();
        touch(seek, MotionEvent.ACTION_UP, down);
        Device.idle();
        assertEquals("60000", prefs("count").getString("count", null));
        assertEquals(60000, MusicPlayer.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void songEndPlaysTheNextOrTheSameWithRepeatOn() {
        playSong(2);
        // 3725000 ms is Charlie's full length, so its end fires and the next song wraps round to
        // Alpha.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3725000));
        assertEquals(paths[0], playing());
        assertEquals("Alpha", text(R.id.minTitle));
        serve(MusicPlayer.class);

        click(R.id.repeat);
        // 185000 ms is Alpha's length; with repeat on, its end restarts Alpha and requests
        // MusicPlayer again, and peek leaves that request in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(185000));
        assertEquals(paths[0], playing());
        assertEquals("Alpha", text(R.id.minTitle));
        assertEquals(MusicPlayer.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getComponent().getClassName());
    }

    @Test
    public void notificationActionsMoveThroughAllSongsAndPause() {
        playSong(0);

        // Forward from Alpha goes to Bravo; the two Backward taps then reach Alpha and wrap to
        // Charlie.
        tapAction(Forward.class);
        assertEquals(paths[1], playing());
        assertEquals("Bravo", text(R.id.minTitle));
        serve(MusicPlayer.class);

        tapAction(Backward.class);
        tapAction(Backward.class);
        assertEquals(paths[2], playing());
        serve(MusicPlayer.class);

        tapAction(Pause.class);
        assertFalse(MusicPlayer.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, notification().actions[1].getIcon().getResId());
        // While paused, the notification drops its ongoing flag, and it gets the flag back on
        // resume.
        assertEquals(0, notification().flags & Notification.FLAG_ONGOING_EVENT);
        tapAction(Pause.class);
        assertTrue(MusicPlayer.mediaPlayer.isPlaying());
        assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void notificationActionsBeforeAnyPlaylistPositionIsSavedStepTheSongList() {
        // Clearing "c" removes any saved playlist position, so the actions must step through the
        // whole song list.
        prefs("c").edit().clear().commit();
        tapAction(Backward.class);
        assertEquals(paths[2], playing());
        // With no player yet, Backward starts MusicPlayer and so does its step back; both run in turn.
        Robolectric.buildService(MusicPlayer.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        Device.idle();
        // This is the timer of the first run. Once the second run replaces it, it must have been
        // cancelled, and a cancelled java.util.Timer throws IllegalStateException on schedule.
        Timer replaced = MusicPlayer.timer;
        serve(MusicPlayer.class);
        assertThrows(IllegalStateException.class, () -> replaced.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));

        // From Charlie, Forward wraps to Alpha.
        tapAction(Forward.class);
        assertEquals(paths[0], playing());
    }

    @Test
    public void restartResumesTheSavedSongAtTheSavedPosition() {
        playSong(1);
        // Overwrites the saved position so that the resume point is known: 42000 ms.
        prefs("count").edit().putString("count", "42000").commit();
        // the app's process ends: its player and play timer are gone
        MusicPlayer.timer.cancel();
        MusicPlayer.mediaPlayer.stop();
        MusicPlayer.mediaPlayer = null;

        // Tearing down the activity must leave a MusicPlayer start request, which resumes Bravo at
        // the saved 42000 ms and posts its notification.
        controller.pause().stop().destroy();
        Device.idle();
        serve(MusicPlayer.class);
        assertTrue(MusicPlayer.mediaPlayer.isPlaying());
        assertEquals(42000, MusicPlayer.mediaPlayer.getCurrentPosition());
        assertEquals("Bravo", notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void allSongsNullListsTheSameSongsWithoutArt() {
        // AllSongsNull reads the same store rows as the launch did but leaves every bitmap null,
        // so no art file may be opened and left open.
        new AllSongsNull(RuntimeEnvironment.getApplication()).ListSongs();

        assertEquals(3, AllSongsNull.songsArrayList.size());
        Songs first = AllSongsNull.songsArrayList.get(0);
        assertEquals("Alpha", first.getTitle());
        assertEquals("Ann Arbor", first.getArtist());
        // The duration stays the raw millisecond text; only the views format it.
        assertEquals("185000", first.getDuration());
        assertEquals(paths[0], first.getData());
        assertNull(first.getBitmap());
        assertEquals(0, Device.artLeftOpen());
        // The shared adapter is expected to list the rebuilt songs.
        assertEquals(3, PlayerActivity.adapter.getItemCount());
    }
}
