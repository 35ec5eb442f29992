/*
 * Adds the primary channel id to a video; fillFeaturedVideos reads it.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

/**
 * A video shown on top of a discover category. Its channel is looked up by primaryChannel first.
 */
class FeaturedVideoItem : VideoItem() {

    @SerializedName("primaryChannel")
    var primaryChannel: String? = null
}
