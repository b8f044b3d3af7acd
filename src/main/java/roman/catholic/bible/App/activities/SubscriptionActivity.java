/*
 * Shows the remove-ads subscription offer and records a completed purchase. onCreate connects a
 * BillingClient that reports purchases back to this activity. Once connected, it queries the
 * subscriptions already owned, and the buy button launches the billing flow for the SKU in
 * subscription_sku. Both the query and onPurchasesUpdated pass their lists to checkPurchases,
 * which writes the preference flags and disables the button. The connection is ended in onDestroy.
 */
package roman.catholic.bible.App.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import roman.catholic.bible.App.R;
import roman.catholic.bible.App.winekzgce.AppHelper;

/**
 * The remove-ads screen: offers the subscription through billing. Only a purchase billing reports
 * turns the ads off, by storing the flags the ad slots read.
 */
public class SubscriptionActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Built in onCreate and ended in onDestroy.
     */
    private BillingClient billingClient;
    private Button buyButton;
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription);
        setTitle(R.string.subscription_title);
        buyButton = findViewById(R.id.subscription_buy);
        statusView = findViewById(R.id.subscription_status);

        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a successful setup runs the query. Any other code leaves the status text
                // unchanged.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // A subscription bought earlier counts as well.
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (result, purchases) -> {
                        // A failed query is ignored. A false result is also ignored here, so the
                        // unpaid text is never set from this path.
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) checkPurchases(purchases);
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        // The outcome of the flow arrives later in onPurchasesUpdated, not as a return value here.
        buyButton.setOnClickListener(v -> billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder()
                .setSku(getString(R.string.subscription_sku)).setType(BillingClient.SkuType.SUBS).build()));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The unpaid text is shown when billing reports any non-OK code, such as a cancel, or when
        // no completed purchase of the SKU is in the list. On success, checkPurchases has already
        // set the paid text.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || !checkPurchases(purchases))
            statusView.setText(R.string.subscription_unpaid);
    }

    /** Stores the remove-ads flags when the subscription is among the purchases. */
    private boolean checkPurchases(List<Purchase> purchases) {
        // A null list counts as not paid.
        if (purchases == null) return false;
        for (Purchase purchase : purchases) {
            // A purchase in any state other than PURCHASED is skipped. For example, a list holding
            // only a pending purchase of the SKU returns false and keeps the ads.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && purchase.getSkus().contains(getString(R.string.subscription_sku))) {
                // All four keys are written in one apply, and the purchase token is kept under
                // purchaseInfo.
                AppHelper.INSTANCE.getPreferences(this).edit().putBoolean("isPurchased", true).putBoolean("noBanner", true)
                        .putInt("removeAds", 1).putString("purchaseInfo", purchase.getPurchaseToken()).apply();
                statusView.setText(R.string.subscription_paid);
                buyButton.setEnabled(false);
                // Stops at the first matching purchase.
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        billingClient.endConnection();
        super.onDestroy();
    }
}
