// Stand-in for the device, not part of the app: what a phone would hand the app, through Robolectric.
package com.selraria.kiyplayer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.selraria.kiyplayer.Activity.Music.AllSongs;
import com.selraria.kiyplayer.Activity.PlayerActivity;
import com.selraria.kiyplayer.Adapter.PlayListAdapter;
import com.selraria.kiyplayer.Adapter.ShowPlaylistAdapter;
import com.selraria.kiyplayer.Adapter.SongsAdapter;
import com.selraria.kiyplayer.Player.MusicPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part, played through Robolectric's own API: media-store rows, the media info of
 * each song's file, and the launcher that starts the app. Shared by RunPlayer and the tests.
 */
public class Device {

    /** Reads one song a line, "title;artist;duration in ms;path"; blank lines and # lines are skipped. */
    public static List<String[]> readSongs(String file) throws Exception {
        List<String[]> songs = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(file))) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                songs.add(line.split(";"));
            }
        }
        return songs;
    }

    /** Puts each song {title, artist, duration, path} into the media store and makes its file playable. */
    public static void addSongs(List<String[]> songs) throws Exception {
        MediaStoreRows.rows.clear();
        MediaStoreRows.artHandedOut.clear();
        MediaStoreRows.art = File.createTempFile("albumart", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", MediaStoreRows.art);
        for (String[] song : songs) {
            MediaStoreRows.rows.add(new Object[]{MediaStoreRows.rows.size() + 1, song[0], song[1],
                    Integer.parseInt(song[2]), song[3], 1000, MediaStoreRows.rows.size() + 1, "Album"});
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song[3]),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(song[2]), 0));
        }
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");
    }

    /** The device's media store: its audio rows, sorted by the column that the query names, and album art. */
    public static class MediaStoreRows extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();
        static File art;
        /** Each album art file handed out; one the app still holds open has a valid descriptor. */
        static final List<ParcelFileDescriptor> artHandedOut = new ArrayList<>();
        static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<Object[]> sorted = new ArrayList<>(rows);
            int column = Arrays.asList(COLUMNS).indexOf(sortOrder);
            if (column >= 0) {
                sorted.sort(Comparator.comparing(row -> String.valueOf(row[column])));
            }
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (Object[] row : sorted) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            ParcelFileDescriptor file = ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
            artHandedOut.add(file);
            return file;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Starts the activity that the launcher intent names, as a tap on the app's icon does. */
    public static ActivityController<? extends PlayerActivity> launch() throws Exception {
        forgetStatics();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selraria.kiyplayer");
        Class<? extends PlayerActivity> main = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(PlayerActivity.class);
        ActivityController<? extends PlayerActivity> activity = Robolectric.buildActivity(main, launcher).setup();
        idle();
        return activity;
    }

    /** How many album art files the app opened and has not closed. */
    public static long artLeftOpen() {
        return MediaStoreRows.artHandedOut.stream().filter(file -> file.getFileDescriptor().valid()).count();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app keeps its state in statics; a new app process starts without them, and its player ends. */
    public static void forgetStatics() {
        if (MusicPlayer.timer != null) {
            MusicPlayer.timer.cancel();
        }
        MusicPlayer.timer = null;
        if (MusicPlayer.mediaPlayer != null) {
            MusicPlayer.mediaPlayer.release();
        }
        MusicPlayer.mediaPlayer = null;
        MusicPlayer.manager = null;
        AllSongs.songsArrayList = null;
        PlayerActivity.songsView = null;
        PlayerActivity.adapter = null;
        PlayerActivity.minPlay = true;
        SongsAdapter.playingSong = null;
        SongsAdapter.IS_LONG_PRESSED = 0;
        SongsAdapter.playlistLists = null;
        ShowPlaylistAdapter.CURRECT_PLAYING_POS_ = 0;
        ShowPlaylistAdapter.playingSong = null;
        ShowPlaylistAdapter.playingSongs = null;
        PlayListAdapter.adapterPlaylist = null;
    }
}
