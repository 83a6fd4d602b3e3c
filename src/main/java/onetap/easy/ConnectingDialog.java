/*
 * Wraps a progress dialog that the caller shows and dismisses around a connection attempt.
 */
package onetap.easy;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Shows that the VPN is connecting.
 */
public class ConnectingDialog {
    private final ProgressDialog dialog;

    public ConnectingDialog(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setMessage("Connecting…");
        // The dialog cannot be cancelled, so back or an outside tap never closes it and only
        // dismiss does.
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
