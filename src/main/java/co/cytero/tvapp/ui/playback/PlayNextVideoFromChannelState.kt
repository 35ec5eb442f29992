/*
 * Each playNext reads the channel's items from the cache again, finds current by uid and plays the
 * item after it, moving current so repeated calls walk the list in order.
 */
package co.cytero.tvapp.ui.playback

import co.cytero.common.cache.ICacheRepository
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem

/**
 * Plays the channel's cached items in order after the current one.
 */
class PlayNextVideoFromChannelState(handler: IVideoQueueHandler,
                                    private val channel: Channel?,
                                    private var current: VideoItem,
                                    private val cacheRepository: ICacheRepository) : PlayNextState(handler) {

    override fun playNext() {
        val items = channel?.let { cacheRepository.getChannelsItems(it.channelId) }
        val index = items?.indexOfFirst { it.uid == current.uid } ?: -1
        // A missing current gives -1 and ends the queue; so does the last item, since getOrNull
        // past the end is null.
        val next = if (index >= 0) items?.getOrNull(index + 1) else null
        if (next == null) {
            handler.onQueueCompleted()
            return
        }
        current = next
        handler.initRequired(next)
    }
}
