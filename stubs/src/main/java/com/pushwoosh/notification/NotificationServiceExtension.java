// Stand-in for Pushwoosh's com.pushwoosh.notification.NotificationServiceExtension: a subclass
// handles a tapped push; a test calls it, since no pushes arrive.
package com.pushwoosh.notification;

import android.app.AppGlobals;
import android.content.Context;

public class NotificationServiceExtension {
    protected void startActivityForPushMessage(PushMessage message) {
    }

    protected Context getApplicationContext() {
        return AppGlobals.getInitialApplication();
    }
}
