/*
 * Wraps one generated ad URL in an inline VMAP document, with one linear ad break for each
 * configured offset, and returns the XML as a VastAdsInfo response; when no URL can be built, no
 * XML is made and the result is null.
 */
package co.cytero.videoapp.ads.presenters

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.api.model.AdsItem
import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.ImaVideoItem
import co.cytero.videoapp.ads.IAdsSurfaceConnector
import java.util.concurrent.TimeUnit

class VastAdsPresenter : AdsPresenter() {

	override fun generateAdsInfo(
		adsConfig: AdsConfig?,
		adsItem: AdsItem,
		video: ImaVideoItem,
		videoGroup: ImaVideoGroup,
		surfaceConnector: IAdsSurfaceConnector
	): AdsInfo? {

		return generateUrl(adsConfig, adsItem, video, videoGroup, surfaceConnector)?.let {
			val xml = buildXml(adsConfig, it)
			VastAdsInfo(xml)
		}
	}

	private fun buildXml(adsConfig: AdsConfig?, url: String): String {
		val sb = StringBuilder()
		sb.append("<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">")

		// Only a null config falls through to the single start break below; a config with an empty
		// offsets list yields a VMAP with no ad breaks.
		adsConfig?.let { config ->
			config.offsets.forEach {
				var offset = when {
					// Offsets under one second become the start break; other offsets are truncated
					// to whole seconds and printed as HH:MM:SS.000, so 3725.9 becomes 3725 and
					// prints 01:02:05.000.
					it < 1f -> {
						"start"
					}
					else -> {
						val secondsTotal: Long = it.toLong()
						val hours = TimeUnit.SECONDS.toHours(secondsTotal)
						val minutes =
							TimeUnit.SECONDS.toMinutes(secondsTotal) % TimeUnit.HOURS.toMinutes(
								1
							)
						val seconds =
							TimeUnit.SECONDS.toSeconds(secondsTotal) % TimeUnit.MINUTES.toSeconds(
								1
							)

						String.format("%02d:%02d:%02d.000", hours, minutes, seconds)
					}
				}
				appendOffset(sb, offset, url)
			}
		} ?: run {
			appendOffset(sb, "start", url)
		}

		sb.append("</vmap:VMAP>")
		return sb.toString()
	}

	private fun appendOffset(
		stringBuilder: StringBuilder,
		offsetRepresentation: String,
		url: String
	) {
		stringBuilder.append("<vmap:AdBreak timeOffset=\"$offsetRepresentation\" breakType=\"linear\">")
		// The URL sits inside CDATA, so its ampersands and query characters need no XML escaping.
		stringBuilder.append("<vmap:AdSource allowMultipleAds=\"false\" followRedirects=\"true\"><vmap:AdTagURI templateType=\"vast3\"><![CDATA[")
		stringBuilder.append(url)
		stringBuilder.append("]]></vmap:AdTagURI></vmap:AdSource>")
		stringBuilder.append("</vmap:AdBreak>")
	}
}
