// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService: a Service whose
// handlers a subclass overrides; nothing delivers messages but a test's own call.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
