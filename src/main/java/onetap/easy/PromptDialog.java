/*
 * A one-button notice, built once per instance, that explains the system VPN consent prompt.
 */
package onetap.easy;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Tells that connecting needs the system's VPN permission.
 */
public class PromptDialog {
    private final AlertDialog dialog;

    public PromptDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage("To connect, allow the VPN connection when Android asks for it.")
                .setPositiveButton("OK", null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
