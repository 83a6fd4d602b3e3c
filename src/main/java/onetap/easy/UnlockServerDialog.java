/*
 * A dialog for one server. Watch asks AdPlace.UNLOCK_SERVER for an ad, and every close sends
 * msg_unlock_dialog_dismiss, so the screens learn that it closed whichever way it did.
 */
package onetap.easy;

import android.app.Activity;
import android.app.AlertDialog;

import appli.tap.one.easyy.R;
import com.onetap.bean.VpnServerBean;
import dalnerex.base.app.AppContext;

/**
 * Offers to unlock a VIP server by watching the UNLOCK_SERVER ad; when it closes it sends
 * msg_unlock_dialog_dismiss to the screens.
 */
public class UnlockServerDialog {
    private final AlertDialog dialog;

    public UnlockServerDialog(Activity activity, VpnServerBean bean) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Unlock " + bean.getName())
                .setMessage("Watch an ad to unlock this server.")
                .setPositiveButton("Watch", (d, which) -> AdPlace.UNLOCK_SERVER.requestAd())
                .setNegativeButton("Cancel", null)
                .setOnDismissListener(d ->
                        AppContext.getAppInstance().sendMessageId(R.id.msg_unlock_dialog_dismiss))
                .create();
    }

    public void show() {
        dialog.show();
    }
}
