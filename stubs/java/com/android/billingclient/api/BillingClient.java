// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient: there is no store, so nothing is ever bought.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /** Skus answered as bought. Empty ("not paid") unless a test adds one; the app never writes it. */
    public static final List<String> paidSkus = new ArrayList<>();
    /** What was asked of billing, in order (a test reads it). */
    public static final List<String> requests = new ArrayList<>();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        requests.add("startConnection");
        // Setup always reports OK here with no Play service to connect to, unlike the real client.
        MAIN.post(() -> {
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        requests.add("queryPurchases");
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : paidSkus) purchases.add(new Purchase(sku));
        MAIN.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        requests.add("launchBillingFlow:" + params.getSku());
        // Instead of a purchase screen, a sku listed in paidSkus is reported bought at once, and
        // any other gets BILLING_UNAVAILABLE.
        MAIN.post(() -> {
            if (paidSkus.contains(params.getSku())) {
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(new Purchase(params.getSku()));
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void endConnection() {
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
    }
}
