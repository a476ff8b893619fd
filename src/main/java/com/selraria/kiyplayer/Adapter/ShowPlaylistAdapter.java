/*
 * Shows a playlist of songs in a RecyclerView and switches playback between them on a row tap, on
 * next and previous, on completion (forward or backward) and on repeat. Each switch cancels
 * MusicPlayer.timer, fills the mini-player views that PlayerActivity holds statically, stores the
 * chosen song's data in static SERVICE_START and in the "playing" preferences, then stops and
 * restarts the MusicPlayer service. The current index lives in static CURRECT_PLAYING_POS_ and in
 * the "position" preference. complete, completeBack and repeat reload that preference first, while
 * forward and backward trust the static value and write through the editor created by the last
 * bind, so a bind must have happened before they are called.
 */
package com.selraria.kiyplayer.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selraria.kiyplayer.Activity.PlayerActivity;
import com.selraria.kiyplayer.Helper.ShowPlaylist;
import com.selraria.kiyplayer.Player.MusicPlayer;
import com.selraria.kiyplayer.R;

import java.util.ArrayList;

import static android.content.Context.MODE_PRIVATE;
import static com.selraria.kiyplayer.Activity.PlayerActivity.mDur;
import static com.selraria.kiyplayer.Activity.PlayerActivity.mPausePlay;
import static com.selraria.kiyplayer.Activity.PlayerActivity.mPlaylistCount;
import static com.selraria.kiyplayer.Activity.PlayerActivity.mSeek;
import static com.selraria.kiyplayer.Activity.PlayerActivity.milliTimePlayed;
import static com.selraria.kiyplayer.Activity.PlayerActivity.minartist;
import static com.selraria.kiyplayer.Activity.PlayerActivity.mintitle;

public class ShowPlaylistAdapter extends RecyclerView.Adapter<ShowPlaylistAdapter.ShowPlaylistHolder> {

    /**
     * Used to inflate rows, open preferences, load drawables and stop or start the MusicPlayer
     * service.
     */
    private Context ctx;
    private ArrayList<ShowPlaylist> list;
    private String CURRENT_POS_MENU;
    private int CURRENT_POS_MENU_POS;
    /**
     * Target index worked out by each navigation method before it is copied into
     * CURRECT_PLAYING_POS_.
     */
    private int NEW_PLAYING_POS;

    /**
     * Editor on the "playing" preferences, replaced on every bind; onClick, forward and backward
     * write through this field, while complete, completeBack and repeat use locals of the same
     * names.
     */
    SharedPreferences p;
    SharedPreferences.Editor ep;

    /**
     * Data string of the song to play, set just before each service restart and mirrored under the
     * "playing" key.
     */
    public static String SERVICE_START;

    /**
     * Index into list of the playing song, shared statically by all adapter instances; it starts
     * at 0 until a switch changes it.
     */
    public static int CURRECT_PLAYING_POS_;

    /**
     * Both refreshed on each bind from CURRECT_PLAYING_POS_; playingSongs wraps the same song in a
     * one-element array.
     */
    public static ShowPlaylist playingSong;
    public static ShowPlaylist[] playingSongs;

    public ShowPlaylistAdapter(Context ctx, ArrayList<ShowPlaylist> list) {
        this.ctx = ctx;
        this.list = list;
    }

    @NonNull
    @Override
    public ShowPlaylistHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Inflated against the list without attaching, so the row root's layout_* attributes hold.
        View inflate = LayoutInflater.from(ctx).inflate(R.layout.show_playlist, viewGroup, false);
        return new ShowPlaylistHolder(inflate);
    }

    public class ShowPlaylistHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView artist;
        private RelativeLayout songsLay;

        public ShowPlaylistHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.songTitle);
            artist = itemView.findViewById(R.id.songArtist);
            songsLay = itemView.findViewById(R.id.songLay);

            // Runs for every created holder and needs PlayerActivity's static mPlaylistCount to be
            // set; a list of 12 songs shows "12 Songs".
            mPlaylistCount.setText(String.valueOf(getItemCount()) + " Songs");
        }

    }

    @Override
    public void onBindViewHolder(@NonNull final ShowPlaylistHolder showPlaylistHolder, final int i) {

        // The field editor is replaced here on each bind, so later writes from forward or backward
        // go through the editor of the most recent bind.
        p = ctx.getSharedPreferences("playing", MODE_PRIVATE);
        ep = p.edit();

        final TextView artist = showPlaylistHolder.artist;
        final TextView title = showPlaylistHolder.title;
        RelativeLayout songsLay = showPlaylistHolder.songsLay;
        // A one-element array so the anonymous listener can capture the row's song and showDur can
        // take it directly.
        final ShowPlaylist[] songs = {list.get(i)};

        // Runs on every bind, so playingSong and playingSongs always follow the latest CURRECT_PLAYING_POS_.
        playingSong = list.get(CURRECT_PLAYING_POS_);
        playingSongs = new ShowPlaylist[]{list.get(CURRECT_PLAYING_POS_)};

        title.setText(songs[0].getTitle());
        artist.setText(songs[0].getArtist());

        songsLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops MusicPlayer's timer, if one exists, before the song is switched.
                if (MusicPlayer.timer != null) {
                    MusicPlayer.timer.cancel();
                }

                // Only the row tap resets "playlistpos" in the "c" preferences to "0".
                SharedPreferences c = ctx.getSharedPreferences("c", MODE_PRIVATE);
                SharedPreferences.Editor d = c.edit();
                d.putString("playlistpos", "0");
                d.apply();
                d.commit();

                // The mini player copies the row's visible text rather than reading the song
                // again.
                mintitle.setText(title.getText());
                mPausePlay.setBackground(ContextCompat.getDrawable(ctx, R.mipmap.pause));
                minartist.setText(artist.getText());

                PlayerActivity.minPlay = false;

                showDur(songs, mDur, null, 0);

                // The duration string must parse as an int; showDur treats it as milliseconds, and
                // non-numeric text throws NumberFormatException.
                mSeek.setMax(Integer.parseInt(songs[0].getDuration()));

                SERVICE_START = songs[0].getData();
                ep.putString("playing", SERVICE_START);

                // Stopping before starting makes the service launch afresh for the newly stored
                // song instead of only getting another start request.
                ctx.stopService(new Intent(ctx, MusicPlayer.class));
                ctx.startService(new Intent(ctx, MusicPlayer.class));

                // Uses the holder's current adapter position rather than the bind-time i, which
                // can be stale if the list changed after binding.
                CURRECT_PLAYING_POS_ = showPlaylistHolder.getAdapterPosition();
                ep.putString("position", String.valueOf(CURRECT_PLAYING_POS_));

                ep.putString("title", songs[0].getTitle());
                ep.putString("Artist", songs[0].getArtist());

                ep.apply();
                ep.commit();

                // Elapsed-time text restarts at "0" for the new song.
                milliTimePlayed.setText("0");

                // Every switch resets "count" in the "count" preferences to "0".
                SharedPreferences co = ctx.getSharedPreferences("count", MODE_PRIVATE);
                SharedPreferences.Editor c1 = co.edit();
                c1.putString("count", "0");
                c1.apply();
                c1.commit();


            }
        });
    }

    @Override
    public int getItemCount() {

        return list.size();
    }

    /**
     * Advances to the next song, wrapping to the start, using the position saved in preferences so
     * it follows the last stored switch. Views are touched only when mintitle is set, which lets
     * it run while the player views are absent. With 5 songs and stored "4", NEW_PLAYING_POS
     * becomes 0.
     */
    public void complete(final ShowPlaylist songs) {

        if (MusicPlayer.timer != null) {
            MusicPlayer.timer.cancel();
        }

        SharedPreferences p = ctx.getSharedPreferences("playing", MODE_PRIVATE);
        SharedPreferences.Editor ep = p.edit();


        String s = p.getString("position", null);
        if (s != null) {
            CURRECT_PLAYING_POS_ = Integer.parseInt(s);
        }

        // The last index wraps to 0; any other index moves up by one, for example 2 to 3.
        if (CURRECT_PLAYING_POS_ != getItemCount() - 1) {
            NEW_PLAYING_POS = CURRECT_PLAYING_POS_ + 1;

        } else {
            NEW_PLAYING_POS = 0;

        }
        final ShowPlaylist song = list.get(NEW_PLAYING_POS);

        // Only mintitle is checked; mPausePlay, minartist, mDur and mSeek are assumed to be set
        // whenever mintitle is.
        if (mintitle != null) {

            mintitle.setText(song.getTitle());
            mPausePlay.setBackground(ContextCompat.getDrawable(ctx, R.mipmap.pause));
            minartist.setText(song.getArtist());

            PlayerActivity.minPlay = false;

            // songs is null here, so showDur formats the explicitly passed duration instead.
            showDur(null, mDur, null, Integer.parseInt(song.getDuration()));

            mSeek.setMax(Integer.parseInt(song.getDuration()));
        }

        SERVICE_START = song.getData();
        ep.putString("playing", SERVICE_START);

        ctx.stopService(new Intent(ctx, MusicPlayer.class));
        ctx.startService(new Intent(ctx, MusicPlayer.class));


        CURRECT_PLAYING_POS_ = NEW_PLAYING_POS;
        ep.putString("position", String.valueOf(CURRECT_PLAYING_POS_));
        ep.putString("title", song.getTitle());
        ep.putString("Artist", song.getArtist());

        ep.apply();
        ep.commit();

        if (milliTimePlayed != null) {
            milliTimePlayed.setText("0");

        }

        SharedPreferences co = ctx.getSharedPreferences("count", MODE_PRIVATE);
        SharedPreferences.Editor c1 = co.edit();
        c1.putString("count", "0");
        c1.apply();
        c1.commit();
    }

    /**
     * Steps to the previous song, wrapping from index 0 to the last one, and writes it into
     * songs[0] so the caller's array holds the new song. It uses the static index without
     * rereading preferences, and the mini-player views must be non-null. With 5 songs and index 0,
     * NEW_PLAYING_POS becomes 4.
     */
    public void backward(ShowPlaylist[] songs) {

        if (MusicPlayer.timer != null) {
            MusicPlayer.timer.cancel();
        }

        if (CURRECT_PLAYING_POS_ != 0) {
            NEW_PLAYING_POS = CURRECT_PLAYING_POS_ - 1;

        } else {
            NEW_PLAYING_POS = getItemCount() - 1;

        }

        songs[0] = list.get(NEW_PLAYING_POS);

        mintitle.setText(songs[0].getTitle());
        mPausePlay.setBackground(ContextCompat.getDrawable(ctx, R.mipmap.pause));
        minartist.setText(songs[0].getArtist());

        PlayerActivity.minPlay = false;

        showDur(songs, mDur, null, 0);

        mSeek.setMax(Integer.parseInt(songs[0].getDuration()));

        SERVICE_START = songs[0].getData();
        ep.putString("playing", SERVICE_START);

        // Unlike the row tap and the completion paths, the player is stopped directly before the
        // service is restarted.
        MusicPlayer.stop();

        ctx.stopService(new Intent(ctx, MusicPlayer.class));
        ctx.startService(new Intent(ctx, MusicPlayer.class));

        CURRECT_PLAYING_POS_ = NEW_PLAYING_POS;
        ep.putString("position", String.valueOf(CURRECT_PLAYING_POS_));
        ep.putString("title", songs[0].getTitle());
        ep.putString("Artist", songs[0].getArtist());

        ep.apply();
        ep.commit();

        milliTimePlayed.setText("0");

        SharedPreferences co = ctx.getSharedPreferences("count", MODE_PRIVATE);
        SharedPreferences.Editor c1 = co.edit();
        c1.putString("count", "0");
        c1.apply();
        c1.commit();

    }

    /**
     * Steps to the next song, wrapping from the last index to 0, and puts it into songs[0] for the
     * caller. Like backward, it relies on the static index, the field editor from the last bind
     * and non-null mini-player views.
     */
    public void forward(ShowPlaylist[] songs) {

        if (MusicPlayer.timer != null) {
            MusicPlayer.timer.cancel();
        }

        if (CURRECT_PLAYING_POS_ != getItemCount() - 1) {
            NEW_PLAYING_POS = CURRECT_PLAYING_POS_ + 1;

        } else {
            NEW_PLAYING_POS = 0;

        }

        songs[0] = list.get(NEW_PLAYING_POS);

        mintitle.setText(songs[0].getTitle());
        mPausePlay.setBackground(ContextCompat.getDrawable(ctx, R.mipmap.pause));
        minartist.setText(songs[0].getArtist());

        PlayerActivity.minPlay = false;

        showDur(songs, mDur, null, 0);

        mSeek.setMax(Integer.parseInt(songs[0].getDuration()));

        SERVICE_START = songs[0].getData();
        ep.putString("playing", SERVICE_START);

        MusicPlayer.stop();

        ctx.stopService(new Intent(ctx, MusicPlayer.class));
        ctx.startService(new Intent(ctx, MusicPlayer.class));

        CURRECT_PLAYING_POS_ = NEW_PLAYING_POS;
        ep.putString("position", String.valueOf(CURRECT_PLAYING_POS_));
        ep.putString("title", songs[0].getTitle());
        ep.putString("Artist", songs[0].getArtist());

        ep.apply();
        ep.commit();

        milliTimePlayed.setText("0");

        SharedPreferences co = ctx.getSharedPreferences("count", MODE_PRIVATE);
        SharedPreferences.Editor c1 = co.edit();
        c1.putString("count", "0");
        c1.apply();
        c1.commit();

    }

    /**
     * Moves back one song on completion, wrapping from 0 to the last index, after reloading the
     * stored position. It guards the views with mintitle just as complete does.
     */
    public void completeBack(final ShowPlaylist songs) {

        if (MusicPlayer.timer != null) {
            MusicPlayer.timer.cancel();
        }

        SharedPreferences p = ctx.getSharedPreferences("playing", MODE_PRIVATE);
        SharedPreferences.Editor ep = p.edit();


        String s = p.getString("position", null);
        if (s != null) {
            CURRECT_PLAYING_POS_ = Integer.parseInt(s);
        }

        if (CURRECT_PLAYING_POS_ != 0) {
            NEW_PLAYING_POS = CURRECT_PLAYING_POS_ - 1;
        } else {
            NEW_PLAYING_POS = getItemCount() - 1;
        }

        final ShowPlaylist song = list.get(NEW_PLAYING_POS);

        if (mintitle != null) {
            mintitle.setText(song.getTitle());
            mPausePlay.setBackground(ContextCompat.getDrawable(ctx, R.mipmap.pause));
            minartist.setText(song.getArtist());

            PlayerActivity.minPlay = false;

            showDur(null, mDur, null, Integer.parseInt(song.getDuration()));

            mSeek.setMax(Integer.parseInt(song.getDuration()));
        }

        SERVICE_START = song.getData();
        ep.putString("playing", SERVICE_START);

        ctx.stopService(new Intent(ctx, MusicPlayer.class));
        ctx.startService(new Intent(ctx, MusicPlayer.class));

        CURRECT_PLAYING_POS_ = NEW_PLAYING_POS;
        ep.putString("position", String.valueOf(CURRECT_PLAYING_POS_));
        ep.putString("title", song.getTitle());
        ep.putString("Artist", song.getArtist());

        ep.apply();
        ep.commit();

        if (milliTimePlayed != null) {
            milliTimePlayed.setText("0");
        }

        SharedPreferences co = ctx.getSharedPreferences("count", MODE_PRIVATE);
        SharedPreferences.Editor c1 = co.edit();
        c1.putString("count", "0");
        c1.apply();
        c1.commit();


    }

    /**
     * Replays the song at the stored position without changing the index. It writes only the
     * "playing" key, leaving "position", "title" and "Artist" as they were.
     */
    public void repeat(ShowPlaylist songs) {

        if (MusicPlayer.timer != null) {
            MusicPlayer.timer.cancel();
        }

        SharedPreferences p = ctx.getSharedPreferences("playing", MODE_PRIVATE);
        SharedPreferences.Editor ep = p.edit();


        String s = p.getString("position", null);
        if (s != null) {
            CURRECT_PLAYING_POS_ = Integer.parseInt(s);
        }

        final ShowPlaylist song = list.get(CURRECT_PLAYING_POS_);

        if (mintitle != null) {
            mintitle.setText(song.getTitle());
            mPausePlay.setBackground(ContextCompat.getDrawable(ctx, R.mipmap.pause));
            minartist.setText(song.getArtist());

            PlayerActivity.minPlay = false;

            showDur(null, mDur, null, Integer.parseInt(song.getDuration()));

            mSeek.setMax(Integer.parseInt(song.getDuration()));
        }

        SERVICE_START = song.getData();
        ep.putString("playing", SERVICE_START);

        ctx.stopService(new Intent(ctx, MusicPlayer.class));
        ctx.startService(new Intent(ctx, MusicPlayer.class));

        ep.apply();
        ep.commit();

        if (milliTimePlayed != null) {
            milliTimePlayed.setText("0");
        }

        SharedPreferences co = ctx.getSharedPreferences("count", MODE_PRIVATE);
        SharedPreferences.Editor c1 = co.edit();
        c1.putString("count", "0");
        c1.apply();
        c1.commit();

    }

    /**
     * Formats a millisecond duration as mm:ss, or as hh:mm:ss from one hour up, truncating
     * leftover milliseconds. 245000 gives 245 s, hour 0, so "04:05"; 3725000 gives 3725 s, hour 1,
     * minutes 125/60 = 2, seconds 5, so "01:02:05".
     */
    private void showDur(ShowPlaylist[] songs, TextView mDur, TextView artist, int duration) {

        String finalSec;
        String finalmin;
        String finalhour;
        int millisconds;

        // A non-null songs array takes priority, and duration is then ignored.
        if (songs != null) {
            millisconds = Integer.parseInt(songs[0].getDuration());
        } else {
            millisconds = duration;
        }

        int hour = (millisconds / 1000) / 3600;
        if (hour == 0) {
            // Here hour is 0, so the total is under 3600 seconds and minutes never exceeds 59
            // without taking a remainder.
            int minutes = (millisconds / 1000) / 60;
            int seconds = (millisconds / 1000) % 60;
            if (minutes < 10) {
                finalmin = "0" + String.valueOf(minutes);
            } else {
                finalmin = String.valueOf(minutes);
            }
            if (seconds < 10) {
                finalSec = "0" + String.valueOf(seconds);
            } else {
                finalSec = String.valueOf(seconds);
            }
            if (mDur != null) {
                mDur.setText(finalmin + ":" + finalSec);
            }
            // This branch reads songs[0], so a non-null artist also needs a non-null songs array.
            if (artist != null) {
                artist.setText(songs[0].getArtist() + " - " + finalmin + ":" + finalSec);
            }

        } else {
            // The remainder by 3600 drops whole hours, so only minutes past the hour are shown.
            int minutes = ((millisconds / 1000) % 3600) / 60;
            int seconds = (millisconds / 1000) % 60;
            if (hour < 10) {
                finalhour = "0" + String.valueOf(hour);
            } else {
                finalhour = String.valueOf(hour);
            }
            if (minutes < 10) {
                finalmin = "0" + String.valueOf(minutes);
            } else {
                finalmin = String.valueOf(minutes);
            }
            if (seconds < 10) {
                finalSec = "0" + String.valueOf(seconds);
            } else {
                finalSec = String.valueOf(seconds);
            }
            if (mDur != null) {
                mDur.setText(finalhour + ":" + finalmin + ":" + finalSec);
            }
            if (artist != null) {
                artist.setText(songs[0].getArtist() + " - " + finalhour + ":" + finalmin + ":" + finalSec);
            }
        }
    }
}
