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

        if(SongsAdapter.s==null){
            AllSongs allSongs=new AllSongs(this);
            allSongs.ListSongs();
        }

        if(MusicPlayer.mediaPlayer ==null){
            startService(new Intent(this,MusicPlayer.class));
        }

        String str=getSharedPreferences("c",MODE_PRIVATE).getString("playlistpos","1");
        if (str.equals("1") || ShowPlaylistAdapter.sp==null){
            PlayerActivity.adapter.completeBack(SongsAdapter.s);
        }else {
            PlayListAdapter.adapterPlaylist.completeBack(ShowPlaylistAdapter.sp);
        }


    }



}
