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

/**
 * Runs the same scan as AllSongs, but every song is stored without artwork.
 */
public class AllSongsNull{

    public static ArrayList<Songs> songsArrayList;
    Context ctx;

    public AllSongsNull(Context ctx){
        this.ctx = ctx;
    }

    public void ListSongs() {
        // This replaces this class's own static list, which is separate from
        // AllSongs.songsArrayList.
        songsArrayList = new ArrayList<Songs>();
        ContentResolver musicResolver = ctx.getContentResolver();
        String order = "title";
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Rows are sorted ascending by title. A null or empty cursor leaves the list empty and the
        // view untouched.
        Cursor songCursor = musicResolver.query(musicUri, null, null, null, order);
        if (songCursor != null && songCursor.moveToFirst()) {
            int titlec = songCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA);
            int titleColumn = songCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
            int selector = songCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST);
            int dura = songCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DURATION);
            int dipl = songCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.SIZE);
            // Throws if the album id column is absent; the other lookups give -1.
            int album_id = songCursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.ALBUM_ID);
            int album_title = songCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM);

            do {
                // The names do not match the columns: count holds DATA, data TITLE, title ARTIST,
                // size DURATION and duration SIZE.
                String count = songCursor.getString(titlec);
                String data = songCursor.getString(titleColumn);
                String title = songCursor.getString(selector);
                String size = songCursor.getString(dura);
                String duration = songCursor.getString(dipl);
                long alb_id = songCursor.getLong(album_id);


                Uri sArtworkUri = Uri
                        .parse("content://media/external/audio/albumart");

                Uri albArtUri = ContentUris.withAppendedId(sArtworkUri, alb_id);

                ContentResolver res = ctx.getContentResolver();
                InputStream in = null;
                if (albArtUri != null) {
                    try {
                        in = res.openInputStream(albArtUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 3;
                // The decoded bitmap is not kept, but the art stream is still opened and read for
                // every row.
                BitmapFactory.decodeStream(in, null, options);
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Artwork is always null here, whether or not the stream opened.
                songsArrayList.add(new Songs(data, title, size, count, null));
                // The adapter is rebuilt per row; after the final row it holds every song.
                PlayerActivity.adapter = new SongsAdapter(ctx, songsArrayList);
                PlayerActivity.layoutManager = new LinearLayoutManager(ctx);
                if(PlayerActivity.songsView != null){
                    PlayerActivity.songsView.setLayoutManager(PlayerActivity.layoutManager);
                    PlayerActivity.songsView.setHasFixedSize(true);
                    PlayerActivity.songsView.invalidate();
                    PlayerActivity.adapter.notifyDataSetChanged();
                    PlayerActivity.songsView.setAdapter(PlayerActivity.adapter);
                } else {
                    PlayerActivity.songsView = new RecyclerView(ctx);
                    PlayerActivity.songsView.setLayoutManager(PlayerActivity.layoutManager);
                    PlayerActivity.songsView.setHasFixedSize(true);
                    PlayerActivity.songsView.invalidate();
                    PlayerActivity.adapter.notifyDataSetChanged();
                    PlayerActivity.songsView.setAdapter(PlayerActivity.adapter);
                }
            } while (songCursor.moveToNext());
        }
        if (songCursor != null) {
            songCursor.close();
        }
    }
}
