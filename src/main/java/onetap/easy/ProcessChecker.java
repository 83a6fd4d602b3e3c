/*
 * Tells whether the current process is the app's main process.
 */
package onetap.easy;

import android.app.Application;

import dalnerex.base.app.AppContext;

/**
 * Tells the app's main process (named as the package) from its other processes.
 */
public class ProcessChecker {
    public static boolean isMainProcess() {
        // Only an exact name match counts, so a process named with a suffix such as ":remote"
        // gives false.
        return AppContext.getAppInstance().getPackageName().equals(Application.getProcessName());
    }
}
