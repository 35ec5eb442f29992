package co.cytero.tvapp.ui.playback

import co.cytero.core.api.model.VideoItem

/**
 * The player that a PlayNextState feeds.
 */
interface IVideoQueueHandler {

    /**
     * Plays the given next video.
     */
    fun initRequired(video: VideoItem)

    /**
     * Nothing is left to play.
     */
    fun onQueueCompleted()
}
