/*
 * Reads the installed app's version name through the context held by AppInitializer.
 */
package onetap.easy;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app.
 */
public class AppUtil {
    public static String getVersionName() {
        Context context = AppInitializer.getInstance().getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, this returns an empty name instead of throwing.
            return "";
        }
    }
}
