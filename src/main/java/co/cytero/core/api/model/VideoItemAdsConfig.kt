/*
 * Gson model of a video's own ads settings. Both the override and its offsets may be null, and
 * then the video has no offsets of its own.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A video's own ads settings; its override offsets win over the group's.
 */
class VideoItemAdsConfig(@SerializedName("override") val adsOverride: AdsOverride?) : Serializable {

    class AdsOverride(@SerializedName("offsets") val offsets: MutableList<Float>?) : Serializable
}
