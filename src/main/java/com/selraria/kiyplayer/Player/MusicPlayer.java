/*
 * Runs one shared MediaPlayer through static members, so every screen and notification action
 * controls the same playback. start releases any earlier player and prepares the new file. Once
 * prepared, it resumes the stored position, posts the media notification, starts a timer that
 * mirrors the position into the player screen and preferences, and installs a completion handler
 * that passes the next step to a list adapter. autoPausePlay toggles playback and rebuilds the
 * notification to match it. SongsAdapter.ctx must be set before any of these run, and onCreate
 * replays the last stored path.
 */
package com.selraria.kiyplayer.Player;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.selraria.kiyplayer.Activity.Music.AllSongs;
import com.selraria.kiyplayer.Activity.PlayerActivity;
import com.selraria.kiyplayer.Adapter.PlayListAdapter;
import com.selraria.kiyplayer.Adapter.ShowPlaylistAdapter;
import com.selraria.kiyplayer.Adapter.SongsAdapter;
import com.selraria.kiyplayer.Helper.ConvertToTime;
import com.selraria.kiyplayer.R;
import com.selraria.kiyplayer.Services.Backward;
import com.selraria.kiyplayer.Services.Forward;
import com.selraria.kiyplayer.Services.Pause;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays the requested song and keeps the media notification and the player screen in sync.
 */

public class MusicPlayer extends Service {

    /**
     * The player shared by every static method here; start replaces it for each new song.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Ticks while a song plays; start cancels the earlier one, so only one instance updates the
     * position.
     */
    public static Timer timer;
    /**
     * Created by start on the calling thread's Looper; runOnUiThread posts to it, so timer work
     * reaches the UI thread.
     */
    static Handler handler;
    /**
     * The most recent playback position in milliseconds, kept as text for preferences and the
     * TextView.
     */
    static String progress;
    /**
     * Resource id of the middle notification action, the pause icon while playing and the play
     * icon while paused.
     */
    private static int drawable;
    public static NotificationCompat.Builder mBuils;
    public static NotificationManager manager;

    // passes audio path and start playing
    public static void start(@NonNull String path) {

        // new Handler() binds to the current thread's Looper and throws if that thread has none,
        // so start must run on a Looper thread such as the main thread.
        handler = new Handler();

        try {
            // A null path, for example when no song was ever stored, leaves the current player and
            // notification untouched.
            if (path != null) {
                // The old song is stopped and released before a new instance replaces
                // mediaPlayer, so two tracks don't play at once and its native player is freed.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }

                // shutting down the notification action services
                Context context = SongsAdapter.ctx;
                // Stops the three notification action services before the new song's notification
                // re-registers them.
                context.stopService(new Intent(SongsAdapter.ctx, Forward.class));
                context.stopService(new Intent(SongsAdapter.ctx, Backward.class));
                context.stopService(new Intent(SongsAdapter.ctx, Pause.class));

                mediaPlayer = new MediaPlayer();
                // An unreadable path makes setDataSource or prepare throw IOException; it is
                // caught at the end, so nothing starts playing.
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // when mediaplayer is ready, start playing audio
                        mp.start();
                        SharedPreferences sharedPreferences = SongsAdapter.ctx.getSharedPreferences("count", Context.MODE_PRIVATE);
                        String counting = sharedPreferences.getString("count", null);

                        if (counting != null) {
                            // Resumes from the position stored under "count", a number of
                            // milliseconds saved by the timer below.
                            seek(Integer.parseInt(counting));
                        }

                        sharedPreferences = SongsAdapter.ctx.getSharedPreferences("playing", Context.MODE_PRIVATE);
                        String title = sharedPreferences.getString("title", null);
                        // Title and artist come from the "playing" preferences; a missing key
                        // yields null, so the notification shows no text there.
                        String artist = sharedPreferences.getString("Artist", null);

                        // this portion is for creating notification pane with custom pause, previous and next buttons
                        drawable = R.drawable.pause;

                        Intent musicIntent = new Intent(SongsAdapter.ctx, PlayerActivity.class);
                        musicIntent.setAction(Intent.ACTION_MEDIA_BUTTON);
                        musicIntent.putExtra("playing", 0);
                        // Tapping the notification body opens PlayerActivity with a "playing"
                        // extra of 0.
                        PendingIntent musicPendingIntent = PendingIntent.getActivity(SongsAdapter.ctx, 0, musicIntent, 0);

                        // The notification uses channel "playing", and its actions are ordered
                        // back, pause, next, which are indexes 0, 1 and 2 in the compact view.
                        mBuils = new NotificationCompat.Builder(SongsAdapter.ctx, "playing")
                                .setSmallIcon(R.mipmap.app_icon)
                                .setContentTitle(title)
                                .setContentText(artist)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setContentIntent(musicPendingIntent)
                                .addAction(R.drawable.back, "",
                                        PendingIntent.getService(SongsAdapter.ctx, 0, new Intent(SongsAdapter.ctx, Backward.class), 0))
                                .addAction(drawable, "",
                                        PendingIntent.getService(SongsAdapter.ctx, 0, new Intent(SongsAdapter.ctx, Pause.class), 0))
                                .addAction(R.drawable.next, "",
                                        PendingIntent.getService(SongsAdapter.ctx, 0, new Intent(SongsAdapter.ctx, Forward.class), 0))
                                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2))
                                .setOngoing(true);
                        manager = (NotificationManager) SongsAdapter.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Notification id 0 is shared with autoPausePlay, so each call replaces
                        // the same notification instead of adding one.
                        manager.notify(0, mBuils.build());

                        // timer thing for seekbar to change with song and to store the played position;
                        // the previous song's timer is cancelled so only one keeps ticking
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // TimerTask runs on the Timer's own thread, so view updates are
                                // posted to the handler.
                                MusicPlayer.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // While paused nothing is written, so the stored "count"
                                        // keeps the paused position.
                                        if (mediaPlayer.isPlaying()) {
                                            if (PlayerActivity.milliTimePlayed != null) {
                                                SharedPreferences sharedPreferences = SongsAdapter.ctx.getSharedPreferences("count", Context.MODE_PRIVATE);
                                                PlayerActivity.milliTimePlayed.setText(String.valueOf(mediaPlayer.getCurrentPosition()));
                                                progress = String.valueOf(mediaPlayer.getCurrentPosition());

                                                // Saving the position on each tick lets the next
                                                // start resume from it.
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putString("count", progress);
                                                editor.apply();
                                                editor.commit();

                                                PlayerActivity.milliTimePlayed.setText(progress);

                                                if (PlayerActivity.timePlayed != null) {
                                                    ConvertToTime.convert(PlayerActivity.milliTimePlayed, PlayerActivity.timePlayed);
                                                }

                                                if (PlayerActivity.mSeek != null) {
                                                    // Progress is the raw millisecond position, so it
                                                    // lines up only with a seekbar whose range is in
                                                    // milliseconds.
                                                    PlayerActivity.mSeek.setProgress(Integer.parseInt(progress));
                                                }
                                            } else {
                                                // With no player screen, a detached TextView is
                                                // created and filled with the stored position, or
                                                // "0" when none is stored. On the next tick it is
                                                // non-null, so the branch above runs.
                                                PlayerActivity.milliTimePlayed = new TextView(SongsAdapter.ctx);
                                                SharedPreferences sharedPreferences = SongsAdapter.ctx.getSharedPreferences("count", Context.MODE_PRIVATE);

                                                if (sharedPreferences.getString("count", null) != null) {
                                                    PlayerActivity.milliTimePlayed.setText(sharedPreferences.getString("count", null));
                                                } else {
                                                    PlayerActivity.milliTimePlayed.setText("0");
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }, 1000, 500);

                        MusicPlayer.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                SharedPreferences sharedPreferences1 = SongsAdapter.ctx.getSharedPreferences("c", MODE_PRIVATE);
                                SharedPreferences.Editor edd = sharedPreferences1.edit();
                                // "looping" defaults to true when unset. True calls complete on
                                // the adapter and false calls repeat, each given the current song.
                                boolean looping = SongsAdapter.ctx.getSharedPreferences("looping", Context.MODE_PRIVATE)
                                        .getBoolean("looping", true);

                                // "playlistpos" defaults to "1" when it was never stored. "1"
                                // selects the all-songs adapter; any other value selects the
                                // playlist adapter while a playlist song is loaded.
                                if (sharedPreferences1.getString("playlistpos", null) == null) {
                                    edd.putString("playlistpos", "1");
                                    edd.apply();
                                    edd.commit();
                                }

                                if (looping) {
                                    // The all-songs adapter is also used whenever no playlist song
                                    // is set, even if "playlistpos" says otherwise.
                                    if (sharedPreferences1.getString("playlistpos", null).equals("1") || ShowPlaylistAdapter.playingSong == null) {
                                        PlayerActivity.adapter.complete(SongsAdapter.playingSong);
                                    } else {
                                        PlayListAdapter.adapterPlaylist.complete(ShowPlaylistAdapter.playingSong);
                                    }
                                } else {
                                    if (sharedPreferences1.getString("playlistpos", null).equals("1") || ShowPlaylistAdapter.playingSong == null) {
                                        PlayerActivity.adapter.repeat(SongsAdapter.playingSong);
                                    } else {
                                        PlayListAdapter.adapterPlaylist.repeat(ShowPlaylistAdapter.playingSong);
                                    }
                                }
                            }
                        });
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // stops mediaplayer
    public static void stop() {
        // Stops without releasing; the next start releases this instance before making a new one.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    // pause mediaplayer
    public static void pause() {
        // Each control checks for a player first, so it does nothing before the first start.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    // play mediaplayer
    public static void play() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    // seeks mediaplayer to given position
    public static void seek(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Relies on the handler made by start; a call before any start finds it null.
     */
    private static void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    // auto pause & play for notification pane
    public static void autoPausePlay() {

        // Toggles playback: a paused player is resumed with a pause icon, and a playing one is
        // paused with a play icon.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {

            mediaPlayer.start();

            SharedPreferences mPreferences = SongsAdapter.ctx.getSharedPreferences("playing", MODE_PRIVATE);

            String title = mPreferences.getString("title", null);
            String artist = mPreferences.getString("Artist", null);

            drawable = R.drawable.pause;

            Intent musicIntent = new Intent(SongsAdapter.ctx, PlayerActivity.class);
            musicIntent.setAction(Intent.ACTION_MEDIA_BUTTON);
            musicIntent.putExtra("playing", 0);
            PendingIntent musicPendingIntent = PendingIntent.getActivity(SongsAdapter.ctx, 0, musicIntent, 0);

            mBuils = new NotificationCompat.Builder(SongsAdapter.ctx, "playing")
                    .setSmallIcon(R.mipmap.app_icon)
                    .setContentTitle(title)
                    .setContentText(artist)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(musicPendingIntent)
                    .addAction(R.drawable.back, "",
                            PendingIntent.getService(SongsAdapter.ctx, 0, new Intent(SongsAdapter.ctx, Backward.class), 0))
                    .addAction(drawable, "",
                            PendingIntent.getService(SongsAdapter.ctx, 0, new Intent(SongsAdapter.ctx, Pause.class), 0))
                    .addAction(R.drawable.next, "",
                            PendingIntent.getService(SongsAdapter.ctx, 0, new Intent(SongsAdapter.ctx, Forward.class), 0))
                    .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2))
                    .setOngoing(true);
            manager = (NotificationManager) SongsAdapter.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // Reposts under id 0, replacing the notification from start with one showing the pause
            // icon.
            manager.notify(0, mBuils.build());

            if (PlayerActivity.mPausePlay != null) {
                // Updates the player screen's button only when that screen's view exists.
                PlayerActivity.mPausePlay.setBackground(ContextCompat.getDrawable(SongsAdapter.ctx, R.mipmap.pause));
            }
            // The Pause service is stopped once the toggle is done.
            SongsAdapter.ctx.stopService(new Intent(SongsAdapter.ctx, Pause.class));
        } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();

            SharedPreferences mPreferences = SongsAdapter.ctx.getSharedPreferences("playing", MODE_PRIVATE);

            String title = mPreferences.getString("title", null);
            String artist = mPreferences.getString("Artist", null);

            drawable = R.drawable.play;

            Intent musicIntent = new Intent(SongsAdapter.ctx, PlayerActivity.class);
            musicIntent.setAction(Intent.ACTION_MEDIA_BUTTON);
            musicIntent.putExtra("playing", 0);
            PendingIntent musicPendingIntent = PendingIntent.getActivity(SongsAdapter.ctx, 0, musicIntent, 0);

            mBuils = new NotificationCompat.Builder(SongsAdapter.ctx, "playing")
                    .setSmallIcon(R.mipmap.app_icon)
                    .setContentTitle(title)
                    .setContentText(artist)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(musicPendingIntent)
                    .addAction(R.drawable.back, "",
                            PendingIntent.getService(SongsAdapter.ctx, 0, new Intent(SongsAdapter.ctx, Backward.class), 0))
                    .addAction(drawable, "",
                            PendingIntent.getService(SongsAdapter.ctx, 0, new Intent(SongsAdapter.ctx, Pause.class), 0))
                    .addAction(R.drawable.next, "",
                            PendingIntent.getService(SongsAdapter.ctx, 0, new Intent(SongsAdapter.ctx, Forward.class), 0))
                    .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2))
                    .setOngoing(false);
            manager = (NotificationManager) SongsAdapter.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(0, mBuils.build());

            if (PlayerActivity.mPausePlay != null) {
                PlayerActivity.mPausePlay.setBackground(ContextCompat.getDrawable(SongsAdapter.ctx, R.mipmap.play));
            }
            SongsAdapter.ctx.stopService(new Intent(SongsAdapter.ctx, Pause.class));
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can't bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Loads the song list when it has not been loaded, before playback resumes.
        if (AllSongs.songsArrayList == null) {
            AllSongs allSongs = new AllSongs(this);
            allSongs.ListSongs();
        }

        SharedPreferences mPreferences = getSharedPreferences("playing", MODE_PRIVATE);
        String path = mPreferences.getString("playing", null);

        // Replays the path stored under "playing"; start does nothing when it is null.
        start(path);
    }
    
    @Override
    public void onDestroy() {
        // Only calls super, so the player, timer and notification carry on after the service is
        // destroyed.
        super.onDestroy();
    }
}
