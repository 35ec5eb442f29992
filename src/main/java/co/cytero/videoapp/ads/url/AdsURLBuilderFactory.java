/*
 * Maps an ad provider type string to a new URL builder for that provider, one fresh instance per
 * call.
 */
package co.cytero.videoapp.ads.url;

public final class AdsURLBuilderFactory {

    public static AdsURLBuilder adsURLBuilder(String type) {
        switch (type) {
            case "ast":
                return new AdStackAdsURLBuilder();
            case "doubleclick":
                return new DoubleclickAdsURLBuilder();
            case "spotx":
                return new SpotXAdsURLBuilder();
            case "freewheel":
                return new FreewheelAdsURLBuilder();
        }
        // Any type matching none of the four cases falls through to null, so callers must check
        // the result.
        return null;
    }
}
