// Stand-in for Google Cast's com.google.android.gms.cast.ApplicationMetadata.
package com.google.android.gms.cast;

public final class ApplicationMetadata {
    private final String mApplicationId;

    ApplicationMetadata(String applicationId) {
        mApplicationId = applicationId;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    @Override
    public String toString() {
        return "ApplicationMetadata{applicationId=" + mApplicationId + "}";
    }
}
