/*
 * Checks whether a purchase of a product type is held. Each query connects a new billing client,
 * and once the connection is set up it reports to the single listener that is shared across all
 * queries.
 */
package onetap.easy;

import com.android.billingclient.api.BillingClient;

import dalnerex.base.app.AppContext;

/**
 * Checks purchases through a billing client and reports to the listener.
 */
public final class BillingHelper {
    /**
     * Static and shared: setting a new listener redirects the results of queries that are still
     * connecting.
     */
    private static BillingListener listener;

    private BillingHelper() {
    }

    public static void setListener(BillingListener listener) {
        BillingHelper.listener = listener;
    }

    /**
     * Connects a client and reports whether a purchase of the product type (e.g. "subs") is held.
     */
    public static void query(String type) {
        // A new client is made on every query; none is reused or kept here.
        BillingClient client = new BillingClient(AppContext.getAppInstance());
        client.startConnection(() -> {
            // The listener is read when the connection finishes, so if it is null at that moment
            // the result is dropped.
            if (listener != null) {
                // The setup call always comes before the purchase result.
                listener.onSetupFinished(client);
                listener.onSubscribeChecked(client.hasPurchase(type));
            }
        });
    }
}
