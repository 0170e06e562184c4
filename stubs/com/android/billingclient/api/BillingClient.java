/*
 * Stand-in for Google Play Billing (a payment service, not rebuilt here): a purchase never reaches a
 * store and is answered unpaid. Only a test may turn the answer to paid, with answerPaid.
 */
package com.android.billingclient.api;

import android.app.Activity;

public class BillingClient {
    /** Told the outcome of each purchase flow. */
    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(String productId, boolean paid);
    }

    private static boolean paid;

    private final PurchasesUpdatedListener listener;

    public BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the answer every later purchase gets. */
    public static void answerPaid(boolean isPaid) {
        paid = isPaid;
    }

    public void launchBillingFlow(Activity activity, String productId) {
        listener.onPurchasesUpdated(productId, paid);
    }
}
