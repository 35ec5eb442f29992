/*
 * Builds an ad manager request on a fixed endpoint. It sends fixed request flags, picks the output
 * format from the VMAP flag, adds a correlator placeholder, and then appends any extra params.
 */
package co.cytero.videoapp.ads.url;

import co.cytero.core.api.model.AdsConfig;
import co.cytero.core.api.model.AdsItem;
import co.cytero.core.api.model.ImaVideoItem;
import co.cytero.videoapp.util.AdsUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ad manager video tag: the source id is the ad unit, "sz" its sizes; a VMAP source asks for the
 * ad rules.
 */
public final class DoubleclickAdsURLBuilder extends AdsURLBuilder {

    @Override
    public String buildURL(AdsConfig config, AdsItem adsItem, ImaVideoItem item) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("iu", adsItem.getId());
        // A source with no sz gets 640x480.
        params.put("sz", adsItem.getDoubleClickSz() != null ? adsItem.getDoubleClickSz() : "640x480");
        params.put("impl", "s");
        params.put("gdfp_req", "1");
        params.put("env", "vp");
        // Example: a VMAP source gives output=xml_vmap1 and ad_rule=1; any other source gives
        // output=vast and no ad_rule key.
        params.put("output", adsItem.isVmap() ? "xml_vmap1" : "vast");
        if (adsItem.isVmap()) {
            params.put("ad_rule", "1");
        }
        params.put("unviewed_position_start", "1");
        // This is the same placeholder that the other builders send as cb.
        params.put("correlator", AdsUtil.CACHE_BUSTER);
        return appendParameters("https://pubads.g.doubleclick.net/gampad/ads", params, adsItem);
    }
}
