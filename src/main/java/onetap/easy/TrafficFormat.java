/*
 * Formats byte counts as text in units based on 1024.
 */
package onetap.easy;

import java.util.Locale;

/**
 * Texts of byte counts, e.g. 1536 gives "1.50 KB".
 */
public class TrafficFormat {
    public static String format(long bytes) {
        // Values below 1024, negatives included, stay in plain bytes, for example 1023 gives "1023
        // B".
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        // The value is divided by 1024 until it is below 1024 or the units run out. For example,
        // 5368709120 takes three steps and gives "5.00 GB", while 2 to the 51st power stops at TB
        // and gives "2048.00 TB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.ENGLISH, "%.2f %s", value, units[unit]);
    }
}
