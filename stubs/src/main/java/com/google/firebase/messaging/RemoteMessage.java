// Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage: data pairs and an optional
// notification (title, body).
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> mData;
    private final Notification mNotification;

    public RemoteMessage(Map<String, String> data, String title, String body) {
        mData = data;
        mNotification = title == null && body == null ? null : new Notification(title, body);
    }

    /**
     * May be null here; the real getData returns an empty map instead.
     */
    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
