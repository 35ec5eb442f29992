/*
 * Contract for remote playback. It exposes read-only state of the connected device and its player,
 * transport controls, a start that also needs an ads player connector for the content, and hooks
 * for teardown and discovery.
 */
package co.cytero.videoapp.playback

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.ads.IAdsPlayerConnector

/**
 * Plays on a remote device; controls do nothing while no device is connected.
 */
abstract class CastingManager {
    abstract val deviceName: String?
    abstract val playbackPosition: Long
    abstract val player: CyteroPlayer?

    abstract fun stop()
    abstract fun resume()
    abstract fun seekTo(position: Long)
    abstract fun start(video: VideoItem, channel: Channel, adsPlayerConnector: IAdsPlayerConnector)
    abstract fun togglePlayback()
    abstract fun pause()
    abstract fun setPlaybackInitPosition(position: Long)
    abstract fun teardown()
    abstract fun startDiscover()
    abstract fun stopDiscover()
}
