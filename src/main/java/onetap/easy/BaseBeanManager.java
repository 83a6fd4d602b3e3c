/*
 * Base of the stored-bean managers; it keeps the application context.
 */
package onetap.easy;

import android.content.Context;

/**
 * Base of the app's managers of stored beans; holds the application context.
 */
public class BaseBeanManager {
    protected final Context context;

    public BaseBeanManager(Context context) {
        // Keeps the application context rather than the given one, so an activity passed in is not
        // retained.
        this.context = context.getApplicationContext();
    }
}
