// Stand-in for Google Play services' com.google.android.gms.analytics.Tracker: logs each hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private boolean mAdvertisingIdCollection;

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        mAdvertisingIdCollection = enabled;
    }

    /**
     * Sends nothing; Play services queues the hit for dispatch.
     */
    public void send(Map<String, String> params) {
        Log.d("GoogleAnalytics", "hit " + params + " adIdCollection=" + mAdvertisingIdCollection);
    }
}
