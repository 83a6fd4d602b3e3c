/*
 * Shared helpers over the "app_prefs" file that reopen it through AppInitializer's context on
 * every call; that context must already be set.
 */
package onetap.easy;

import android.content.SharedPreferences;

/**
 * One key-value store for the app (file "app_prefs").
 */
public class SharedPrefs {
    private static SharedPreferences prefs() {
        return AppInitializer.getInstance().getContext().getSharedPreferences("app_prefs", 0);
    }

    /**
     * Reads the value of the default's type, or the default when nothing is stored.
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences prefs = prefs();
        // A missing key returns the default object itself, including null.
        if (!prefs.contains(key)) return defaultValue;
        // The default's runtime type picks the getter, so the default must match the stored type.
        // Calling get(key, 0L) on a key stored as a boolean makes SharedPreferences throw
        // ClassCastException.
        if (defaultValue instanceof Long) return prefs.getLong(key, (Long) defaultValue);
        if (defaultValue instanceof Boolean) return prefs.getBoolean(key, (Boolean) defaultValue);
        if (defaultValue instanceof Integer) return prefs.getInt(key, (Integer) defaultValue);
        // Every other default falls through to here, so it must be a String or null, or the cast
        // throws ClassCastException.
        return prefs.getString(key, (String) defaultValue);
    }

    public static void putLong(String key, long value) {
        // The write is applied asynchronously, and a later get still sees it straight away.
        prefs().edit().putLong(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
