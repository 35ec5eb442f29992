/*
 * Lets discover rows pass a tapped video, with its channel and row position, up to the screen
 * hosting them.
 */
package co.cytero.videoapp.ui.fragment.discover

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem

/**
 * What the discover rows report: a video picked at an index of its row, or its info asked for.
 */
interface InnerDiscoveryCallbacks {
    fun onVideoClick(channel: Channel, video: VideoItem, index: Int)
    fun onVideoInfoClick(channel: Channel, video: VideoItem)
}
