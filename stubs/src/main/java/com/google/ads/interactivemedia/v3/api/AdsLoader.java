// Stand-in for the IMA SDK's AdsLoader: a request with an ad tag URL or an ads response loads at once
// (on the main looper) into an AdsManager; a request with neither reports an AdErrorEvent.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new CopyOnWriteArrayList<>();
    private final List<AdsLoadedListener> mLoadedListeners = new CopyOnWriteArrayList<>();
    private AdsManager mAdsManager;

    AdsLoader() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        mLoadedListeners.add(listener);
    }

    public void requestAds(AdsRequest request) {
        mHandler.post(() -> {
            // No ad server is contacted: any non-empty tag or response loads the same empty ad,
            // while the IMA SDK fetches it and reports errors for bad tags.
            if (TextUtils.isEmpty(request.mAdTagUrl) && TextUtils.isEmpty(request.mAdsResponse)) {
                AdErrorEvent event = new AdErrorEvent(new AdError("The request has no ad tag URL and no ads response"));
                for (AdErrorEvent.AdErrorListener listener : mErrorListeners) listener.onAdError(event);
                return;
            }
            mAdsManager = new AdsManager();
            AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(mAdsManager);
            for (AdsLoadedListener listener : mLoadedListeners) listener.onAdsManagerLoaded(event);
        });
    }

    public void contentComplete() {
        if (mAdsManager != null) mAdsManager.contentComplete();
    }
}
