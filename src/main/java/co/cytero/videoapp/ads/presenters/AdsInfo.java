/*
 * Holds the kind of ad request, which is Video until setType changes it. Both request sources
 * return null in this class, so toString prints null for them unless a subclass overrides the
 * getters.
 */
package co.cytero.videoapp.ads.presenters;

/**
 * What the ads request is built from: an ad tag URL to fetch or a ready ads response.
 */
public class AdsInfo {

    public enum Type {
        Video, PlylistItem
    }

    private Type mType = Type.Video;

    public String getAdTagUrl() {
        return null;
    }

    public String getAdsResponse() {
        return null;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    @Override
    public String toString() {
        return String.format("AdsInfo:[type:[%s], adTagUrl:[%s], adsResponse:[%s]]", mType, getAdTagUrl(), getAdsResponse());
    }
}
