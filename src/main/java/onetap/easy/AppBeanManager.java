/*
 * A bean manager that builds one RocketSharedPrefManager when it is constructed and hands out that
 * same instance on every call.
 */
package onetap.easy;

import android.content.Context;

/**
 * The app's bean manager: gives the store of the connect expiry and the overlay flag.
 */
public class AppBeanManager extends BaseBeanManager {
    private final RocketSharedPrefManager rocketSharedPrefManager;

    public AppBeanManager(Context context) {
        super(context);
        // Passes the base's application context, not the argument, so the prefs manager is built
        // on the application context.
        rocketSharedPrefManager = new RocketSharedPrefManager(this.context);
    }

    public RocketSharedPrefManager getRocketSharedPrefManager() {
        return rocketSharedPrefManager;
    }
}
