/*
 * Formats a count of seconds as a clock string and a millisecond timestamp as a date. Durations
 * under an hour are shown as mm:ss. Longer ones are shown as hh:mm:ss, capped at 99:59:59.
 * padTwoDigits adds a leading zero to values 0 through 9.
 */
package com.torbelio.voice.mobile.support;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {

    /**
     * The input is in seconds: 125 gives 02:05, and 3725 gives hour 1, minute 2, second 5, so
     * 01:02:05. Zero or negative input gives 00:00.
     */
    public static String formatDuration(long timestamp) {
        String time;
        int duration = (int) timestamp;
        if (timestamp <= 0) {
            return "00:00";
        }
        int minute = duration / 60;
        if (minute < 60) {
            int second = duration % 60;
            time = padTwoDigits(minute) + ":" + padTwoDigits(second);
        } else {
            int hour = minute / 60;
            // From 100 hours (360000 s) onward the fixed 99:59:59 is returned. 99 hours still
            // formats normally.
            if (hour > 99)
                return "99:59:59";
            minute = minute % 60;
            int second = (int) (timestamp - hour * 3600 - minute * 60);
            time = padTwoDigits(hour) + ":" + padTwoDigits(minute) +
                    ":" + padTwoDigits(second);
        }
        return time;
    }

    /**
     * timestamp is in milliseconds since the epoch. A null or empty format gives an empty string.
     * The date uses the default locale.
     */
    public static String formatDate(long timestamp, String format) {
        String duration = "";
        if (TextUtils.isEmpty(format)) {
            return duration;
        }
        Date date = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        duration = sdf.format(date);
        return duration;
    }

    /**
     * Negative values and values of 10 or more are returned without padding.
     */
    private static String padTwoDigits(int duration) {
        if (duration >= 0 && duration < 10) {
            return '0' + Integer.toString(duration);
        } else {
            return duration + "";
        }
    }

}
