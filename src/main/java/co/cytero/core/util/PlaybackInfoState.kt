/*
 * Tracks whether playback info is visible and which video is current. When either changes while
 * visible, a playback analytics event is sent with the current info.
 */
package co.cytero.core.util

import co.cytero.core.analytics.AnalyticsHelper
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem

class PlaybackInfoState {
    var visibility: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                onStateChanged()
            }
        }

    var videoInfo: VideoInfo? = null
        set(value) {
            // Matching item uid and group baseId (case-sensitive, two nulls equal) count as
            // unchanged, so a change of series alone sends nothing.
            if (field?.videoItem?.uid.equals(value?.videoItem?.uid, false) && field?.videoGroup?.baseId.equals(value?.videoGroup?.baseId, false))
                return

            field = value

            onStateChanged()
        }

    private fun onStateChanged() {
        if (visibility)
            videoInfo?.let { AnalyticsHelper.sendPlaybackEvent(it) }
    }

    data class VideoInfo(
            val videoItem: VideoItem,
            val videoGroup: VideoGroup,
            val series: VideoItem?
    )

    fun clearVideoInfo() {
        /**
         * Visibility drops first, so clearing never sends an event.
         */
        visibility = false
        videoInfo = null
    }
}
