/*
 * Turns an ad source into an ad request URL. generateUrl picks a builder by the item's source,
 * builds the URL and fills its placeholders from the video, group and surface, and each subclass
 * wraps that URL in an AdsInfo.
 */
package co.cytero.videoapp.ads.presenters

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.api.model.AdsItem
import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.ImaVideoItem
import co.cytero.videoapp.ads.IAdsSurfaceConnector
import co.cytero.videoapp.ads.url.AdsURLBuilder
import co.cytero.videoapp.ads.url.AdsURLBuilderFactory
import co.cytero.videoapp.util.AdsUtil

abstract class AdsPresenter {

	protected fun generateUrl(
		adsConfig: AdsConfig?, adsSource: AdsItem, videoItem: ImaVideoItem,
		videoGroup: ImaVideoGroup, surfaceConnector: IAdsSurfaceConnector
	): String? {
		// A source with no builder, or a builder that returns no URL, makes the whole result null.
		val builder: AdsURLBuilder? = AdsURLBuilderFactory.adsURLBuilder(adsSource.source)
		return builder?.buildURL(adsConfig, adsSource, videoItem)
			?.let { AdsUtil.replacePlaceHolders(it, videoItem, surfaceConnector, videoGroup) }
	}

	abstract fun generateAdsInfo(
		adsConfig: AdsConfig?,
		adsItem: AdsItem,
		video: ImaVideoItem,
		videoGroup: ImaVideoGroup,
		surfaceConnector: IAdsSurfaceConnector
	): AdsInfo?
}
