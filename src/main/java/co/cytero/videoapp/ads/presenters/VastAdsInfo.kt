/*
 * Holds generated VMAP XML and returns it as the ads response.
 */
package co.cytero.videoapp.ads.presenters

class VastAdsInfo(val xml: String) : AdsInfo() {

	override fun getAdsResponse() = xml
}
