/*
 * Shows saved playlists as buttons and handles both adding a song to a playlist and opening one.
 * Membership lives in the "added" SharedPreferences file, keyed by a song's data path with the
 * playlist name as value, so a song sits in at most one playlist at a time. A click either files
 * the pending song from "playlistadd" under the tapped playlist, when SongsAdapter.IS_LONG_PRESSED
 * is 5, or filters the current songs by that playlist. The filtered songs are shown through the
 * static ShowPlaylistAdapter in PlayerActivity's playlist panel.
 */
package com.selraria.kiyplayer.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.selraria.kiyplayer.Activity.PlayerActivity;
import com.selraria.kiyplayer.Helper.Playlists;
import com.selraria.kiyplayer.Helper.ShowPlaylist;
import com.selraria.kiyplayer.Helper.Songs;
import com.selraria.kiyplayer.R;

import java.util.ArrayList;
import java.util.Map;

public class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.PlayListHolder> {

    /**
     * Static so it outlives a single click; replaced each time a playlist is opened.
     */
    public static ShowPlaylistAdapter adapterPlaylist;
    private ArrayList<Playlists> playlistsArrayList;
    private Context ctx;

    public PlayListAdapter(Context context, ArrayList<Playlists> list){
        this.ctx = context;
        this.playlistsArrayList = list;
    }

    @NonNull
    @Override
    public PlayListHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated against the list without attaching, so the row root's layout_ attributes hold.
        View view = LayoutInflater.from(ctx).inflate(R.layout.playlists,viewGroup,false);
        return new PlayListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PlayListHolder playListHolder, int i) {
        playListHolder.mPlaylistName.setText(playlistsArrayList.get(i).getName());
        // A one-element array lets the click listener reassign the chosen playlist while the
        // captured variable stays final.
        final Playlists[] playlists = {playlistsArrayList.get(i)};
        playListHolder.mPlaylistName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-read at click time from the holder's current position, so a row that was
                // reused or moved since binding opens the playlist it now shows.
                playlists[0] = playlistsArrayList.get(playListHolder.getAdapterPosition());
                SharedPreferences playlistadd = ctx.getSharedPreferences("playlistadd", Context.MODE_PRIVATE);

                SharedPreferences playlistpref = ctx.getSharedPreferences("added", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = playlistpref.edit();
                // Only the value 5 takes the add path; every other value opens the playlist
                // instead.
                if(SongsAdapter.IS_LONG_PRESSED == 5){
                    // The pending song's data path is the key, so adding a song that already
                    // belongs to another playlist overwrites that membership rather than adding a
                    // second one.
                    editor.putString(playlistadd.getString("data",null), playlists[0].getName());
                    editor.apply();
                    editor.commit();

                    // Keeps the name of the playlist most recently added to under "name", in a
                    // preferences file of its own.
                    SharedPreferences sharedPreferences = ctx.getSharedPreferences("name", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putString("name", playlists[0].getName());
                    editor1.apply();
                    editor1.commit();
                    Toast.makeText(ctx, playlistadd.getString("title",null) + " Added to " + playlists[0].getName(), Toast.LENGTH_SHORT).show();
                    PlayerActivity.maddToPlaylist.setVisibility(View.GONE);
                } else {
                    ArrayList<ShowPlaylist> showplaylist = new ArrayList<>();
                    // Every stored pair is checked against every song, so the work grows as
                    // entries times songs: 50 entries and 200 songs make 10,000 comparisons.
                    Map<String, ?> allEntries = playlistpref.getAll();
                    for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                        for (int count = 0; count < PlayerActivity.adapter.getItemCount(); count++) {
                            Songs song = SongsAdapter.songsArrayList.get(count);
                            // A match needs the stored value to equal this playlist's name and the
                            // key to equal the song's data path; results follow map iteration
                            // order first and song order second, and stored paths missing from the
                            // song list are skipped.
                            if(entry.getValue().toString().equals(playlists[0].getName()) && entry.getKey().equals(song.getData())){
                                showplaylist.add(new ShowPlaylist(song.getTitle(),song.getArtist(),song.getDuration(),entry.getKey()));
                            }
                        }
                    }
                    adapterPlaylist = new ShowPlaylistAdapter(ctx,showplaylist);
                    PlayerActivity.layoutManager = new LinearLayoutManager(ctx);
                    PlayerActivity.mPlaylistView.setLayoutManager(PlayerActivity.layoutManager);
                    PlayerActivity.mPlaylistView.setHasFixedSize(true);
                    PlayerActivity.mPlaylistView.invalidate();
                    // The count label is only written when the playlist is empty; otherwise this
                    // method leaves its text unchanged.
                    if(showplaylist.size() == 0){
                        PlayerActivity.mPlaylistCount.setText("0 Songs");
                    }
                    PlayerActivity.mPlaylistView.setAdapter(adapterPlaylist);
                    PlayerActivity.mPlaylistName.setText(playlists[0].getName() + " - Playlist");
                    // Hides the playlist list and reveals the opened playlist panel together with
                    // the add control.
                    PlayerActivity.mfoundPlaylists.setVisibility(View.GONE);
                    PlayerActivity.maddToPlaylist.setVisibility(View.VISIBLE);
                    PlayerActivity.mShowPlaylist.setVisibility(View.VISIBLE);

                    Toast.makeText(ctx,playlists[0].getName() + " - Playlist",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return playlistsArrayList.size();
    }

    public class PlayListHolder extends RecyclerView.ViewHolder{

        /**
         * The button both shows the playlist name and receives the click that adds to or opens
         * that playlist.
         */
        private Button mPlaylistName;

        public PlayListHolder(@NonNull View itemView) {
            super(itemView);

            mPlaylistName = itemView.findViewById(R.id.playlist_name);

        }
    }
}
