/*
 * Records timestamps in SharedPrefs under caller-chosen keys; the single instance has no state of
 * its own.
 */
package onetap.easy;

/**
 * Keeps the time of a mark under its key in the app's store, for intervals between functions.
 */
public class IntervalTracker {
    private static final IntervalTracker INSTANCE = new IntervalTracker();

    public static IntervalTracker getInstance() {
        return INSTANCE;
    }

    /**
     * @param keepFirst true keeps an earlier mark under the key, false replaces it with now.
     */
    public void mark(String key, boolean keepFirst) {
        // A stored 0 counts as no mark. For example, with keepFirst true and 0 stored, the key
        // gets the current time, while an existing non-zero mark stays as it is.
        if (keepFirst && (Long) SharedPrefs.get(key, 0L) != 0L) return;
        SharedPrefs.putLong(key, System.currentTimeMillis());
    }
}
