/*
 * A confirm dialog built once per instance and shown on demand. The Disconnect button broadcasts
 * msg_disconnect_confirm through AppContext, so the screens that listen perform the disconnect,
 * not the dialog.
 */
package onetap.easy;

import android.app.Activity;
import android.app.AlertDialog;

import appli.tap.one.easyy.R;
import dalnerex.base.app.AppContext;

/**
 * Asks to disconnect; confirming sends msg_disconnect_confirm to the screens.
 */
public class DisconnectDialog {
    private final AlertDialog dialog;

    public DisconnectDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage("Disconnect from the VPN?")
                .setPositiveButton("Disconnect", (d, which) ->
                        AppContext.getAppInstance().sendMessageId(R.id.msg_disconnect_confirm))
                .setNegativeButton("Cancel", null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
