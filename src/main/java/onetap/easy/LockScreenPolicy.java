/*
 * Reports whether the device runs API level 21 or later.
 */
package onetap.easy;

import android.os.Build;

/**
 * Whether notifications on the lock screen follow the visibility policy (Android 5.0 and later).
 */
public class LockScreenPolicy {
    public static boolean isRestricted() {
        // Only the SDK level is compared; no setting is read.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
