// Stand-in for Pushwoosh's com.pushwoosh.Pushwoosh: registration is only logged; pushes come from the host
// (NotificationServiceExtension.openPush).
package com.pushwoosh;

import android.util.Log;

public class Pushwoosh {
    private static Pushwoosh sInstance;

    public static synchronized Pushwoosh getInstance() {
        if (sInstance == null) sInstance = new Pushwoosh();
        return sInstance;
    }

    public void registerForPushNotifications() {
        // Only logs; no device registration happens here.
        Log.i("Pushwoosh", "registerForPushNotifications");
    }
}
