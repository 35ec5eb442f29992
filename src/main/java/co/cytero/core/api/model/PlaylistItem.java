/*
 * Implements AdsItem by passing calls to the held AdsSource when there is one. Every ads getter
 * first checks isAds, so a video entry answers null or false instead of failing.
 */
package co.cytero.core.api.model;

import java.io.Serializable;
import java.util.Map;

/**
 * A playlist entry: a video by its id, or an ad slot carrying its ads source. Read by
 * PlaylistItemDeserializer.
 */
public class PlaylistItem implements AdsItem, Serializable {

	private String mId;
	private AdsSource mAdsSource;

	public PlaylistItem(String id, AdsSource adsSource) {
		mId = id;
		mAdsSource = adsSource;
	}

	@Override
	public String getId() {
		return mId;
	}

	public boolean isAds() {
		return mAdsSource != null;
	}

	public boolean hasKnownAdType() {
		// An ad slot whose source type AdsSource doesn't recognise is still ads but returns false
		// here.
		return isAds() && AdsSource.isKnownType(mAdsSource.getSource());
	}

	@Override
	public String getSource() {
		return isAds() ? mAdsSource.getSource() : null;
	}

	@Override
	public String getDoubleClickSz() {
		return isAds() ? mAdsSource.getDoubleClickSz() : null;
	}

	@Override
	public boolean isVast() {
		return isAds() && mAdsSource.isVast();
	}

	@Override
	public boolean isVmap() {
		return isAds() && mAdsSource.isVmap();
	}

	@Override
	public Map<String, String> getExtraParams() {
		return isAds() ? mAdsSource.getExtraParams() : null;
	}
}
