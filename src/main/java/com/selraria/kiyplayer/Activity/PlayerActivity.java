/*
 * Builds the main player screen: it binds the layout's views into mostly public static fields that
 * other classes such as SongsAdapter and MusicPlayer read and change, then wires listeners for
 * search, repeat, seeking, play/pause and the playlist overlays. Playlists are kept in
 * SharedPreferences: "playlists" maps random 30-character keys to names, and "added" maps the
 * "data" string saved in "playlistadd" to a playlist name. AddToPlaylist picks one of those two
 * stores by the shared SongsAdapter.IS_LONG_PRESSED flag. The now-playing bottom sheet and the
 * wall image are sized from the display height, and the song list is loaded as the last step of
 * onCreate.
 */
package com.selraria.kiyplayer.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selraria.kiyplayer.Activity.Music.AllSongs;
import com.selraria.kiyplayer.Adapter.PlayListAdapter;
import com.selraria.kiyplayer.Adapter.SongsAdapter;
import com.selraria.kiyplayer.Helper.ConvertToTime;
import com.selraria.kiyplayer.Helper.Playlists;
import com.selraria.kiyplayer.Player.MusicPlayer;
import com.selraria.kiyplayer.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class PlayerActivity extends AppCompatActivity
{
    private SharedPreferences pref;
    private SharedPreferences.Editor edit;
    /**
     * Starts true, but onCreate overwrites it from the "looping" preferences before any click can
     * read it.
     */
    private boolean isLooping = true;
    private Point point;
    private Display display;
    /**
     * Display height in pixels, taken once in onCreate; both the bottom sheet height and the wall
     * image height are derived from it.
     */
    private int height;
    /**
     * Static so other classes can open or close the sheet; it stays null until onCreate assigns
     * it, and onBackPressed dereferences it without a check.
     */
    public static BottomSheetBehavior bottomSheetBehavior;
    private RelativeLayout mNowPlayingLay;
    private AllSongs allSongs;
    public static TextView mintitle, minartist, mSongsCount, mDur, timePlayed, milliTimePlayed, mPlaylistName, mPlaylistCount;
    public static ImageView minicon;
    public static FloatingActionButton fab;
    public static Button mForward, mnoPlaylistBtn, mcreatePlaylistBtn, mBackward, mNewPlaylistBtn, mShuffle, mDelete, mPlaylist;
    private Button mLooping, mPlaylists;
    public static RecyclerView songsView, mPlaylistView, mfoundPlaylistsView;
    public static RelativeLayout mSongMenu, mShowPlaylist, mTime, mfoundPlaylists, mnoPlaylists, mSeekLay, maddToPlaylist, mnewPlaylist;
    public static RecyclerView.LayoutManager layoutManager ;
    public static ImageView mWall;
    public static SongsAdapter adapter;
    public static SeekBar mSeek;
    private EditText mNewPlaylistEt;
    private SearchView mSearchBar;
    /**
     * True means the next press of mPausePlay shows the pause icon and starts or resumes playback;
     * false means the next press pauses and shows the play icon.
     */
    public static boolean minPlay = true;
    public static Button mPausePlay;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) getSupportActionBar().hide();

        mintitle          = findViewById(R.id.minTitle);
        maddToPlaylist    = findViewById(R.id.addToPlaylist);
        minartist         = findViewById(R.id.minArtist);
        mSongsCount       = findViewById(R.id.songsCount);
        mDur              = findViewById(R.id.songDur);
        timePlayed        = findViewById(R.id.timePlayed);
        mForward          = findViewById(R.id.forward);
        mPlaylists        = findViewById(R.id.playlistIcon);
        mnoPlaylists      = findViewById(R.id.noPlaylists);
        mnoPlaylistBtn    = findViewById(R.id.noPlaylistBtn);
        mcreatePlaylistBtn= findViewById(R.id.createPlaylistBtn);
        milliTimePlayed   = findViewById(R.id.milliTimePlayed);
        mBackward         = findViewById(R.id.backward);
        mLooping          = findViewById(R.id.repeat);
        mTime             = findViewById(R.id.time);
        mSeekLay          = findViewById(R.id.seekLay);
        mfoundPlaylists   = findViewById(R.id.foundPlaylists);
        mSongMenu         = findViewById(R.id.showMenu);
        mShowPlaylist     = findViewById(R.id.showPlaylist);
        mPlaylistView     = findViewById(R.id.playlistView);
        mWall             = findViewById(R.id.wall);
        mPlaylistName     = findViewById(R.id.playlistName);
        minicon           = findViewById(R.id.minIcon);
        mPlaylistCount    = findViewById(R.id.playlistCount);
        mNewPlaylistEt    = findViewById(R.id.newPlaylistEt);
        mNewPlaylistBtn   = findViewById(R.id.newPlaylistBtn);
        mSearchBar        = findViewById(R.id.searchBar);
        mfoundPlaylistsView = findViewById(R.id.foundPlaylistsView);
        mShuffle          = findViewById(R.id.shuffle);
        mnewPlaylist      = findViewById(R.id.newPlaylist);
        mDelete           = findViewById(R.id.deleteSong);
        mPlaylist         = findViewById(R.id.songPlaylist);
        fab               = findViewById(R.id.fab);
        mSeek             = findViewById(R.id.seek);
        mPausePlay        = findViewById(R.id.pauseplay);


        // Each keystroke refilters the static songs adapter, so adapter must already be set when
        // the user types; submit returns false so the SearchView keeps its default submit
        // handling.
        mSearchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        // Consuming every touch keeps taps on the playlist panel from reaching the maddToPlaylist
        // overlay below, whose ACTION_UP would close all playlist panels.
        mShowPlaylist.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Swaps the list of found playlists for the name-entry form inside the same overlay.
        mcreatePlaylistBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mfoundPlaylists.setVisibility(View.GONE);
                mShowPlaylist.setVisibility(View.GONE);
                mnewPlaylist.setVisibility(View.VISIBLE);
            }
        });

        mNewPlaylistBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                AddToPlaylist();
            }
        });

        mnoPlaylistBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mnewPlaylist.setVisibility(View.VISIBLE);
                mnoPlaylists.setVisibility(View.GONE);
            }
        });

        // Opens the playlist picker from the toolbar icon rather than from a song.
        mPlaylists.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Resetting the flag to 0 sends a later AddToPlaylist to its else branch, which
                // only appends the new name to SongsAdapter.playlistLists instead of writing a
                // song entry into "added".
                SongsAdapter.IS_LONG_PRESSED = 0;
                maddToPlaylist.setVisibility(View.VISIBLE);
                mfoundPlaylists.setVisibility(View.VISIBLE);
                // Read through the static SongsAdapter.ctx, so that context must have been set
                // before this button is pressed.
                SharedPreferences playlists = SongsAdapter.ctx.getSharedPreferences("playlists", Context.MODE_PRIVATE);
                ArrayList<Playlists> playlistLists = new ArrayList<>();
                    // The empty-state panel is hidden even when "playlists" holds no entries, so
                    // an empty list is shown in that case.
                    mnoPlaylists.setVisibility(View.GONE);
                    mfoundPlaylists.setVisibility(View.VISIBLE);
                    mnewPlaylist.setVisibility(View.GONE);
                    // Every stored value becomes a Playlists; the random keys are dropped, and the
                    // order is whatever the map returned by getAll iterates in.
                    Map<String, ?>allEntries = playlists.getAll();
                    for (Map.Entry<String, ?> entry : allEntries.entrySet())
                    {
                        playlistLists.add(new Playlists(entry.getValue().toString()));
                    }
                    // A new adapter and layout manager are built on each press, so the list shows
                    // the preferences as they are now, and the static layoutManager is replaced
                    // each time.
                    PlayListAdapter playListAdapter = new PlayListAdapter(SongsAdapter.ctx, playlistLists);
                    layoutManager = new LinearLayoutManager(SongsAdapter.ctx);
                    mfoundPlaylistsView.setLayoutManager(layoutManager);
                    mfoundPlaylistsView.setHasFixedSize(true);
                    mfoundPlaylistsView.setAdapter(playListAdapter);
            }
        });

        // Acts as a dismiss scrim: lifting a finger anywhere on it hides every playlist panel, and
        // returning true stops the touch from reaching the views underneath.
        maddToPlaylist.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        maddToPlaylist.setVisibility(View.GONE);
                        mnewPlaylist.setVisibility(View.GONE);
                        mnoPlaylists.setVisibility(View.GONE);
                        mfoundPlaylists.setVisibility(View.GONE);
                        mShowPlaylist.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        break;
                }
                return true;
            }
        });

        // Repeat state lives in the "looping" file under the key "looping"; when the key is absent
        // it defaults to true.
        pref = getSharedPreferences("looping", Context.MODE_PRIVATE);
        isLooping = pref.getBoolean("looping", true);

        // Writes back the value just read, so on the first launch true is stored; apply and then
        // commit both persist the same edit.
        if (isLooping) {
            // true shows the unrepeat drawable and false the repeat drawable, the same pairing the
            // click handler below uses.
            mLooping.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.unrepeat));
            edit = pref.edit();
            edit.putBoolean("looping", true);
            edit.apply();
            edit.commit();
        }
        else {
            mLooping.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.repeat));
            edit = pref.edit();
            edit.putBoolean("looping", false);
            edit.apply();
            edit.commit();
        }


        // getSize fills point with the display size in pixels; only the height is kept.
        display = getWindowManager().getDefaultDisplay();
        point = new Point();
        display.getSize(point);
        height = point.y;

        // Tapping the song menu's backdrop hides it on finger lift; all touches are consumed.
        mSongMenu.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        mSongMenu.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        break;
                }
                return true;
            }
        });

        mSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
                // Sets the bar to the progress it is already reporting.
                seekBar.setProgress(progress);
                // The raw progress is written as text into milliTimePlayed, and both views are
                // then handed to ConvertToTime.convert to update timePlayed.
                milliTimePlayed.setText(String.valueOf(progress));
                ConvertToTime.convert(milliTimePlayed, timePlayed);
                // A new touch listener replaces the previous one on every progress change,
                // capturing the latest progress; on ACTION_UP, e.g. after a drag to 90000,
                // MusicPlayer.seek(90000) runs and "90000" is saved under "count" in the "count"
                // file. Returning false lets the SeekBar still handle the touch itself.
                mSeek.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_UP:
                                MusicPlayer.seek(progress);
                                SharedPreferences countPref = getSharedPreferences("count", Context.MODE_PRIVATE);
                                SharedPreferences.Editor count = countPref.edit();
                                count.putString("count", String.valueOf(progress));
                                count.apply();
                                count.commit();
                                break;
                            case MotionEvent.ACTION_DOWN:
                                break;
                        }
                        return false;
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Flips isLooping, swaps the icon and persists the new value so the next onCreate restores
        // it; true-to-false shows "Repeat on" and false-to-true shows "Repeat off".
        mLooping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLooping)
                {
                    mLooping.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.repeat));
                    isLooping = false;
                    edit = pref.edit();
                    edit.putBoolean("looping", false);
                    edit.apply();
                    edit.commit();
                    Toast.makeText(PlayerActivity.this, "Repeat on", Toast.LENGTH_SHORT).show();

                }
                else {
                    mLooping.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.unrepeat));
                    isLooping = true;
                    edit = pref.edit();
                    edit.putBoolean("looping", true);
                    edit.apply();
                    edit.commit();
                    Toast.makeText(PlayerActivity.this, "Repeat off", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Used only for its toolbar height and status bar height helpers in the size calculations
        // below.
        com.selraria.kiyplayer.Toolbar.Toolbar t = new com.selraria.kiyplayer.Toolbar.Toolbar();
        mNowPlayingLay    = findViewById(R.id.nowPlayingLay);
        View nestedView          = findViewById(R.id.nowPlaying);

        // Runs after the first layout pass, when mTime and mSeekLay have real heights, then
        // removes itself so the wall is sized only once.
        mTime.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mTime.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mSeekLay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Wall height is the display height minus twice the toolbar height, twice the
                // status bar height, the seek row and the time row; for example 1920 - 2*112 -
                // 2*48 - 100 - 60 = 1440 pixels.
                mWall.getLayoutParams().height = height - (t.getHeight(getApplicationContext()) * 2) - (t.getStatusBarHeight(getApplicationContext()) * 2) - (mSeekLay.getHeight()) - (mTime.getHeight());
                mWall.requestLayout();
            }
        });

        // The sheet is made one status bar shorter than the display, so when expanded it fills the
        // screen below the status bar.
        nestedView.getLayoutParams().height = height - t.getStatusBarHeight(getApplicationContext());

        // BottomSheetBehavior.from throws unless nestedView's layout params carry a
        // BottomSheetBehavior, and the sheet starts collapsed so only the mini bar shows.
        bottomSheetBehavior = BottomSheetBehavior.from(nestedView);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // Tapping the collapsed mini player expands the full now-playing sheet.
        mNowPlayingLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // On the first play, when MusicPlayer has no mediaPlayer yet, the MusicPlayer service is
        // started instead of toggling; the pause branch calls autoPausePlay without that null
        // check.
        mPausePlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (minPlay) {
                    mPausePlay.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.pause));
                    minPlay = false;
                    if(MusicPlayer.mediaPlayer != null)MusicPlayer.autoPausePlay();
                    else startService(new Intent(PlayerActivity.this, MusicPlayer.class));
                } else {
                    mPausePlay.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.play));
                    minPlay = true;
                    MusicPlayer.autoPausePlay();
                }
            }
        });

        // Looked up before the song list is loaded, which is the last step of onCreate.
        songsView = findViewById(R.id.musicView);
        allSongs = new AllSongs(getApplicationContext());
        allSongs.ListSongs();

    }

    /**
     * Saves a new playlist name and then either records the pending song in it or adds the name to
     * the shared in-memory list, depending on SongsAdapter.IS_LONG_PRESSED.
     */
    private void AddToPlaylist()
    {
        // Trimming means a name made only of spaces is rejected as empty.
        String name = mNewPlaylistEt.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(this, "Playlist name cannot be empty", Toast.LENGTH_SHORT).show();
        }
        else
        {
            SharedPreferences p = getSharedPreferences("playlists", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = p.edit();
            // Each playlist gets a fresh random 30-character key, so two playlists with the same
            // name are stored as separate entries rather than overwriting each other.
            e.putString(randomString(30), name);
            e.apply();
            e.commit();
            Toast.makeText(this, "Playlist Created", Toast.LENGTH_SHORT).show();
            mnewPlaylist.setVisibility(View.GONE);
            mnoPlaylists.setVisibility(View.GONE);
            mfoundPlaylists.setVisibility(View.GONE);
            maddToPlaylist.setVisibility(View.GONE);
            // The value 5 selects the song-add path: the "data" and "title" strings saved in
            // "playlistadd" name the song, and "added" maps that data string to this playlist
            // name.
            if(SongsAdapter.IS_LONG_PRESSED == 5)
            {
                SharedPreferences pref = SongsAdapter.ctx.getSharedPreferences("playlistadd", Context.MODE_PRIVATE);
                SharedPreferences pref2 = SongsAdapter.ctx.getSharedPreferences("added", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref2.edit();
                // Because "data" is the key, adding the same song to another playlist replaces its
                // earlier playlist name in "added".
                edit.putString(pref.getString("data", null), name);
                edit.apply();
                edit.commit();
                Toast.makeText(SongsAdapter.ctx, pref.getString("title", null) + " Added to "+name, Toast.LENGTH_SHORT).show();
            }
            else
            {
                // The shared list is created lazily the first time a name is added on this path.
                if(SongsAdapter.playlistLists == null)
                {
                    SongsAdapter.playlistLists = new ArrayList<>();
                }
                SongsAdapter.playlistLists.add(new Playlists(name));
            }
        }
    }

    /**
     * Builds a string of len characters, each drawn uniformly from the 36 digits and capital
     * letters; len 30 gives 30 characters and len 0 gives an empty string.
     */
    private String randomString(final int len) {
        final String data = "0123456789QWERTYUIOPLKJHGFDSAZXCVBNM";
        Random generator = new Random();
        StringBuilder randomStringBuilder = new StringBuilder(len);
        for (int i = 0; i < len; i++){
            randomStringBuilder.append(data.charAt(generator.nextInt(data.length())));
        }
        return randomStringBuilder.toString();
    }
    /**
     * Inflates menu_player into the hidden toolbar's menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The settings item is consumed but triggers nothing; other items fall through to the
        // default handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back steps out one layer at a time: collapse the expanded sheet, else close the playlist
     * overlay when no playlist is open, else return from an open playlist to the found list, else
     * leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (maddToPlaylist.getVisibility() == View.VISIBLE && mShowPlaylist.getVisibility() != View.VISIBLE){
            maddToPlaylist.setVisibility(View.GONE);
        } else if (mShowPlaylist.getVisibility() == View.VISIBLE){
            mShowPlaylist.setVisibility(View.GONE);
            mfoundPlaylists.setVisibility(View.VISIBLE);
        }
        else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Sends an implicit broadcast with this action string on every destroy, before the
        // notification check below.
        sendBroadcast(new Intent("ac.in.ActivityRecognition.RestartSensor"));
        // The "c" file is read through SongsAdapter.ctx, so that static context must still be set
        // when the activity is destroyed.
        SharedPreferences preferences = SongsAdapter.ctx.getSharedPreferences("c", Context.MODE_PRIVATE);
        String check = preferences.getString("playlistpos", null);
        // Comparing against the literal means a missing (null) value never matches. cancelAll on
        // MusicPlayer.manager runs only when "playlistpos" in "c" is exactly "0" and a song was
        // played since the app started.
        if("0".equals(check) && MusicPlayer.manager != null) { MusicPlayer.manager.cancelAll();  }
        super.onDestroy();
    }
}
