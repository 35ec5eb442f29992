/*
 * Appends video id, title, size and cache-buster placeholders from AdsUtil to the source id, then
 * adds any extra params.
 */
package co.cytero.videoapp.ads.url;

import co.cytero.core.api.model.AdsConfig;
import co.cytero.core.api.model.AdsItem;
import co.cytero.core.api.model.ImaVideoItem;
import co.cytero.videoapp.util.AdsUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The source id is the whole tag URL; the video's id, title and the player size are added to it.
 */
public final class AdStackAdsURLBuilder extends AdsURLBuilder {

    @Override
    public String buildURL(AdsConfig config, AdsItem adsItem, ImaVideoItem item) {
        // Insertion order fixes the query order. An extra param whose key is already here replaces
        // the value but keeps its place.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("video_id", AdsUtil.VIDEO_ID);
        params.put("video_title", AdsUtil.VIDEO_TITLE);
        params.put("width", AdsUtil.WIDTH);
        params.put("height", AdsUtil.HEIGHT);
        params.put("cb", AdsUtil.CACHE_BUSTER);
        return appendParameters(adsItem.getId(), params, adsItem);
    }
}
