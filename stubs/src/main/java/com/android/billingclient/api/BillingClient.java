// Stand-in for Play Billing's com.android.billingclient.api.BillingClient: answers unpaid. Setup
// finishes with BILLING_UNAVAILABLE, there are no purchases and every billing flow is refused;
// only a test's setTestState may give it a connected state and purchases. Answers come on the
// main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile boolean sConnected;
    private static volatile String sPurchasesType;
    private static volatile List<Purchase> sPurchases = Collections.emptyList();

    public interface BillingResponseCode {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ERROR = 6;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook: clients answer OK when connected, and hold these purchases of skuType. */
    public static void setTestState(boolean connected, String skuType, Purchase... purchases) {
        sConnected = connected;
        sPurchasesType = skuType;
        sPurchases = Arrays.asList(purchases);
    }

    private static BillingResult result() {
        return sConnected ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "billing unavailable");
    }

    public void startConnection(BillingClientStateListener listener) {
        BillingResult result = result();
        MAIN.post(() -> listener.onBillingSetupFinished(result));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = sConnected && skuType.equals(sPurchasesType) ? sPurchases : Collections.emptyList();
        return new Purchase.PurchasesResult(result(), new ArrayList<>(purchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        BillingResult result = result();
        // Always an empty list, even when setTestState connects.
        MAIN.post(() -> listener.onSkuDetailsResponse(result, new ArrayList<>()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "billing unavailable");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = result();
        MAIN.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result = result();
        MAIN.post(() -> listener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    public static class Builder {
        private Builder() {
        }

        /**
         * The listener is dropped, so onPurchasesUpdated never fires; the library reports purchase
         * updates to it.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No checks here, while the library's build throws when no listener was set or pending
         * purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient();
        }
    }
}
