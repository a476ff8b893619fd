/*
 * Does all its work in onCreate, calling complete on the all-songs adapter or the playlist adapter
 * according to the saved "playlistpos" flag. Only the all-songs branch first loads the song list
 * when SongsAdapter has no playing song, and MusicPlayer is not started here.
 */
package com.selraria.kiyplayer.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.selraria.kiyplayer.Activity.Music.AllSongs;
import com.selraria.kiyplayer.Activity.PlayerActivity;
import com.selraria.kiyplayer.Adapter.PlayListAdapter;
import com.selraria.kiyplayer.Adapter.ShowPlaylistAdapter;
import com.selraria.kiyplayer.Adapter.SongsAdapter;

public class Forward extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A missing key defaults to "1", meaning the all-songs adapter.
        String playlistPos=getSharedPreferences("c",MODE_PRIVATE).getString("playlistpos","1");
        // This branch is also used when the playlist adapter has no playing song, whatever the
        // flag says.
        if (playlistPos.equals("1") || ShowPlaylistAdapter.playingSong==null){
            // Loads songs so that complete is not handed an empty SongsAdapter state.
            if(SongsAdapter.playingSong==null){
                AllSongs allSongs=new AllSongs(this);
                allSongs.ListSongs();
            }
            PlayerActivity.adapter.complete(SongsAdapter.playingSong);
        }else {
            if(ShowPlaylistAdapter.playingSong==null){
                Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
            }
            PlayListAdapter.adapterPlaylist.complete(ShowPlaylistAdapter.playingSong);
        }

    }

}
