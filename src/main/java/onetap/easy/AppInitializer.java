/*
 * A process-wide holder of the application context that the package's static helpers read through
 * the single instance.
 */
package onetap.easy;

import android.content.Context;

/**
 * Holds the application context for the helpers of this package.
 */
public class AppInitializer {
    private static final AppInitializer INSTANCE = new AppInitializer();
    private Context context;
    private boolean debug;

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before SharedPrefs, ToastUtils or AppUtil are used; until then getContext returns
     * null. Only the application context is kept, so an activity passed here is not retained.
     */
    public void initialize(Context context, boolean debug) {
        this.context = context.getApplicationContext();
        this.debug = debug;
    }

    public Context getContext() {
        return context;
    }
}
