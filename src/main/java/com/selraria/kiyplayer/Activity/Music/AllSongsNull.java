/*
 * Scans the media store the same way AllSongs does, but every Songs entry gets null art. For each
 * title-sorted row it still opens the album's artwork stream, decodes it, drops the bitmap and
 * closes the stream. It then rebinds PlayerActivity.adapter and songsView, filling its own static
 * songsArrayList instead of the one in AllSongs.
 */
package com.selraria.kiyplayer.Activity.Music;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.selraria.kiyplayer.Activity.PlayerActivity;
import com.selraria.kiyplayer.Adapter.SongsAdapter;
import com.selraria.kiyplayer.Helper.Songs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AllSongsNull{

    /**
     * Separate from AllSongs.songsArrayList and replaced on each call; the adapter built below
     * wraps this list, so it is what the view shows afterwards.
     */
    public static ArrayList<Songs> songsArrayList;
    Context ctx;

    public AllSongsNull(Context ctx){
        this.ctx = ctx;
    }

    public void ListSongs() {
        songsArrayList = new ArrayList<Songs>();
        ContentResolver musicResolver = ctx.getContentResolver();
        String order = "title";
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // A null or empty cursor adds nothing and leaves PlayerActivity's adapter and view
        // untouched.
        Cursor songCursor = musicResolver.query(musicUri, null, null, null, order);
        if (songCursor != null && songCursor.moveToFirst()) {
            int dataColumn = songCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int titleColumn = songCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int artistColumn = songCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int durationColumn = songCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            // Only ALBUM_ID throws when absent; the other lookups yield -1 instead.
            int albumIdColumn = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);

            do {
                String data = songCursor.getString(dataColumn);
                String title = songCursor.getString(titleColumn);
                String artist = songCursor.getString(artistColumn);
                String duration = songCursor.getString(durationColumn);
                long albumId = songCursor.getLong(albumIdColumn);


                Uri sArtworkUri = Uri
                        .parse("content://media/external/audio/albumart");

                Uri albArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);

                InputStream in = null;
                // Albums without artwork throw FileNotFoundException, which is printed and leaves
                // in null.
                if (albArtUri != null) {
                    try {
                        in = musicResolver.openInputStream(albArtUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 3;
                // The returned bitmap is not stored, so nothing decoded here reaches the entry
                // built below.
                BitmapFactory.decodeStream(in, null, options);
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Art is null here whether or not PlayerActivity.minicon is set, unlike AllSongs.
                songsArrayList.add(new Songs(title, artist, duration, data, null));
                // Runs once per row, so the adapter is rebuilt over the same growing list and the
                // final pass binds every song.
                PlayerActivity.adapter = new SongsAdapter(ctx, songsArrayList);
                PlayerActivity.layoutManager = new LinearLayoutManager(ctx);
                if(PlayerActivity.songsView != null){
                    PlayerActivity.songsView.setLayoutManager(PlayerActivity.layoutManager);
                    PlayerActivity.songsView.setHasFixedSize(true);
                    PlayerActivity.songsView.invalidate();
                    PlayerActivity.adapter.notifyDataSetChanged();
                    PlayerActivity.songsView.setAdapter(PlayerActivity.adapter);
                } else {
                    // With no existing view, a detached RecyclerView is created so songsView is
                    // non-null and configured after the first row.
                    PlayerActivity.songsView = new RecyclerView(ctx);
                    PlayerActivity.songsView.setLayoutManager(PlayerActivity.layoutManager);
                    PlayerActivity.songsView.setHasFixedSize(true);
                    PlayerActivity.songsView.invalidate();
                    PlayerActivity.adapter.notifyDataSetChanged();
                    PlayerActivity.songsView.setAdapter(PlayerActivity.adapter);
                }
            } while (songCursor.moveToNext());
        }
        // Closed outside the row check so an empty but non-null cursor is released as well.
        if (songCursor != null) {
            songCursor.close();
        }
    }
}
