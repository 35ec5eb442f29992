/*
 * Puts the source id as the last path segment of a fixed VAST 2.00 endpoint, then appends
 * placeholders for player size, content id and cache buster.
 */
package co.cytero.videoapp.ads.url;

import co.cytero.core.api.model.AdsConfig;
import co.cytero.core.api.model.AdsItem;
import co.cytero.core.api.model.ImaVideoItem;
import co.cytero.videoapp.util.AdsUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * VAST tag of the source id's channel, sized to the player.
 */
public final class SpotXAdsURLBuilder extends AdsURLBuilder {

    @Override
    public String buildURL(AdsConfig config, AdsItem adsItem, ImaVideoItem item) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("player_width", AdsUtil.WIDTH);
        params.put("player_height", AdsUtil.HEIGHT);
        params.put("content_id", AdsUtil.VIDEO_ID);
        params.put("cb", AdsUtil.CACHE_BUSTER);
        // The base has no '?', so the query starts with '?' unless the id itself contains one.
        return appendParameters("https://search.spotxchange.com/vast/2.00/" + adsItem.getId(), params, adsItem);
    }
}
