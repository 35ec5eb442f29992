/*
 * Builds a Freewheel ad request URL from an ads item's extra params, split into three allowed key
 * groups. buildURL writes the global params, then the key-value params after a semicolon, then one
 * semicolon-led slot section per ad offset in ascending order. Offsets come from the item's
 * override, else the config, else a single offset of 0. Each slot gets its own id, time position
 * and pre- or mid-roll class plus the allowed slot params.
 */
package co.cytero.videoapp.ads.url;

import co.cytero.core.api.model.AdsConfig;
import co.cytero.core.api.model.AdsItem;
import co.cytero.core.api.model.ImaVideoItem;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FreewheelAdsURLBuilder extends AdsURLBuilder {

    /**
     * Only these keys from the item's extra params go into the first, global section of the URL;
     * any other key is left out of it.
     */
    private static final Set<String> GLOBAL_PARAMS = new HashSet<>(Arrays.asList(
            "nw", "resp", "prof", "csid",
            "caid", "asid", "asnw", "ssnw",
            "vdur", "pvrn", "vprn", "flag",
            "metr", "afid", "sfid", "vip",
            "vclr", "vcid", "vcid2", "mode",
            "vdty", "vrdu", "vtpo", "cana"
    ));

    /**
     * Keys copied into the second section, which follows the first semicolon.
     */
    private static final Set<String> KEY_VALUES_PARAMS = new HashSet<>(Arrays.asList(
            "_fw_vcid2",
            "_fw_did",
            "_fw_player_height",
            "_fw_player_width",
            "is_lat"));

    /**
     * Contain params used in slots
     */
    private static final Set<String> SLOT_PARAMS = new HashSet<>(Arrays.asList(
            "ptgt",
            "maxd",
            "w",
            "h",
            "slau",
            "cd",
            "envp",
            "cpsq",
            "mind",
            "prct"
    ));

    @Override
    public String buildURL(AdsConfig config, AdsItem adsItem, ImaVideoItem item) {
        // The ads item id becomes the subdomain of the request host.
        String url = "https://" + adsItem.getId() + ".v.fwmrm.net/ad/g/1?";
        Map<String, String> params = buildParameters(adsItem, GLOBAL_PARAMS);
        // The default flag set is used only when the extra params give no flag value.
        if (params.get("flag") == null) {
            params.put("flag", "+aeti+amcb+emcr+slcb+sltp+vicb+fbad+ssus+dtrd+play+sbid");
        }
        url += buildParametersString(params) + ";";
        url += buildParametersString(buildParameters(adsItem, KEY_VALUES_PARAMS));

        List<Float> offsets = null;

        // An item-level override wins over the config offsets; a null anywhere in this chain falls
        // through to the next source.
        if (item != null && item.getItemAdsConfig() != null && item.getItemAdsConfig().getAdsOverride() != null) {
            offsets = item.getItemAdsConfig().getAdsOverride().getOffsets();
        }

        if (offsets == null && config != null) {
            offsets = config.getOffsets();
        }
        // With no offsets from either source, one slot at 0 seconds is requested, which
        // buildSlotParams classes as PREROLL.
        if (offsets == null) {
            offsets = Collections.singletonList(0.0f);
        }
        // Sorting orders the slot sections by time, e.g. offsets [30.0, 0.0] put the 0 slot first.
        Collections.sort(offsets);

        StringBuilder builder = new StringBuilder(url);

        for (Float offset: offsets) {
            builder.append(";");
            builder.append(buildParametersString(buildSlotParams(offset, adsItem)));
        }

        return builder.toString();
    }

    /**
     * Returns a new map holding only entries whose key is allowed, so buildURL can add a flag to
     * it; a null extra params map gives an empty result.
     */
    private static Map<String, String> buildParameters(AdsItem adsItem, Collection<String> allowedParams) {
        Map<String, String> params = adsItem.getExtraParams();
        if (params == null) {
            params = Collections.emptyMap();
        }
        Map<String, String> filteredParams = new HashMap<>();
        for (Map.Entry<String, String> entry: params.entrySet()) {
            if (allowedParams.contains(entry.getKey())) {
                filteredParams.put(entry.getKey(), entry.getValue());
            }
        }

        return filteredParams;
    }

    private static Map<String, String> buildSlotParams(Float offset, AdsItem adsItem) {
        // Truncated to whole seconds, e.g. 12.7 gives tpos 12. Offsets below 1, such as 0.5,
        // become 0 and PREROLL. The offset keeps slot ids of one request apart.
        int seek = offset.intValue();
        String slid = System.currentTimeMillis() + "_" + offset;
        Map<String, String> params = new HashMap<>();
        params.put("slid", slid);
        params.put("tpos", String.valueOf(seek));
        params.put("tpcl", seek < 1 ? "PREROLL" : "MIDROLL");
        // Allowed slot params are merged after the fixed keys; no key in SLOT_PARAMS clashes with
        // slid, tpos or tpcl.
        params.putAll(buildParameters(adsItem, SLOT_PARAMS));
        return params;
    }

}
