// Stand-in for Pushwoosh's com.pushwoosh.notification.NotificationServiceExtension: a subclass
// handles a tapped push; the host, standing in for Pushwoosh's service, opens one with openPush,
// which hands it to the extension that the manifest's meta-data names.
package com.pushwoosh.notification;

import android.app.AppGlobals;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class NotificationServiceExtension {
    public static void openPush(PushMessage message) throws Exception {
        Context context = AppGlobals.getInitialApplication();
        Bundle meta = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        String name = meta != null ? meta.getString("com.pushwoosh.notification_service_extension") : null;
        NotificationServiceExtension extension = name != null
                ? (NotificationServiceExtension) Class.forName(name).newInstance() : new NotificationServiceExtension();
        extension.startActivityForPushMessage(message);
    }

    /**
     * The empty body opens nothing, unlike Pushwoosh's default, which starts the app's launcher
     * activity.
     */
    protected void startActivityForPushMessage(PushMessage message) {
    }

    protected Context getApplicationContext() {
        return AppGlobals.getInitialApplication();
    }
}
