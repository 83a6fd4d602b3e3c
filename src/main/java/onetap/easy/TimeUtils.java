/*
 * Formats durations given in milliseconds as text.
 */
package onetap.easy;

import java.util.Locale;

/**
 * Texts of durations.
 */
public class TimeUtils {
    /**
     * As hh:mm:ss, e.g. 3725000 ms gives "01:02:05"; negative durations count as 0.
     */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0L, millis) / 1000;
        // Hours do not wrap, so 90000000 ms gives "25:00:00"; leftover milliseconds are dropped,
        // so 1999 ms gives "00:00:01".
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Whole minutes, e.g. 300000 ms gives "5".
     */
    public static String formatMinutes(long millis) {
        // The result is truncated, so 59999 ms gives "0".
        return String.valueOf(Math.max(0L, millis) / 60000);
    }
}
