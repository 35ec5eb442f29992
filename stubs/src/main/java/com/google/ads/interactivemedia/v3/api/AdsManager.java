// Stand-in for the IMA SDK's AdsManager: one plain ad break, events on the main looper. init reports
// LOADED; start pauses the content (CONTENT_PAUSE_REQUESTED) and resumes it at once
// (CONTENT_RESUME_REQUESTED), held back while paused; the loader's contentComplete ends with
// ALL_ADS_COMPLETED. Nothing is reported after destroy.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsManager {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> mEventListeners = new CopyOnWriteArrayList<>();
    private boolean mAdPlaying;
    private boolean mPaused;
    private boolean mDestroyed;

    AdsManager() {
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        mEventListeners.add(listener);
    }

    public void removeAdEventListener(AdEvent.AdEventListener listener) {
        mEventListeners.remove(listener);
    }

    /** A loaded stand-in ad never fails. */
    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
    }

    public void init() {
        post(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        // The break ends right after it starts with no ad shown, while the IMA SDK plays the ad
        // and reports STARTED and COMPLETED between the two content events.
        mAdPlaying = true;
        post(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        endAd();
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
        endAd();
    }

    public void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    void contentComplete() {
        post(AdEvent.AdEventType.ALL_ADS_COMPLETED);
    }

    private void endAd() {
        mHandler.post(() -> {
            if (mAdPlaying && !mPaused) {
                mAdPlaying = false;
                fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
            }
        });
    }

    private void post(AdEvent.AdEventType type) {
        mHandler.post(() -> fire(type));
    }

    private void fire(AdEvent.AdEventType type) {
        if (mDestroyed) return;
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : mEventListeners) listener.onAdEvent(event);
    }
}
