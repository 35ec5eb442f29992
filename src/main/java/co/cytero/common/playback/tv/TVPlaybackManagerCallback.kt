/*
 * Extends the playback callback for TV screens with a hook for items that must leave the app's own
 * player; both arguments may be null.
 */
package co.cytero.common.playback.tv

import co.cytero.common.playback.PlaybackManagerCallback
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem

interface TVPlaybackManagerCallback : PlaybackManagerCallback {
    /**
     * The item's URL is a YouTube video, which the TV hands to the YouTube app.
     */
    fun handleYoutubeVideo(item: VideoItem?, group: VideoGroup?)
}
