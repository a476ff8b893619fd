/*
 * Binds the device song list to a RecyclerView and drives playback from it. Each row bind reads
 * the "playing" preferences to find the current position, refreshes the mini-player views that
 * PlayerActivity exposes as static fields, and wires row gestures plus the shared forward,
 * backward, shuffle, delete and playlist buttons. A song change cancels MusicPlayer.timer, updates
 * the mini-player, stores the song path in SERVICE_START and the "playing" preferences, stops and
 * restarts the MusicPlayer service, then saves the new position (repeat skips this) and resets the
 * "count" preference to "0". A Filter swaps songsArrayList for title/artist matches drawn from
 * originalList.
 */
package com.selraria.kiyplayer.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selraria.kiyplayer.Activity.PlayerActivity;
import com.selraria.kiyplayer.Helper.ConvertToTime;
import com.selraria.kiyplayer.Helper.Playlists;
import com.selraria.kiyplayer.Helper.Songs;
import com.selraria.kiyplayer.Player.MusicPlayer;
import com.selraria.kiyplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

/**
 * Positions used by getItemCount, forward, backward, shuffle and the completion methods index
 * songsArrayList, which is the filtered list while a search is active; originalList keeps every
 * song.
 */
public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.SongsHolder> implements Filterable {

    /**
     * CURRECT_PLAYING_POS is the index of the playing song, loaded from the "position" preference
     * and saved back after each change; NEW_PLAYING_POS holds the target index while a change is
     * in progress and is copied into CURRECT_PLAYING_POS once the service has been restarted.
     */
    private int CURRECT_PLAYING_POS, NEW_PLAYING_POS;
    /**
     * Unfiltered list given to the constructor; getFilteredResults searches it and an empty query
     * publishes it unchanged.
     */
    ArrayList<Songs> originalList;
    /**
     * Path of the song last long-pressed, which the delete button passes to delete;
     * CURRENT_POS_MENU_POS is that row's adapter position, used to remove it from the lists
     * afterwards.
     */
    private String CURRENT_POS_MENU;
    private int CURRENT_POS_MENU_POS;
    /**
     * These static fields are shared by every instance, so constructing another adapter replaces
     * the context and the list that all of them read.
     */
    public static Context ctx;
    public static ArrayList<Songs> songsArrayList;
    public static Songs playingSong;
    /**
     * Replaced by a new Handler in each SongsHolder constructor, so runOnUiThread needs at least
     * one holder to have been created first and posts to the looper of the thread that created the
     * latest one.
     */
    public Handler h;
    /**
     * Set to 5 when a row is long-pressed; nothing in this class reads it back.
     */
    public static int IS_LONG_PRESSED;
    /**
     * Path of the song to play, written just before each restart of the MusicPlayer service.
     */
    public static String SERVICE_START;
    /**
     * Assigned only in onBindViewHolder; forward, backward, shuffle and the row tap write through
     * these fields, so they depend on at least one bind having run. complete, completeBack and
     * repeat use local copies instead.
     */
    SharedPreferences playingPrefs;
    SharedPreferences.Editor playingEditor;
    /**
     * Rebuilt from the "playlists" preferences each time the playlist button is clicked.
     */
    public static ArrayList<Playlists> playlistLists;

    /**
     * Both list fields start out as the same list object, so until a filter publishes a different
     * list, a removal through one is seen through the other.
     */
    public SongsAdapter(Context ctx, ArrayList<Songs> songsLists) {
        this.ctx = ctx;
        songsArrayList = songsLists;
        originalList = songsLists;
    }

    @NonNull
    @Override
    public SongsHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = LayoutInflater.from(ctx).inflate(R.layout.songs_lists, viewGroup, false);
        return new SongsHolder(itemView);
    }

    /**
     * Besides filling the row, each bind restores the mini-player from preferences and rebinds the
     * shared PlayerActivity buttons, so the listeners created by the most recent bind are the ones
     * active.
     */
    @Override
    public void onBindViewHolder(@NonNull SongsHolder songsHolder, int i) {
        // The editor is stored in a field so that listeners and the private step methods can share
        // it.
        playingPrefs = ctx.getSharedPreferences("playing", Context.MODE_PRIVATE);
        playingEditor = playingPrefs.edit();

        final TextView artist = songsHolder.artist;
        final TextView title = songsHolder.title;
        final ImageView mIcon = songsHolder.mIcon;
        final RelativeLayout songsLay = songsHolder.songsLay;
        // The position is stored as a string; when it is absent, CURRECT_PLAYING_POS keeps its
        // previous value, which is 0 for a new adapter.
        String currect_playing_pos = playingPrefs.getString("position", null);
        if (currect_playing_pos != null) {
            CURRECT_PLAYING_POS = Integer.parseInt(currect_playing_pos);
        }
        // single-element holder so the listeners below can swap the current song
        final Songs[] songs = {songsArrayList.get(i)};
        // Looks up the playing song in originalList, the unfiltered list, so the mini-player shows
        // the right song even while the rows are filtered.
        playingSong = originalList.get(CURRECT_PLAYING_POS);
        title.setText(songs[0].getTitle());
        if (songs[0].getBitmap() == null) {
            mIcon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.images_playlist));
            // The wallpaper takes this row's art on every bind; the mini-player block below
            // overwrites it with the playing song's art when the song list is the active source.
            PlayerActivity.mWall.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.images_playlist));
        } else {
            mIcon.setImageBitmap(songs[0].getBitmap());
            PlayerActivity.mWall.setImageBitmap(songs[0].getBitmap());
        }
        // With no mDur view and the row's artist view, the row's second line becomes "Artist -
        // mm:ss", for example "Artist - 04:05".
        showDur(songs, null, artist, 0);

        // The mini-player is only updated when PlayerActivity has created its views.
        if (PlayerActivity.mintitle != null) {
            SharedPreferences c = ctx.getSharedPreferences("c", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = c.edit();
            // A missing "playlistpos" defaults to "1", song-list mode, so the equals check below
            // never sees null.
            if (c.getString("playlistpos", null) == null) {
                editor.putString("playlistpos", "1");
                editor.apply();
                editor.commit();
            }
            // On first use nothing is recorded as playing, so the song at the stored position is
            // saved as the playing path.
            if (playingPrefs.getString("playing", null) == null) {
                playingEditor.putString("playing", playingSong.getData());
                playingEditor.apply();
                playingEditor.commit();

                CURRECT_PLAYING_POS = songsHolder.getAdapterPosition();
            }

            // "1" means the song list owns playback and its song is shown; any other value shows
            // the generic playlist labels instead.
            if (c.getString("playlistpos", null).equals("1")) {
                PlayerActivity.mintitle.setText(playingSong.getTitle());
                if (playingSong.getBitmap() != null) {
                    PlayerActivity.minicon.setImageBitmap(playingSong.getBitmap());
                    PlayerActivity.mWall.setImageBitmap(playingSong.getBitmap());
                } else {
                    PlayerActivity.minicon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.images_playlist));
                    PlayerActivity.mWall.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.images_playlist));
                }
                // The play/pause icon follows the live MediaPlayer state, and minPlay is false
                // while a song is playing.
                if (MusicPlayer.mediaPlayer != null && MusicPlayer.mediaPlayer.isPlaying()) {
                    PlayerActivity.mPausePlay.setBackground(ContextCompat.getDrawable(ctx, R.mipmap.pause));
                    PlayerActivity.minPlay = false;
                } else {
                    PlayerActivity.mPausePlay.setBackground(ContextCompat.getDrawable(ctx, R.mipmap.play));
                    PlayerActivity.minPlay = true;
                }
                PlayerActivity.minartist.setText(playingSong.getArtist());
                ConvertToTime.showDurCached(playingSong, PlayerActivity.mDur, null, 0);

                // Durations are millisecond strings, so the seek bar's range is the song length in
                // milliseconds.
                PlayerActivity.mSeek.setMax(Integer.parseInt(playingSong.getDuration()));
                SharedPreferences countPref = ctx.getSharedPreferences("count", Context.MODE_PRIVATE);
                // "count" holds the played milliseconds as a string; it restores the elapsed-time
                // label and seek position, or is initialised to "0" when it is missing.
                String countPoss = countPref.getString("count", null);
                if (countPoss != null) {
                    PlayerActivity.milliTimePlayed.setText(countPoss);
                    if (PlayerActivity.timePlayed != null) {
                        ConvertToTime.convert(PlayerActivity.milliTimePlayed, PlayerActivity.timePlayed);
                    }
                    if (PlayerActivity.mSeek != null) {
                        PlayerActivity.mSeek.setProgress(Integer.parseInt(countPoss));
                    }
                } else {
                    PlayerActivity.milliTimePlayed.setText("0");
                    SharedPreferences countPref2 = ctx.getSharedPreferences("count", Context.MODE_PRIVATE);
                    SharedPreferences.Editor countEditor = countPref2.edit();
                    countEditor.putString("count", "0");
                    countEditor.apply();
                    countEditor.commit();
                }
            } else {
                PlayerActivity.minicon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.images));
                PlayerActivity.mintitle.setText("Playlist");
                PlayerActivity.minartist.setText("now playing");
                PlayerActivity.mWall.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.images_playlist));
            }
        }

        // Declared inside onBindViewHolder so each instance captures this bind's holder, title,
        // artist and the songs array.
        class DoubleTapListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once the detector has ruled out a double tap, and plays the tapped
                // row from the start.
                if (MusicPlayer.timer != null) {
                    MusicPlayer.timer.cancel();
                }

                // Tapping a row hands playback back to the song list, so the forward and backward
                // buttons step through songs again.
                SharedPreferences c = ctx.getSharedPreferences("c", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = c.edit();
                editor.putString("playlistpos", "1");
                editor.apply();
                editor.commit();

                if (songs[0].getBitmap() == null) {
                    PlayerActivity.minicon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.images_playlist));
                    PlayerActivity.mWall.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.images_playlist));
                } else {
                    PlayerActivity.minicon.setImageBitmap(songs[0].getBitmap());
                    PlayerActivity.mWall.setImageBitmap(songs[0].getBitmap());
                }
                // The artist view holds "Artist - mm:ss" from showDur, so the mini-player artist
                // line also shows the duration.
                PlayerActivity.mintitle.setText(title.getText());
                PlayerActivity.mPausePlay.setBackground(ContextCompat.getDrawable(ctx, R.mipmap.pause));

                PlayerActivity.minartist.setText(artist.getText());
                PlayerActivity.minPlay = false;

                showDur(songs, PlayerActivity.mDur, null, 0);
                PlayerActivity.mSeek.setMax(Integer.parseInt(songs[0].getDuration()));

                // The service is stopped before it is started, so each selection starts it fresh.
                SERVICE_START = songs[0].getData();
                playingEditor.putString("playing", SERVICE_START);
                ctx.stopService(new Intent(ctx, MusicPlayer.class));

                ctx.startService(new Intent(ctx, MusicPlayer.class));

                // Saved only after the restart; forward and backward step from this saved
                // position.
                CURRECT_PLAYING_POS = songsHolder.getAdapterPosition();

                playingEditor.putString("position", String.valueOf(CURRECT_PLAYING_POS));
                playingEditor.putString("title", songs[0].getTitle());
                playingEditor.putString("Artist", songs[0].getArtist());
                playingEditor.apply();
                playingEditor.commit();

                // The played time restarts at zero in both the label and the "count" preference.
                PlayerActivity.milliTimePlayed.setText("0");
                SharedPreferences countPref = ctx.getSharedPreferences("count", Context.MODE_PRIVATE);
                SharedPreferences.Editor countEditor = countPref.edit();
                countEditor.putString("count", "0");
                countEditor.apply();
                countEditor.commit();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Only shows a toast; nothing in this class changes the play order.
                Toast.makeText(ctx, "song added to play next", Toast.LENGTH_SHORT).show();
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Opens the song menu and re-reads the song from the holder's current position,
                // which may differ from the one seen at bind time after rows move. Reassigning
                // songs[0] also changes the song seen by the button listeners created in this
                // bind.
                PlayerActivity.mSongMenu.setVisibility(View.VISIBLE);
                songs[0] = songsArrayList.get(songsHolder.getAdapterPosition());
                CURRENT_POS_MENU = songs[0].getData();

                // The song's path, title, artist and duration are copied into the "playlistadd"
                // preferences.
                SharedPreferences pref = ctx.getSharedPreferences("playlistadd", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("data", songs[0].getData());
                edit.putString("title", songs[0].getTitle());
                edit.putString("artist", songs[0].getArtist());
                edit.putString("duration", songs[0].getDuration());
                edit.apply();
                edit.commit();

                CURRENT_POS_MENU_POS = songsHolder.getAdapterPosition();
                IS_LONG_PRESSED = 5;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        }
        final DoubleTapListener doubleTapListener = new DoubleTapListener();
        final GestureDetector detector = new GestureDetector(ctx, doubleTapListener);
        detector.setOnDoubleTapListener(doubleTapListener);
        // onTouch returns false, so the row's own touch handling still runs after the detector
        // sees each event.
        songsLay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                detector.onTouchEvent(motionEvent);
                return false;
            }
        });

        // Deletes the file recorded by the last long press, then hides the menu.
        PlayerActivity.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete(CURRENT_POS_MENU);
                PlayerActivity.mSongMenu.setVisibility(View.GONE);
            }
        });

        // Each value in the "playlists" preferences becomes one Playlists entry, listed in the
        // map's iteration order, and the picker panel is shown in place of the song menu.
        PlayerActivity.mPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerActivity.maddToPlaylist.setVisibility(View.VISIBLE);
                PlayerActivity.mSongMenu.setVisibility(View.GONE);

                SharedPreferences playlists = ctx.getSharedPreferences("playlists", Context.MODE_PRIVATE);
                playlistLists = new ArrayList<>();

                PlayerActivity.mnoPlaylists.setVisibility(View.GONE);
                PlayerActivity.mfoundPlaylists.setVisibility(View.VISIBLE);
                PlayerActivity.mnewPlaylist.setVisibility(View.GONE);

                Map<String, ?> prefsMap = playlists.getAll();
                for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
                    playlistLists.add(new Playlists(entry.getValue().toString()));
                }
                PlayListAdapter adapter = new PlayListAdapter(ctx, playlistLists);
                PlayerActivity.layoutManager = new LinearLayoutManager(ctx);
                PlayerActivity.mfoundPlaylistsView.setLayoutManager(PlayerActivity.layoutManager);
                PlayerActivity.mfoundPlaylistsView.setHasFixedSize(true);
                PlayerActivity.mfoundPlaylistsView.setAdapter(adapter);

            }
        });

        // Setting a click listener makes the row clickable, so it consumes ACTION_DOWN and keeps
        // receiving the rest of the gesture for the detector.
        songsLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The "playlistpos" default is set again here because this click can happen before any
        // bind has stored it.
        PlayerActivity.mForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences c = ctx.getSharedPreferences("c", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = c.edit();

                if (c.getString("playlistpos", null) == null) {
                    editor.putString("playlistpos", "1");
                    editor.apply();
                    editor.commit();
                }

                // "1" means the song list drives playback; any other value hands skipping to
                // PlayListAdapter.adapterPlaylist, or to the song list while no playlist song is
                // loaded.
                if (c.getString("playlistpos", null).equals("1")) {
                    forward(songs);

                } else {
                    if (ShowPlaylistAdapter.playingSongs == null) {
                        forward(songs);
                    } else {
                        PlayListAdapter.adapterPlaylist.forward(ShowPlaylistAdapter.playingSongs);
                    }
                }
                // Hides the button for 700 ms after each skip, so a second tap cannot land during
                // the service restart.
                PlayerActivity.mForward.setVisibility(View.INVISIBLE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PlayerActivity.mForward.setVisibility(View.VISIBLE);
                    }
                }, 700);
            }

        });
        // Mirrors the forward button, dispatching to backward or to the playlist adapter's
        // backward.
        PlayerActivity.mBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences c = ctx.getSharedPreferences("c", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = c.edit();

                if (c.getString("playlistpos", null) == null) {
                    editor.putString("playlistpos", "1");
                    editor.apply();
                    editor.commit();
                }

                if (c.getString("playlistpos", null).equals("1")) {
                    backward(songs);
                } else {
                    if (ShowPlaylistAdapter.playingSongs == null) {
                        backward(songs);
                    } else {
                        PlayListAdapter.adapterPlaylist.backward(ShowPlaylistAdapter.playingSongs);
                    }
                }

                PlayerActivity.mBackward.setVisibility(View.INVISIBLE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PlayerActivity.mBackward.setVisibility(View.VISIBLE);
                    }
                }, 700);
            }

        });
        // Picks a random song and hides the button for 500 ms.
        PlayerActivity.mShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shuffle(songs);
                PlayerActivity.mShuffle.setVisibility(View.INVISIBLE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PlayerActivity.mShuffle.setVisibility(View.VISIBLE);
                    }
                }, 500);
            }

        });
        // The floating button shuffles too, without hiding itself afterwards.
        PlayerActivity.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shuffle(songs);
            }
        });
    }

    /**
     * Removes the song's file from storage; the lists and rows change only when the delete
     * succeeds, and each outcome shows its own toast.
     */
    private void delete(String data) {
        File file = new File(data);
        if (file.exists()) {
            boolean deleted = file.delete();
            if (deleted) {
                Toast.makeText(ctx, "1 file deleted -> " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                // While a filter is active, songsArrayList is a separate list, so the song is
                // removed from originalList too; otherwise both name the same list.
                originalList.remove(songsArrayList.remove(CURRENT_POS_MENU_POS));
                // Removes just the deleted row, so the other rows are not rebound.
                notifyItemRemoved(CURRENT_POS_MENU_POS);
            } else {
                Toast.makeText(ctx, "An error occurred", Toast.LENGTH_SHORT).show();
            }
        } else Toast.makeText(ctx, "File not found!", Toast.LENGTH_SHORT).show();

    }

    /**
     * nextInt(getItemCount()) picks any index from 0 to size minus 1, the current song included.
     * An empty list makes nextInt throw IllegalArgumentException.
     */
    private void shuffle(Songs[] songs) {
        if (MusicPlayer.timer != null) {
            MusicPlayer.timer.cancel();
        }
        Random r = new Random();
        NEW_PLAYING_POS = r.nextInt(getItemCount());
        songs[0] = songsArrayList.get(NEW_PLAYING_POS);
        PlayerActivity.mintitle.setText(songs[0].getTitle());
        PlayerActivity.mPausePlay.setBackground(ContextCompat.getDrawable(ctx, R.mipmap.pause));

        if (songs[0].getBitmap() != null) {
            PlayerActivity.minicon.setImageBitmap(songs[0].getBitmap());
            PlayerActivity.mWall.setImageBitmap(songs[0].getBitmap());
        } else {
            PlayerActivity.minicon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.images_playlist));
            PlayerActivity.mWall.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.images_playlist));
        }
        PlayerActivity.minartist.setText(songs[0].getArtist());
        PlayerActivity.minPlay = false;

        showDur(songs, PlayerActivity.mDur, null, 0);
        PlayerActivity.mSeek.setMax(Integer.parseInt(songs[0].getDuration()));

        SERVICE_START = songs[0].getData();
        playingEditor.putString("playing", SERVICE_START);
        ctx.stopService(new Intent(ctx, MusicPlayer.class));

        ctx.startService(new Intent(ctx, MusicPlayer.class));

        CURRECT_PLAYING_POS = NEW_PLAYING_POS;

        playingEditor.putString("position", String.valueOf(CURRECT_PLAYING_POS));
        playingEditor.putString("title", songs[0].getTitle());
        playingEditor.putString("Artist", songs[0].getArtist());
        playingEditor.apply();
        playingEditor.commit();

        PlayerActivity.milliTimePlayed.setText("0");
        SharedPreferences countPref = ctx.getSharedPreferences("count", Context.MODE_PRIVATE);
        SharedPreferences.Editor countEditor = countPref.edit();
        countEditor.putString("count", "0");
        countEditor.apply();
        countEditor.commit();
    }

    /**
     * Steps back and wraps at the start: with 5 songs, position 3 goes to 2 and position 0 goes to
     * 4.
     */
    private void backward(Songs[] songs) {
        if (MusicPlayer.timer != null) {
            MusicPlayer.timer.cancel();
        }
        if (CURRECT_PLAYING_POS != 0) {
            NEW_PLAYING_POS = CURRECT_PLAYING_POS - 1;
        } else {
            NEW_PLAYING_POS = getItemCount() - 1;
        }
        songs[0] = songsArrayList.get(NEW_PLAYING_POS);
        PlayerActivity.mintitle.setText(songs[0].getTitle());
        if (songs[0].getBitmap() == null) {
            PlayerActivity.minicon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.images_playlist));
            PlayerActivity.mWall.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.images_playlist));
        } else {
            PlayerActivity.minicon.setImageBitmap(songs[0].getBitmap());
            PlayerActivity.mWall.setImageBitmap(songs[0].getBitmap());
        }
        PlayerActivity.mPausePlay.setBackground(ContextCompat.getDrawable(ctx, R.mipmap.pause));

        PlayerActivity.minartist.setText(songs[0].getArtist());
        PlayerActivity.minPlay = false;

        showDur(songs, PlayerActivity.mDur, null, 0);
        PlayerActivity.mSeek.setMax(Integer.parseInt(songs[0].getDuration()));

        SERVICE_START = songs[0].getData();
        playingEditor.putString("playing", SERVICE_START);
        ctx.stopService(new Intent(ctx, MusicPlayer.class));

        ctx.startService(new Intent(ctx, MusicPlayer.class));

        CURRECT_PLAYING_POS = NEW_PLAYING_POS;

        playingEditor.putString("position", String.valueOf(CURRECT_PLAYING_POS));
        playingEditor.putString("title", songs[0].getTitle());
        playingEditor.putString("Artist", songs[0].getArtist());
        playingEditor.apply();
        playingEditor.commit();

        PlayerActivity.milliTimePlayed.setText("0");
        SharedPreferences countPref = ctx.getSharedPreferences("count", Context.MODE_PRIVATE);
        SharedPreferences.Editor countEditor = countPref.edit();
        countEditor.putString("count", "0");
        countEditor.apply();
        countEditor.commit();
    }

    /**
     * Steps forward and wraps at the end: with 5 songs, position 2 goes to 3 and position 4 goes
     * to 0.
     */
    private void forward(Songs[] songs) {
        if (MusicPlayer.timer != null) {
            MusicPlayer.timer.cancel();
        }
        if (CURRECT_PLAYING_POS != getItemCount() - 1) {
            NEW_PLAYING_POS = CURRECT_PLAYING_POS + 1;
        } else {
            NEW_PLAYING_POS = 0;
        }
        songs[0] = songsArrayList.get(NEW_PLAYING_POS);
        PlayerActivity.mintitle.setText(songs[0].getTitle());
        if (songs[0].getBitmap() == null) {
            PlayerActivity.minicon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.images_playlist));
            PlayerActivity.mWall.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.images_playlist));
        } else {
            PlayerActivity.minicon.setImageBitmap(songs[0].getBitmap());
            PlayerActivity.mWall.setImageBitmap(songs[0].getBitmap());
        }
        PlayerActivity.mPausePlay.setBackground(ContextCompat.getDrawable(ctx, R.mipmap.pause));

        PlayerActivity.minartist.setText(songs[0].getArtist());
        PlayerActivity.minPlay = false;

        showDur(songs, PlayerActivity.mDur, null, 0);
        PlayerActivity.mSeek.setMax(Integer.parseInt(songs[0].getDuration()));

        SERVICE_START = songs[0].getData();
        playingEditor.putString("playing", SERVICE_START);
        ctx.stopService(new Intent(ctx, MusicPlayer.class));

        ctx.startService(new Intent(ctx, MusicPlayer.class));

        CURRECT_PLAYING_POS = NEW_PLAYING_POS;

        playingEditor.putString("position", String.valueOf(CURRECT_PLAYING_POS));
        playingEditor.putString("title", songs[0].getTitle());
        playingEditor.putString("Artist", songs[0].getArtist());
        playingEditor.apply();
        playingEditor.commit();

        PlayerActivity.milliTimePlayed.setText("0");
        SharedPreferences countPref = ctx.getSharedPreferences("count", Context.MODE_PRIVATE);
        SharedPreferences.Editor countEditor = countPref.edit();
        countEditor.putString("count", "0");
        countEditor.apply();
        countEditor.commit();
    }

    /**
     * Public entry point that advances one song with the same wraparound as forward. It re-reads
     * "position" from preferences and uses its own editor, so it does not depend on a prior bind.
     * Its view updates are skipped when PlayerActivity has no mini-player, while the service
     * restart and saved state still happen.
     */
    public void complete(Songs songs) {
        if (MusicPlayer.timer != null) {
            MusicPlayer.timer.cancel();
        }
        SharedPreferences playingPrefs = ctx.getSharedPreferences("playing", Context.MODE_PRIVATE);
        SharedPreferences.Editor playingEditor = playingPrefs.edit();
        String currect_playing_pos = playingPrefs.getString("position", null);
        if (currect_playing_pos != null) {
            CURRECT_PLAYING_POS = Integer.parseInt(currect_playing_pos);
        }
        if (CURRECT_PLAYING_POS != getItemCount() - 1) {
            NEW_PLAYING_POS = CURRECT_PLAYING_POS + 1;
        } else {
            NEW_PLAYING_POS = 0;
        }
        Songs song = songsArrayList.get(NEW_PLAYING_POS);
        if (PlayerActivity.mintitle != null) {
            PlayerActivity.mintitle.setText(song.getTitle());
            if (song.getBitmap() != null) {
                PlayerActivity.minicon.setImageBitmap(song.getBitmap());
                PlayerActivity.mWall.setImageBitmap(song.getBitmap());
            } else {
                PlayerActivity.minicon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.images_playlist));
                PlayerActivity.mWall.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.images_playlist));
            }
            PlayerActivity.mPausePlay.setBackground(ContextCompat.getDrawable(ctx, R.mipmap.pause));

            PlayerActivity.minartist.setText(song.getArtist());
            PlayerActivity.minPlay = false;

            // No songs array is passed, so the duration goes in as an explicit millisecond value.
            showDur(null, PlayerActivity.mDur, null, Integer.parseInt(song.getDuration()));
            PlayerActivity.mSeek.setMax(Integer.parseInt(song.getDuration()));
        }
        SERVICE_START = song.getData();
        playingEditor.putString("playing", SERVICE_START);
        ctx.stopService(new Intent(ctx, MusicPlayer.class));

        ctx.startService(new Intent(ctx, MusicPlayer.class));

        CURRECT_PLAYING_POS = NEW_PLAYING_POS;

        playingEditor.putString("position", String.valueOf(CURRECT_PLAYING_POS));
        playingEditor.putString("title", song.getTitle());
        playingEditor.putString("Artist", song.getArtist());
        playingEditor.apply();
        playingEditor.commit();
        if (PlayerActivity.milliTimePlayed != null) {
            PlayerActivity.milliTimePlayed.setText("0");
        }
        SharedPreferences countPref = ctx.getSharedPreferences("count", Context.MODE_PRIVATE);
        SharedPreferences.Editor countEditor = countPref.edit();
        countEditor.putString("count", "0");
        countEditor.apply();
        countEditor.commit();
    }

    /**
     * Public counterpart of complete that steps backwards, wrapping from position 0 to the last
     * song.
     */
    public void completeBack(Songs songs) {
        if (MusicPlayer.timer != null) {
            MusicPlayer.timer.cancel();
        }
        SharedPreferences playingPrefs = ctx.getSharedPreferences("playing", Context.MODE_PRIVATE);
        SharedPreferences.Editor playingEditor = playingPrefs.edit();
        String currect_playing_pos = playingPrefs.getString("position", null);
        if (currect_playing_pos != null) {
            CURRECT_PLAYING_POS = Integer.parseInt(currect_playing_pos);
        }
        if (CURRECT_PLAYING_POS != 0) {
            NEW_PLAYING_POS = CURRECT_PLAYING_POS - 1;
        } else {
            NEW_PLAYING_POS = getItemCount() - 1;
        }
        Songs song = songsArrayList.get(NEW_PLAYING_POS);
        if (PlayerActivity.mintitle != null) {
            PlayerActivity.mintitle.setText(song.getTitle());
            if (song.getBitmap() != null) {
                PlayerActivity.minicon.setImageBitmap(song.getBitmap());
                PlayerActivity.mWall.setImageBitmap(song.getBitmap());
            } else {
                PlayerActivity.minicon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.images_playlist));
                PlayerActivity.mWall.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.images_playlist));
            }
            PlayerActivity.mPausePlay.setBackground(ContextCompat.getDrawable(ctx, R.mipmap.pause));
            PlayerActivity.minartist.setText(song.getArtist());
            PlayerActivity.minPlay = false;

            showDur(null, PlayerActivity.mDur, null, Integer.parseInt(song.getDuration()));
            PlayerActivity.mSeek.setMax(Integer.parseInt(song.getDuration()));
        }
        SERVICE_START = song.getData();
        playingEditor.putString("playing", SERVICE_START);
        ctx.stopService(new Intent(ctx, MusicPlayer.class));

        ctx.startService(new Intent(ctx, MusicPlayer.class));

        CURRECT_PLAYING_POS = NEW_PLAYING_POS;

        playingEditor.putString("position", String.valueOf(CURRECT_PLAYING_POS));
        playingEditor.putString("title", song.getTitle());
        playingEditor.putString("Artist", song.getArtist());
        playingEditor.apply();
        playingEditor.commit();
        if (PlayerActivity.milliTimePlayed != null) {
            PlayerActivity.milliTimePlayed.setText("0");
        }

        SharedPreferences countPref = ctx.getSharedPreferences("count", Context.MODE_PRIVATE);
        SharedPreferences.Editor countEditor = countPref.edit();
        countEditor.putString("count", "0");
        countEditor.apply();
        countEditor.commit();
    }

    /**
     * Restarts the song at the stored position. The position, title and artist preferences are
     * left as they were, and only the playing path is rewritten.
     */
    public void repeat(Songs songs) {
        if (MusicPlayer.timer != null) {
            MusicPlayer.timer.cancel();
        }
        SharedPreferences playingPrefs = ctx.getSharedPreferences("playing", Context.MODE_PRIVATE);
        SharedPreferences.Editor playingEditor = playingPrefs.edit();
        String currect_playing_pos = playingPrefs.getString("position", null);
        if (currect_playing_pos != null) {
            CURRECT_PLAYING_POS = Integer.parseInt(currect_playing_pos);
        }
        Songs song = songsArrayList.get(CURRECT_PLAYING_POS);
        if (PlayerActivity.mintitle != null) {
            PlayerActivity.mintitle.setText(song.getTitle());
            if (song.getBitmap() != null) {
                PlayerActivity.minicon.setImageBitmap(song.getBitmap());
                PlayerActivity.mWall.setImageBitmap(song.getBitmap());
            } else {
                PlayerActivity.minicon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.images_playlist));
                PlayerActivity.mWall.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.images_playlist));
            }
            PlayerActivity.mPausePlay.setBackground(ContextCompat.getDrawable(ctx, R.mipmap.pause));
            PlayerActivity.minartist.setText(song.getArtist());
            PlayerActivity.minPlay = false;

            showDur(null, PlayerActivity.mDur, null, Integer.parseInt(song.getDuration()));
            PlayerActivity.mSeek.setMax(Integer.parseInt(song.getDuration()));
        }
        SERVICE_START = song.getData();
        playingEditor.putString("playing", SERVICE_START);
        ctx.stopService(new Intent(ctx, MusicPlayer.class));

        ctx.startService(new Intent(ctx, MusicPlayer.class));
        playingEditor.apply();
        playingEditor.commit();
        if (PlayerActivity.milliTimePlayed != null) {
            PlayerActivity.milliTimePlayed.setText("0");
        }
        SharedPreferences countPref = ctx.getSharedPreferences("count", Context.MODE_PRIVATE);
        SharedPreferences.Editor countEditor = countPref.edit();
        countEditor.putString("count", "0");
        countEditor.apply();
        countEditor.commit();
    }

    /**
     * Formats a millisecond duration, taken from songs[0] when songs is non-null and otherwise
     * from duration. It writes "mm:ss" under an hour and "hh:mm:ss" otherwise: 245000 gives
     * "04:05", and 3725000 gives 3725 s, so hour 1, min 2 and sec 5 make "01:02:05". A non-null
     * artist view needs songs to be non-null too.
     */
    private void showDur(Songs[] songs, TextView mDur, TextView artist, int duration) {
        String finalmin, finalSec, finalhour;
        int min, sec, hour, millisconds;
        if (songs != null) {
            millisconds = Integer.parseInt(songs[0].getDuration());
        } else {
            millisconds = duration;
        }
        // Integer division drops the milliseconds, so 59999 gives "00:59".
        hour = (millisconds / 1000) / 3600;
        if (hour == 0) {
            min = ((millisconds / 1000) % 3600) / 60;
            sec = ((millisconds / 1000) % 60);
            if (min < 10) {
                finalmin = "0" + min;
            } else {
                finalmin = String.valueOf(min);
            }
            if (sec < 10) {
                finalSec = "0" + sec;
            } else {
                finalSec = String.valueOf(sec);
            }
            if (mDur != null) {
                mDur.setText(finalmin + ":" + finalSec);
            }
            if (artist != null) {
                artist.setText(songs[0].getArtist() + " - " + finalmin + ":" + finalSec);
            }
        } else {
            min = (millisconds / 1000) % 3600 / 60;
            sec = ((millisconds / 1000) % 60);

            // Two-digit hours are shown as they are, so 36000000 gives "10:00:00".
            if (hour < 10) {
                finalhour = "0" + hour;

            } else {
                finalhour = String.valueOf(hour);
            }
            if (min < 10) {
                finalmin = "0" + min;

            } else {
                finalmin = String.valueOf(min);
            }
            if (sec < 10) {
                finalSec = "0" + sec;

            } else {
                finalSec = String.valueOf(sec);
            }
            if (mDur != null) {
                mDur.setText(finalhour + ":" + finalmin + ":" + finalSec);
            }
            if (artist != null) {
                artist.setText(songs[0].getArtist() + " - " + finalhour + ":" + finalmin + ":" + finalSec);
            }

        }

    }

    @Override
    public int getItemCount() {
        // Counts the current, possibly filtered, list, which bounds every index chosen by the step
        // methods.
        return songsArrayList.size();
    }

    @Override
    public Filter getFilter() {
        // Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
        // songsArrayList is only replaced on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<Songs> filteredResults;
                if (constraint.length() == 0) {
                    // An empty query returns originalList itself, so both fields again refer to
                    // the same list object.
                    filteredResults = originalList;
                } else {
                    filteredResults = getFilteredResults(constraint.toString().toLowerCase());
                }

                FilterResults results = new FilterResults();
                results.values = filteredResults;

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast matches performFiltering, which always stores an ArrayList of Songs in
                // values.
                songsArrayList = (ArrayList<Songs>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Case-insensitive substring match on title or artist, using the default-locale toLowerCase
     * and keeping originalList's order; for example, "lo" matches a title "Hello". The caller
     * lowercases the query first.
     */
    protected ArrayList<Songs> getFilteredResults(String constraint) {
        ArrayList<Songs> results = new ArrayList<>();

        for (Songs item : originalList) {
            if (item.getTitle().toLowerCase().contains(constraint) || item.getArtist().toLowerCase().contains(constraint)) {
                results.add(item);
            }
        }
        return results;
    }

    /**
     * Posts the runnable to h, so it runs on the looper of the thread that created the most recent
     * view holder.
     */
    public void runOnUiThread(Runnable runnable) {
        h.post(runnable);
    }

    /**
     * Caches the row's views so each bind avoids repeated findViewById calls.
     */
    class SongsHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView artist;
        private ImageView mIcon;
        private RelativeLayout songsLay;

        public SongsHolder(@NonNull View itemView) {
            super(itemView);
            h = new Handler();
            title = itemView.findViewById(R.id.songTitle);
            artist = itemView.findViewById(R.id.songArtist);
            songsLay = itemView.findViewById(R.id.songLay);
            mIcon = itemView.findViewById(R.id.icon_img);
            // Shows the list size when the holder is created; with 42 songs the text is "Showing
            // All 42 Songs", and during a search it counts only the filtered songs.
            PlayerActivity.mSongsCount.setText("Showing All " + getItemCount() + " Songs");
        }
    }
}
