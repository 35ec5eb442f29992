/*
 * Each playNext asks the series for the position after current within the season arrays, then
 * either moves current there and hands that episode to the handler, or completes the queue.
 */
package co.cytero.tvapp.ui.playback

import co.cytero.core.api.model.VideoItem

/**
 * Plays the series' episodes in order, across seasons, after the current one.
 */
class PlayNextEpisodeState(handler: IVideoQueueHandler,
                           private val series: VideoItem?,
                           private val episodes: Array<Array<VideoItem>>?,
                           private var current: VideoItem) : PlayNextState(handler) {

    override fun playNext() {
        val next = series?.getSeasonWithPositionByProgress(episodes, current.uid, true)
        // Also reached when series is null, because the safe call then yields null.
        if (next == null) {
            handler.onQueueCompleted()
            return
        }
        // next pairs a season array with an index into it; current advances, so the next call
        // continues from this episode.
        current = next.first[next.second]
        handler.initRequired(current)
    }
}
