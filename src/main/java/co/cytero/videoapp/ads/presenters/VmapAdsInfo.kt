/*
 * Holds an ad tag URL and returns it as the ad tag URL.
 */
package co.cytero.videoapp.ads.presenters

class VmapAdsInfo(val url: String) : AdsInfo() {

	override fun getAdTagUrl() = url
}
