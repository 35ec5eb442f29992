// Stand-in for Play Billing's com.android.billingclient.api.ConsumeParams.
package com.android.billingclient.api;

public class ConsumeParams {
    private String mPurchaseToken;
    private String mDeveloperPayload;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static class Builder {
        private final ConsumeParams mParams = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mPurchaseToken = purchaseToken;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            mParams.mDeveloperPayload = developerPayload;
            return this;
        }

        public ConsumeParams build() {
            return mParams;
        }
    }
}
