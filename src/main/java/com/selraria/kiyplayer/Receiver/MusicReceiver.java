/*
 * Starts the MusicPlayer service on any broadcast it receives, without reading the intent's action
 * or extras.
 */
package com.selraria.kiyplayer.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selraria.kiyplayer.Player.MusicPlayer;

public class MusicReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
                context.startService(new Intent(context, MusicPlayer.class));
    }
}
