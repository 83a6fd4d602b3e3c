/*
 * The ad scene for the app-open place; its constructor is package-private.
 */
package onetap.easy;

import android.app.Activity;

/**
 * The scene of the app-open place.
 */
public class OpenAdUnit extends AdScene {
    OpenAdUnit(String sceneName, AdSpace space) {
        super(sceneName, space);
    }

    /**
     * Shows over the given activity; the stand-in SDK needs no host, so this is {@link #show()}.
     */
    public void show(Activity activity) {
        show();
    }
}
