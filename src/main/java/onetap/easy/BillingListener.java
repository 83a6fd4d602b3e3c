/*
 * Callbacks for billing events; BillingHelper calls only the setup and purchase-check methods.
 */
package onetap.easy;

import com.android.billingclient.api.BillingClient;

/**
 * Receives the billing client's results.
 */
public interface BillingListener {
    /**
     * Receives the connected client before onSubscribeChecked runs.
     */
    void onSetupFinished(BillingClient billingClient);

    void onDisconnected();

    void onPurchaseFailed();

    void onPurchaseCanceled();

    void onResponse(int code);

    /**
     * Whether the queried product type is purchased.
     */
    void onSubscribeChecked(boolean subscribe);
}
