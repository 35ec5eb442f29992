// Stand-in for the IMA SDK's AdsRequest: the ad tag URL or ads response to load.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public class AdsRequest {
    String mAdTagUrl;
    String mAdsResponse;

    AdsRequest() {
    }

    public void setAdTagUrl(String adTagUrl) {
        mAdTagUrl = adTagUrl;
    }

    public void setAdsResponse(String adsResponse) {
        mAdsResponse = adsResponse;
    }

    /**
     * The container is ignored in this stub, whereas the IMA SDK's request keeps it as the place
     * to show ads.
     */
    public void setAdDisplayContainer(AdDisplayContainer container) {
    }

    public void setContentProgressProvider(ContentProgressProvider provider) {
    }
}
