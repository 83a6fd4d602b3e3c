/*
 * Shows a short toast using the context that AppInitializer holds.
 */
package onetap.easy;

import android.widget.Toast;

/**
 * Shows short toasts on the app context.
 */
public class ToastUtils {
    public static void show(String text) {
        // Call this from a thread with a Looper, normally the main thread, as Toast requires, and
        // only after AppInitializer.initialize has run.
        Toast.makeText(AppInitializer.getInstance().getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
