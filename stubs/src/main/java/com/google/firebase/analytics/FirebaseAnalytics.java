// Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics: logs each event.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        // Only logs here; real Analytics uploads events.
        Log.d("FirebaseAnalytics", name + " " + params);
    }
}
