/*
 * Unlike Play Billing, which queries the store asynchronously, answers come from one static set
 * shared by all clients.
 */
package com.android.billingclient.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Play Billing's client. There is no store here: it answers unpaid, i.e. no
 * purchases, unless a test's own call to {@link #addTestPurchase} adds one.
 */
public class BillingClient {
    private static final Set<String> TEST_PURCHASES = new HashSet<>();

    public BillingClient(Context context) {
    }

    /**
     * Connects at once, running onSetupFinished.
     */
    public void startConnection(Runnable onSetupFinished) {
        onSetupFinished.run();
    }

    /**
     * Whether a purchase of the product type (e.g. "subs") is held.
     */
    public boolean hasPurchase(String productType) {
        return TEST_PURCHASES.contains(productType);
    }

    /**
     * For tests only: makes every client report a purchase of the product type.
     */
    public static void addTestPurchase(String productType) {
        TEST_PURCHASES.add(productType);
    }

    /**
     * For tests only: removes the purchases added by {@link #addTestPurchase}.
     */
    public static void clearTestPurchases() {
        TEST_PURCHASES.clear();
    }
}
