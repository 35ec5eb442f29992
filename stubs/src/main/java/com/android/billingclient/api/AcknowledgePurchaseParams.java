// Stand-in for Play Billing's com.android.billingclient.api.AcknowledgePurchaseParams.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private String mPurchaseToken;
    private String mDeveloperPayload;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams mParams = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mPurchaseToken = purchaseToken;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            mParams.mDeveloperPayload = developerPayload;
            return this;
        }

        /**
         * Builds with no purchase-token check, unlike Play Billing, whose build throws when none
         * is set.
         */
        public AcknowledgePurchaseParams build() {
            return mParams;
        }
    }
}
