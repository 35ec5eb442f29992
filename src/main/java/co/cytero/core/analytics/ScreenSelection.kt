/*
 * Builds two labels for one shown screen from optional parts set through chained setters: a
 * slash-separated path of uids for the page-view report and a dash-joined title string for Google
 * Analytics.
 */
package co.cytero.core.analytics

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem

/**
 * A screen being shown with what it shows; the setters return this for chaining.
 */
class ScreenSelection(val screen: Screen) {
    /**
     * baseUid appears only in toPageString and channel only in toGoogleActionString; passing null
     * to a setter removes that part from the label.
     */
    private var baseUid: String? = null
    private var videoItem: VideoItem? = null
    private var series: VideoItem? = null
    private var channel: Channel? = null

    fun setBaseUid(baseUid: String?) = apply { this.baseUid = baseUid }

    fun setVideoItem(videoItem: VideoItem?) = apply { this.videoItem = videoItem }

    fun setSeries(series: VideoItem?) = apply { this.series = series }

    fun setChannel(channel: Channel?) = apply { this.channel = channel }

    /**
     * The screen name and the uids shown, unset ones left out: "episode/ch1/series1/ep1".
     */
    fun toPageString(): String =
        listOfNotNull(screen.name.lowercase(), baseUid, series?.uid, videoItem?.uid).joinToString("/")

    /**
     * The screen name and the titles shown, for Google Analytics: "episode - Series - E1. Title".
     */
    fun toGoogleActionString(): String =
        listOfNotNull(screen.name.lowercase(), channel?.title, series?.title, videoItem?.title).joinToString(" - ")
}
