/*
 * Marks a VideoItem as a series and holds its channelItemIds.
 */
package co.cytero.core.api.model

/**
 * A series as a channel lists it; see SeriesVideoItemDeserializer.
 */
open class SeriesVideoItem : VideoItem() {

    var channelItemIds: Array<String>? = null

    override val isSeries: Boolean
        get() = true
}
