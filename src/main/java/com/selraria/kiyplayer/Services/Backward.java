/*
 * Does all its work in onCreate: it loads the song list when no song is set, starts MusicPlayer
 * when it has no media player, then calls completeBack on one of two adapters, chosen by a saved
 * flag.
 */
package com.selraria.kiyplayer.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.selraria.kiyplayer.Activity.Music.AllSongs;
import com.selraria.kiyplayer.Activity.PlayerActivity;
import com.selraria.kiyplayer.Adapter.PlayListAdapter;
import com.selraria.kiyplayer.Adapter.ShowPlaylistAdapter;
import com.selraria.kiyplayer.Adapter.SongsAdapter;
import com.selraria.kiyplayer.Player.MusicPlayer;

public class Backward extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Songs are listed only when SongsAdapter has no playing song.
        if(SongsAdapter.playingSong==null){
            AllSongs allSongs=new AllSongs(this);
            allSongs.ListSongs();
        }

        if(MusicPlayer.mediaPlayer ==null){
            startService(new Intent(this,MusicPlayer.class));
        }

        // Reads "playlistpos" from the private preferences file "c"; if the key is missing, the
        // default "1" selects the all-songs adapter.
        String playlistPos=getSharedPreferences("c",MODE_PRIVATE).getString("playlistpos","1");
        // A playlist flag with no playlist song still falls back to the all-songs adapter.
        if (playlistPos.equals("1") || ShowPlaylistAdapter.playingSong==null){
            PlayerActivity.adapter.completeBack(SongsAdapter.playingSong);
        }else {
            PlayListAdapter.adapterPlaylist.completeBack(ShowPlaylistAdapter.playingSong);
        }


    }



}
