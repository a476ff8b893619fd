package com.selraria.kiyplayer.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.selraria.kiyplayer.Player.MusicPlayer;

public class Pause extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // autoPausePlay stops this service again, so the next notification tap starts it anew.
        MusicPlayer.autoPausePlay();
    }

}
