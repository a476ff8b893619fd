/*
 * Before each test, creates three empty song files, puts their rows into the device's media store,
 * launches the app and keeps the controller and activity; after each test, it clears the app's
 * statics. The helpers act as a person would (clicks, touches, taps, long presses) and as the
 * system would (running a requested service or a notification action). Each helper idles the main
 * looper so that posted work has run before the caller checks the screen, the preferences or the
 * notification.
 */
package com.selraria.kiyplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selraria.kiyplayer.Activity.PlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app started from its launcher on a device with three songs (Alpha 03:05, Bravo 04:02,
 * Charlie 01:02:05) whose files exist, and what a person does on its screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerScreen {

    /**
     * Holds the song files, so deletion tests remove real files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected ActivityController<? extends PlayerActivity> controller;
    protected PlayerActivity activity;
    /**
     * Song paths in list order: Alpha, Bravo, Charlie.
     */
    protected String[] paths;

    @Before
    public void startApp() throws Exception {
        // Rows go in as Charlie, Alpha, Bravo, so the list order must come from sorting by title,
        // not from insertion; the fourth field is filled with each file's path.
        String[][] songs = {{"Charlie", "Cat Choir", "3725000", null}, {"Alpha", "Ann Arbor", "185000", null},
                {"Bravo", "Bob Beat", "242000", null}};
        List<String[]> rows = new ArrayList<>();
        for (String[] song : songs) {
            song[3] = folder.newFile(song[0].toLowerCase() + ".mp3").getPath();
            rows.add(song);
        }
        // Reordered to match the sorted list: Alpha is songs[1], Bravo is songs[2] and Charlie is
        // songs[0].
        paths = new String[]{songs[1][3], songs[2][3], songs[0][3]};
        Device.addSongs(rows);
        launch();
    }

    @After
    public void forgetApp() {
        // Statics survive between tests in the same JVM; without this, a player or timer from one
        // test would leak into the next.
        Device.forgetStatics();
    }

    /**
     * Relaunching replaces both fields, so the helpers always act on the newest activity.
     */
    protected void launch() throws Exception {
        controller = Device.launch();
        activity = controller.get();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected View row(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Returns null if that position has no view holder, such as a row that is not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected List<String> titles(int listId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> titles = new ArrayList<>();
        // Only attached child views are read, so rows out of view are not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.songTitle)).getText().toString());
        }
        return titles;
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        Device.idle();
    }

    protected void touch(View view, int action, long downTime) {
        // A single event at (5, 5) inside the view; it is recycled once dispatch returns.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 5, 5, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger down and up on a song, with no wait after it. */
    protected void touchSong(int position) {
        View song = row(R.id.musicView, position).findViewById(R.id.songLay);
        long down = SystemClock.uptimeMillis();
        touch(song, MotionEvent.ACTION_DOWN, down);
        touch(song, MotionEvent.ACTION_UP, down);
    }

    /** One tap on a song; the app waits out the double-tap time before it acts. */
    protected void tapSong(int position) {
        touchSong(position);
        // 400 ms outlasts the double-tap wait, so the single tap is acted on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    protected void longPressSong(int position) {
        View song = row(R.id.musicView, position).findViewById(R.id.songLay);
        long down = SystemClock.uptimeMillis();
        touch(song, MotionEvent.ACTION_DOWN, down);
        // Holding 1000 ms passes the long-press timeout before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(song, MotionEvent.ACTION_UP, down);
        Device.idle();
    }

    /** Runs the service that the app asked to start last, as the system would, and plays what it prepared. */
    protected void serve(Class<? extends Service> type) {
        Intent asked = null;
        Intent next;
        // Drains every pending start request and keeps the last one for the type; requests for
        // other services and earlier ones for this type are dropped.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                asked = next;
            }
        }
        assertTrue(type.getSimpleName() + " was not started", asked != null);
        // Creating the service runs its onCreate with the requested intent, as the system would.
        Robolectric.buildService(type, asked).create();
        Device.idle();
    }

    /** A tap on a notification action starts its service. */
    protected void tapAction(Class<? extends Service> action) {
        // Creates the action's service with no intent.
        Robolectric.buildService(action).create();
        Device.idle();
    }

    protected String playing() {
        return prefs("playing").getString("playing", null);
    }

    protected SharedPreferences prefs(String name) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected Notification notification() {
        // The app's notification is looked up by id 0.
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    protected int drawn(View view) {
        // Gives the resource the background was created from, so icons compare by resource ID.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Waits for work that the app hands to another thread (a filter, the play timer). */
    protected static void until(BooleanSupplier done) throws InterruptedException {
        // Runs at most 300 rounds of 10 ms, about 3 s, idling the looper each time so that results
        // posted back from other threads are delivered.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            Device.idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
