// Stand-in for the IMA SDK's AdEvent: its type (the types the callers name) and no ad data.
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

public class AdEvent {

    public enum AdEventType {
        LOG, LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED, CLICKED, COMPLETED,
        AD_BREAK_ENDED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    private final AdEventType mType;

    AdEvent(AdEventType type) {
        mType = type;
    }

    public AdEventType getType() {
        return mType;
    }

    public Map<String, String> getAdData() {
        return null;
    }
}
