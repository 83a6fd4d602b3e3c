// Stand-in for androidx.multidex's MultiDex.
package androidx.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
        // Nothing to do: the platform loads every dex of the APK itself since API 21.
    }
}
