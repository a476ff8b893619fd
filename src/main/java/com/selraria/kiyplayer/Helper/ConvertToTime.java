/*
 * Formats millisecond durations as zero-padded "MM:SS" or "HH:MM:SS" text and writes it into
 * TextViews. convert reads the milliseconds from one view's text, while the two showDurCached
 * methods take them from a song's or playlist entry's duration string, or from the plain int when
 * that entry is null. Those two can also write "artist - time" into a second view. All three use
 * the same integer arithmetic, so leftover milliseconds are dropped and the hour form is chosen
 * only once the duration reaches 3600 seconds. A null target view is skipped rather than written.
 */
package com.selraria.kiyplayer.Helper;

import android.widget.TextView;

/**
 * Converts total time in milliseconds into human readable time.
 */

public class ConvertToTime {

    /**
     * Reads the duration from mDur's text and writes the formatted form into time, which may be
     * null.
     */
    public static void convert(TextView mDur, TextView time) {

                // The text must be a whole number that fits an int, or Integer.parseInt throws
                // NumberFormatException; for example "125000" parses, but "02:05" does not.
                int millisconds = Integer.parseInt(mDur.getText().toString());
                int hour;
                int minutes;
                int seconds;
                String finalhour;
                String finalmin;
                String finalSec;

                // Whole hours from whole seconds: 3725000 ms gives 3725 s, which is 1 hour.
                hour = (((millisconds / 1000) / 3600));

                // Under an hour the minutes can't exceed 59, so two digits always suffice: 125000
                // ms is 125 s, giving 2 min and 5 s, shown as "02:05".
                if (hour == 0) {
                    minutes = ((millisconds / 1000) / 60);
                    seconds = ((millisconds / 1000) % 60);

                    if (minutes < 10) {
                        finalmin = "0" + minutes;
                    } else {
                        finalmin = String.valueOf(minutes);
                    }

                    if (seconds < 10) {
                        finalSec = "0" + seconds;
                    } else {
                        finalSec = String.valueOf(seconds);
                    }

                    if (time != null) {
                        time.setText(finalmin + ":" + finalSec);
                    }
                } else {
                    // Minutes come from the seconds left after whole hours: for 3725 s, 3725 %
                    // 3600 = 125, and 125 / 60 = 2, with seconds 3725 % 60 = 5, giving "01:02:05".
                    minutes = (((millisconds / 1000) % 3600) / 60);
                    seconds = (((millisconds / 1000) % 60));

                    // Only values below 10 get a leading zero, so 100 hours or more print in full,
                    // such as "100:00:00".
                    if (hour < 10) {
                        finalhour = "0" + hour;
                    } else {
                        finalhour = String.valueOf(hour);
                    }

                    if (minutes < 10) {
                        finalmin = "0" + minutes;
                    } else {
                        finalmin = String.valueOf(minutes);
                    }

                    if (seconds < 10) {
                        finalSec = "0" + seconds;
                    } else {
                        finalSec = String.valueOf(seconds);
                    }

                    if (time != null) {
                        time.setText(finalhour + ":" + finalmin + ":" + finalSec);
                    }
                }
    }

    /**
     * Takes the duration from s when it is given, else from i, in milliseconds. The artist line is
     * written only when s is non-null, because the artist name comes from s.
     */
    public static void showDurCached(Songs s, TextView mDur, TextView artist, int i) {

        int millisconds;
        int hour;
        int minutes;
        int seconds;
        String finalhour;
        String finalmin;
        String finalSec;

        if (s != null) {
            millisconds = Integer.parseInt(s.getDuration());
        } else {
            millisconds = i;
        }

        hour = (((millisconds / 1000) / 3600));

        if (hour == 0) {
            minutes = ((millisconds / 1000) / 60);
            seconds = ((millisconds / 1000) % 60);

            if (minutes < 10) {
                finalmin = "0" + minutes;
            } else {
                finalmin = String.valueOf(minutes);
            }

            if (seconds < 10) {
                finalSec = "0" + seconds;
            } else {
                finalSec = String.valueOf(seconds);
            }

            if (mDur != null) {
                mDur.setText(finalmin + ":" + finalSec);
            }

            // Writes "artist - time", for example "Name - 02:05", beside the plain duration in
            // mDur.
            if (artist != null && s != null){
                artist.setText(s.getArtist() + " - " + finalmin + ":" + finalSec);
            }

        } else {
            minutes = (((millisconds / 1000) % 3600) / 60);
            seconds = (((millisconds / 1000) % 60));

            if (hour < 10) {
                finalhour = "0" + hour;
            } else {
                finalhour = String.valueOf(hour);
            }

            if (minutes < 10) {
                finalmin = "0" + minutes;
            } else {
                finalmin = String.valueOf(minutes);
            }

            if (seconds < 10) {
                finalSec = "0" + seconds;
            } else {
                finalSec = String.valueOf(seconds);
            }

            if (mDur != null) {
                mDur.setText(finalhour + ":" + finalmin + ":" + finalSec);
            }

            if (artist != null && s != null){
                artist.setText(s.getArtist() + " - " + finalhour + ":" + finalmin + ":" + finalSec);
            }
        }
    }

    /**
     * Does the same as showDurCached, but for a ShowPlaylist entry; its duration string is parsed
     * the same way and must be numeric.
     */
    public static void showDurCachedPlaylist(ShowPlaylist s, TextView mDur, TextView artist, int i) {

        int millisconds;
        int hour;
        int minutes;
        int seconds;
        String finalhour;
        String finalmin;
        String finalSec;

        // When s is null, i is used and the artist view is left untouched.
        if (s != null) {
            millisconds = Integer.parseInt(s.getDuration());
        } else {
            millisconds = i;
        }

        hour = (((millisconds / 1000) / 3600));

        if (hour == 0) {
            minutes = ((millisconds / 1000) / 60);
            seconds = ((millisconds / 1000) % 60);

            if (minutes < 10) {
                finalmin = "0" + minutes;
            } else {
                finalmin = String.valueOf(minutes);
            }

            if (seconds < 10) {
                finalSec = "0" + seconds;
            } else {
                finalSec = String.valueOf(seconds);
            }

            if (mDur != null) {
                mDur.setText(finalmin + ":" + finalSec);
            }

            if (artist != null && s != null){
                artist.setText(s.getArtist() + " - " + finalmin + ":" + finalSec);
            }

        } else {
            minutes = (((millisconds / 1000) % 3600) / 60);
            seconds = (((millisconds / 1000) % 60));

            if (hour < 10) {
                finalhour = "0" + hour;
            } else {
                finalhour = String.valueOf(hour);
            }

            if (minutes < 10) {
                finalmin = "0" + minutes;
            } else {
                finalmin = String.valueOf(minutes);
            }

            if (seconds < 10) {
                finalSec = "0" + seconds;
            } else {
                finalSec = String.valueOf(seconds);
            }

            if (mDur != null) {
                mDur.setText(finalhour + ":" + finalmin + ":" + finalSec);
            }

            if (artist != null && s != null){
                artist.setText(s.getArtist() + " - " + finalhour + ":" + finalmin + ":" + finalSec);
            }
        }
    }
}
