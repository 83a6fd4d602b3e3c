package onetap.easy;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This class processes the permission result logic,
 * by dispatching the results to the appropriate callbacks in the request object
 * on the main UI thread.
 *
 * If another specific Looper's thread was provided, the callbacks are dispatched to that thread.
 */
public abstract class PermissionRequest {

    /**
     * Being a set, a permission added twice needs only one result to clear.
     */
    public final Set<String> pendingPermissions = new HashSet<>(1);

    /**
     * Looper on which callbacks are dispatched; the main looper by default.
     */
    public Looper looper = Looper.getMainLooper();

    /**
     * Add permissions into the list of pending permissions.
     * @param permissions array to add.
     */
    public final synchronized void addPermissions(@NonNull String[] permissions) {
        Collections.addAll(pendingPermissions, permissions);
    }

    public abstract void onAllGranted();

    public abstract void onDenied(String permission);

    /**
     * Handles the result of a single permission request.
     * If it was granted and there are no more pending permissions in the queue, the request is completed.
     * @param grantResult the grant result reported for the permission.
     */
    public final synchronized boolean onPermissionResult(@NonNull String permission, int grantResult) {
        // Any result other than PERMISSION_GRANTED is treated as a denial.
        PermissionResult result = grantResult == PackageManager.PERMISSION_GRANTED
                ? PermissionResult.GRANTED : PermissionResult.DENIED;

        return dispatchResult(permission, result);
    }

    public final synchronized boolean dispatchResult(@NonNull final String permission, PermissionResult result) {
        // Removed before the switch so the emptiness checks count this result; an unknown
        // permission leaves the set unchanged.
        pendingPermissions.remove(permission);

        switch (result) {
            case NOT_FOUND: {
                // A false answer turns the missing permission into a denial.
                if (logNotFound(permission)) {
                    if (pendingPermissions.isEmpty()) {
                        // Callbacks run later on the looper's thread, after this lock is released.
                        new Handler(looper).post(new Runnable() {
                            @Override
                            public void run() {
                                onAllGranted();
                            }
                        });
                        return true;
                    }

                } else {
                    new Handler(looper).post(new Runnable() {
                        @Override
                        public void run() {
                            onDenied(permission);
                        }
                    });
                    return true;
                }

                break;
            }
            case GRANTED: {
                if (pendingPermissions.isEmpty()) {
                    new Handler(looper).post(new Runnable() {
                        @Override
                        public void run() {
                            onAllGranted();
                        }
                    });
                    return true;
                }

                break;
            }
            // Denial reports at once, even while other permissions are still pending; those stay
            // in the set.
            case DENIED: {
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        onDenied(permission);
                    }
                });
                return true;
            }
        }

        // False means no callback was posted and the request still waits on pending permissions.
        return false;
    }

    /**
     * Handles a permission with a NOT_FOUND result; returning true treats it as granted.
     */
    public synchronized boolean logNotFound(String permission) {
        new StringBuilder().append("Permission not found: ").append(permission);

        return true;
    }
}
