// Stand-in for Pushwoosh's com.pushwoosh.notification.PushMessage: the push's custom data (JSON).
package com.pushwoosh.notification;

public class PushMessage {
    private final String mCustomData;

    public PushMessage(String customData) {
        mCustomData = customData;
    }

    public String getCustomData() {
        return mCustomData;
    }
}
