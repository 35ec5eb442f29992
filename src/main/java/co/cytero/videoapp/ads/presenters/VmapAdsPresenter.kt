/*
 * Passes the URL from generateUrl straight through as the ad tag URL of a VmapAdsInfo; a null URL
 * gives a null result, and no AdsInfo is made.
 */
package co.cytero.videoapp.ads.presenters

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.api.model.AdsItem
import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.ImaVideoItem
import co.cytero.videoapp.ads.IAdsSurfaceConnector

class VmapAdsPresenter : AdsPresenter() {

	override fun generateAdsInfo(
		adsConfig: AdsConfig?,
		adsItem: AdsItem,
		video: ImaVideoItem,
		videoGroup: ImaVideoGroup,
		surfaceConnector: IAdsSurfaceConnector
	): AdsInfo? {

		return generateUrl(adsConfig, adsItem, video, videoGroup, surfaceConnector)?.let {
			VmapAdsInfo(it)
		}
	}
}
