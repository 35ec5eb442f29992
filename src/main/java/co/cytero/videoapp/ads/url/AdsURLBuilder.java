/*
 * Base of the per-network tag builders. A subclass fills an ordered map and passes it with a base
 * URL to appendParameters, which merges the source's extra params and joins everything into the
 * query.
 */
package co.cytero.videoapp.ads.url;

import co.cytero.core.api.model.AdsConfig;
import co.cytero.core.api.model.AdsItem;
import co.cytero.core.api.model.ImaVideoItem;

import java.util.Map;

/**
 * Builds an ad source's tag URL. The URL may hold AdsUtil placeholders, filled in afterwards.
 */
public abstract class AdsURLBuilder {

    /**
     * The config is null for a playlist ad item shown without an active config.
     */
    public abstract String buildURL(AdsConfig config, AdsItem adsItem, ImaVideoItem item);

    /**
     * key=value pairs joined by "&"; values are taken as given, so placeholders in them stay whole.
     */
    protected static String buildParametersString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // No separator goes before the first pair, so an empty map gives an empty string.
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    /**
     * The source's extra params are added last and win over the builder's own.
     */
    protected static String appendParameters(String url, Map<String, String> params, AdsItem adsItem) {
        if (adsItem.getExtraParams() != null) {
            // putAll writes into the caller's map, so the extras are added to that map itself.
            params.putAll(adsItem.getExtraParams());
        }
        // Example: "tag?a=1" with {b=2} gives "tag?a=1&b=2", while "tag" gives "tag?b=2".
        return url + (url.contains("?") ? "&" : "?") + buildParametersString(params);
    }
}
