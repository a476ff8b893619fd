/*
 * Builds the device's song list from the media store and hands it to the player screen's shared
 * list view. ListSongs queries external audio sorted by title and turns each row into a Songs
 * entry, with album art only while PlayerActivity.minicon is set. After every row it binds a fresh
 * SongsAdapter over the growing list, creating PlayerActivity.songsView first if it is null.
 * Results live in the static songsArrayList, so each call replaces the list earlier callers saw.
 */
package com.selraria.kiyplayer.Activity.Music;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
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

public class AllSongs {

    /**
     * Replaced with a new list, not cleared, at the start of each ListSongs call; the adapters
     * built below wrap this same list object.
     */
    public static ArrayList<Songs> songsArrayList;
    Context ctx;

    public AllSongs(Context ctx){
        this.ctx = ctx;
    }

    public void ListSongs() {
        songsArrayList = new ArrayList<Songs>();
        ContentResolver musicResolver = ctx.getContentResolver();
        String order = "title";
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // A null projection returns every column, and the "title" sort makes entries arrive in
        // title order; a null or empty cursor adds nothing and leaves the adapter and view as they
        // were.
        Cursor songCursor = musicResolver.query(musicUri, null, null, null, order);
        if (songCursor != null && songCursor.moveToFirst()) {
            int dataColumn = songCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int titleColumn = songCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int artistColumn = songCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int durationColumn = songCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            // The other lookups yield -1 for a missing column, but a cursor without ALBUM_ID
            // throws IllegalArgumentException here before any row is read.
            int albumIdColumn = songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);

            do {
                String data = songCursor.getString(dataColumn);
                String title = songCursor.getString(titleColumn);
                String artist = songCursor.getString(artistColumn);
                String duration = songCursor.getString(durationColumn);
                long albumId = songCursor.getLong(albumIdColumn);
                // Without PlayerActivity.minicon no artwork stream is opened and the entry gets
                // null art.
                if(PlayerActivity.minicon != null) {
                    Bitmap albumArt = null;
                    Uri sArtworkUri = Uri
                            .parse("content://media/external/audio/albumart");

                    Uri albArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);

                    InputStream in = null;
                    // An album without artwork throws FileNotFoundException, which is only printed
                    // and leaves in null.
                    if (albArtUri != null) {
                        try {
                            in = musicResolver.openInputStream(albArtUri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size above 1 requests a reduced bitmap, keeping memory down when
                    // every song holds its own art.
                    options.inSampleSize = 3;
                    albumArt = BitmapFactory.decodeStream(in, null, options);
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    songsArrayList.add(new Songs(title, artist, duration, data, albumArt));
                }else {
                    songsArrayList.add(new Songs(title, artist, duration, data, null));
                }
                // Inside the loop, so after each row a new adapter and layout manager are bound
                // over the same list; only the last pass sees every song.
                PlayerActivity.adapter = new SongsAdapter(ctx, songsArrayList);
                PlayerActivity.layoutManager = new LinearLayoutManager(ctx);
                if(PlayerActivity.songsView != null){
                    PlayerActivity.songsView.setLayoutManager(PlayerActivity.layoutManager);
                    PlayerActivity.songsView.setHasFixedSize(true);
                    PlayerActivity.songsView.invalidate();
                    PlayerActivity.adapter.notifyDataSetChanged();
                    PlayerActivity.songsView.setAdapter(PlayerActivity.adapter);
                } else {
                    // Creates a detached view so songsView is non-null and configured after the
                    // first row.
                    PlayerActivity.songsView = new RecyclerView(ctx);
                    PlayerActivity.songsView.setLayoutManager(PlayerActivity.layoutManager);
                    PlayerActivity.songsView.setHasFixedSize(true);
                    PlayerActivity.songsView.invalidate();
                    PlayerActivity.adapter.notifyDataSetChanged();
                    PlayerActivity.songsView.setAdapter(PlayerActivity.adapter);
                }
            } while (songCursor.moveToNext());
        }
        // Sits outside the row check so an empty but non-null cursor is closed too.
        if (songCursor != null) {
            songCursor.close();
        }
    }
}
