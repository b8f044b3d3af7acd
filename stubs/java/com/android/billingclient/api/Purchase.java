// Stand-in for Google Play Billing's com.android.billingclient.api.Purchase.
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        return skus;
    }

    /**
     * Always PURCHASED here, whereas a real purchase can also be pending.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return "token-" + sku;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }
}
