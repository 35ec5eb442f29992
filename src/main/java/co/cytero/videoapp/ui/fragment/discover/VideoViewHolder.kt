/*
 * A discover-row cell that binds one video into the shared base holder and turns its taps into
 * calls on InnerDiscoveryCallbacks, carrying the row's channel and the bound index.
 */
package co.cytero.videoapp.ui.fragment.discover

import android.view.View

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.ui.adapter.listadapter.BaseVideoViewHolder
import co.cytero.videoapp.ui.settings.AppearanceFactory

/**
 * A video of a discover row; taps go to the discover callbacks.
 */
open class VideoViewHolder(itemView: View, channel: Channel, private val discoveryCallbacks: InnerDiscoveryCallbacks, showVideoInfo: Boolean)
    : BaseVideoViewHolder(itemView, channel, showVideoInfo) {

    /**
     * Null until the first bind, so a tap on a cell that was never bound reports nothing.
     */
    private var video: VideoItem? = null

    fun bind(video: VideoItem, index: Int) {
        this.video = video
        setIndex(index)
        setTitleText(video.title)
        loadPreview(video, "discover video [$index] preview")
        AppearanceFactory.bindBlazeViewHolder(this, video)
    }

    override fun onClick(v: View) {
        video?.let { discoveryCallbacks.onVideoClick(mChannel, it, mIndex) }
    }

    override fun onVideoInfoClick() {
        video?.let { discoveryCallbacks.onVideoInfoClick(mChannel, it) }
    }
}
