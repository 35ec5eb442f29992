/*
 * Turns player lifecycle callbacks into analytics events, keeping the current video, its channel
 * or playlist, the playback state, the last milestone reported and timing totals as shared state.
 * Calls are expected in order: onInitPlayback stamps the preparation start, videoPlayingInitiated
 * records the video and reports load time, and videoPlayingResumed and videoPlayingPaused open and
 * close timed segments that add up to the watched duration. videoPlayingInProgress reports one
 * view per session. videoPlayingStopped or videoPlayingCompleted then report a skip, 80% or end
 * milestone plus watched seconds, and clear resets the session.
 */
package co.cytero.core.analytics

import co.cytero.common.analytics.ShareType
import co.cytero.common.analytics.VideoActionType
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.Playlist
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.AppManager
import co.cytero.core.util.DPLog
import co.cytero.core.util.PlaybackInfoState

object AnalyticsHelper {
    /**
     * Passed to each DPLog.dtrace call in this object.
     */
    private val traceLength = 0

    /**
     * Set from the group's runtime type in videoPlayingInitiated; clear does not reset them, so
     * they carry over to later events such as ad callbacks.
     */
    private var mLastChannel: Channel? = null
    private var mLastPlaylist: Playlist? = null
    private var mVideoItem: VideoItem? = null

    /**
     * Only PLAYING lets videoPlayingInProgress report a view.
     */
    private var mVideoPlayingState = VideoPlayingState.IDLE
    /**
     * Highest milestone reported this session, compared by ordinal so each milestone is sent at
     * most once until clear resets it to IDLE.
     */
    private var mLastCompletedVideoAction = VideoAction.IDLE

    /**
     * Stamped by onInitPlayback; videoPlayingInitiated measures load time from it.
     */
    private var mPreparingStartTime: Long = 0
    /**
     * Start of the open playing segment, or 0 when no segment is open.
     */
    private var mPlayingStartTime: Long = 0

    /**
     * Sum of closed playing segments in milliseconds for the current session.
     */
    private var mWatchingDuration: Long = 0

    @JvmStatic
    fun shareEvent(videoGroup: VideoGroup, contentId: String?,
                   type: ShareType, videoItem: VideoItem) {
        Analytics.sendShare(videoGroup, contentId, type, videoItem)
    }

    @JvmStatic
    fun sendPlaybackEvent(videoInfo: PlaybackInfoState.VideoInfo) {
        val videoGroup = videoInfo.videoGroup
        var channelId: String? = null
        if (videoGroup is Channel) {
            channelId = videoGroup.channelId
        }
        var playlistId: String? = null
        if (videoGroup is Playlist) {
            playlistId = videoGroup.id
        }
        // A playlist id takes precedence over a channel id as the base uid.
        val baseUid = playlistId ?: channelId

        val screen: Screen
        var series: VideoItem? = null
        val videoItem = videoInfo.videoItem
        if (videoItem.isMovie) {
            screen = Screen.MOVIE
        } else if (videoItem.isEpisode) {
            screen = Screen.EPISODE
            series = videoInfo.series
        } else if (videoItem.isLiveEvent) {
            screen = Screen.LIVE_EVENT
        } else {
            // Plain videos fall back to their container's screen, e.g. a Playlist group gives
            // PLAYLIST_VIDEOS.
            screen = if (playlistId != null) Screen.PLAYLIST_VIDEOS else Screen.CHANNEL_VIDEOS
        }
        // baseUid must be non-null here, so the group must be a Channel or Playlist with its id
        // set; otherwise the !! throws NullPointerException.
        val screenSelection = ScreenSelection(screen).setBaseUid(baseUid!!).setVideoItem(videoItem).setSeries(series)
        goingToScreen(screenSelection)
    }

    @JvmStatic
    fun videoPlayingInitiated(videoGroup: VideoGroup?, video: VideoItem) {
        // as? yields null for a group not of that type, so only a matching field is filled.
        mLastChannel = videoGroup as? Channel
        mLastPlaylist = videoGroup as? Playlist
        mVideoItem = video
        mVideoPlayingState = VideoPlayingState.INITIALIZED

        DPLog.dtrace(traceLength, "videoPlayingInitiated ${mLastChannel?.channelId} ${mLastPlaylist?.id} ${mVideoItem?.uid}")
        // Integer division truncates: prepared at 1000 ms and initiated at 3500 ms gives 2
        // seconds.
        val timeToLoadSeconds = (System.currentTimeMillis() - mPreparingStartTime) / 1000
        Analytics.sendVideoAction(video, videoGroup, VideoActionType.LOAD, null, timeToLoadSeconds)
    }

    @JvmStatic
    fun goingToScreen(screenSelection: ScreenSelection) {
        Analytics.sendPageView(screenSelection)
    }

    @JvmStatic
    fun videoPlayingPaused() {
        // Ignored until videoPlayingInitiated has recorded a video.
        if (mVideoItem == null) {
            return
        }
        // Closes the open segment first so the paused time is not counted.
        recalculateTimeOnBreak()
        mVideoPlayingState = VideoPlayingState.PAUSED

        DPLog.dtrace(traceLength, "videoPlayingPaused")
    }

    private fun recalculateTimeOnBreak() {
        // Zero marks no open segment, so a second pause or a stop after a pause adds nothing;
        // resumed at 10000 and paused at 25000 adds 15000 ms.
        if (mPlayingStartTime != 0L) {
            mWatchingDuration += System.currentTimeMillis() - mPlayingStartTime
        }
        mPlayingStartTime = 0
    }

    @JvmStatic
    fun videoPlayingResumed() {
        if (mVideoItem == null) {
            return
        }
        // Opens a new segment that recalculateTimeOnBreak later closes.
        mPlayingStartTime = System.currentTimeMillis()
        mVideoPlayingState = VideoPlayingState.PLAYING

        DPLog.d("videoPlayingResumed")
    }

    @JvmStatic
    fun videoPlayingInProgress(position: Long, duration: Long) {
        // Reports a view once per session: only while playing, at position 5000 ms or later, and
        // only if no milestone was recorded since clear.
        if (mVideoItem == null
                || mVideoPlayingState != VideoPlayingState.PLAYING
                || position < 5 * 1000 //less than 5 seconds
                || mLastCompletedVideoAction != VideoAction.IDLE) {
            return
        }
        mLastCompletedVideoAction = VideoAction.VIDEO_VIEW
        Analytics.sendOldWrongEventsOnViewAction(mVideoItem?.uid, mVideoItem?.title, mVideoItem?.videoType)

        DPLog.dtrace(traceLength, "videoPlayingInProgressOldEvent $position $duration")
    }

    @JvmStatic
    fun videoPlayingStopped(position: Long, duration: Long, releaseItem: Boolean) {
        AppManager.playbackInfoState.clearVideoInfo()

        if (mVideoItem == null) {
            return
        }
        recalculateTimeOnBreak()
        // Under 5 s watched in total counts as a skip, and no percentage milestone is checked.
        if (mWatchingDuration < 5 * 1000) {
            mLastCompletedVideoAction = VideoAction.VIDEO_SKIP
            Analytics.sendVideoAction(mVideoItem, getLastVideoGroup(), VideoActionType.SKIP, null)
        } else {
            // Watched time, not position, drives the ratio: 48000 ms watched of a 60000 ms video
            // gives 0.8, which sends EIGHTY_PERCENT unless a later milestone was already recorded.
            val percentWatchedSize = mWatchingDuration.toFloat() / duration

            if (percentWatchedSize >= 0.8f && mLastCompletedVideoAction.ordinal < VideoAction.VIDEO_80_WATCHED.ordinal) {
                mLastCompletedVideoAction = VideoAction.VIDEO_80_WATCHED

                Analytics.sendVideoAction(mVideoItem, getLastVideoGroup(), VideoActionType.EIGHTY_PERCENT, null)
            }
        }
        // Must run before clear, which zeroes mWatchingDuration.
        sendWatchingDurationIfNeeded(position, duration)
        clear(releaseItem)

        DPLog.dtrace(traceLength, "videoPlayingStopped $position $duration")
    }

    private fun getLastVideoGroup(): VideoGroup? {
        // The channel wins if both were set.
        return mLastChannel ?: mLastPlaylist
    }

    private fun getLastGroupId(): String? {
        return (if (mLastChannel != null) mLastChannel?.channelId else null) ?: if (mLastPlaylist != null) mLastPlaylist?.id else null
    }

    private fun sendWatchingDurationIfNeeded(currentPosition: Long, duration: Long) {
        // Strictly over 5000 ms, so exactly 5000 ms is neither a skip in videoPlayingStopped nor
        // reported here.
        if (mWatchingDuration > 5 * 1000) {//more than 5 seconds
            mVideoItem?.run {
                val playbackDuration = duration.toDouble() / 1000
                val currentPositionSec = currentPosition.toDouble() / 1000
                // Fraction dropped, e.g. 12750 ms becomes 12 s.
                val watchingDuration: Long = Math.floor(mWatchingDuration.toDouble() / 1000).toLong()//In seconds, fraction dropped
                // Live events report no position or length.
                val videoCurrentPosition: Long? = if (!isLiveEvent) Math.floor(currentPositionSec).toLong() else null
                val videoPlayingDuration: Long? = if (!isLiveEvent) Math.floor(playbackDuration).toLong() else null

                Analytics.sendVideoWatchedDuration(watchingDuration, this, getLastVideoGroup(),
                        videoCurrentPosition, videoPlayingDuration)
            }
        }
    }

    @JvmStatic
    fun onInitPlayback() {
        mPreparingStartTime = System.currentTimeMillis()

        DPLog.dtrace(traceLength, "initPlayback")
    }

    @JvmStatic
    fun failedPlayback(videoItem: VideoItem?, videoGroup: VideoGroup?, failedReason: FailedReason) {
        Analytics.sendVideoAction(videoItem, videoGroup, VideoActionType.FAIL, failedReason.code)

        DPLog.dtrace(traceLength, "failedPlayback $failedReason")
    }

    @JvmStatic
    fun videoPlayingCompleted(currentPosition: Long, duration: Long) {
        if (mVideoItem == null) {
            return
        }
        recalculateTimeOnBreak()
        // END is sent at most once per session; clear(true) below then starts the next session
        // from IDLE.
        if (mLastCompletedVideoAction.ordinal < VideoAction.VIDEO_COMPLETED.ordinal) {
            mLastCompletedVideoAction = VideoAction.VIDEO_COMPLETED
            Analytics.sendVideoAction(mVideoItem, getLastVideoGroup(), VideoActionType.END, null)
        }
        sendWatchingDurationIfNeeded(currentPosition, duration)
        clear(true)

        DPLog.dtrace(traceLength, "videoPlayingCompleted")
    }

    @JvmStatic
    fun clear(releaseItem: Boolean) {
        mVideoPlayingState = VideoPlayingState.IDLE
        mLastCompletedVideoAction = VideoAction.IDLE

        // With releaseItem false the video stays recorded, so later pause, resume and stop calls
        // are still tracked.
        if (releaseItem) {
            mVideoItem = null
        }
        mWatchingDuration = 0
        mPlayingStartTime = 0
    }

    @JvmStatic
    fun onAdRequested() {
        // Uses whatever video and group are recorded, which may be null or left from an earlier
        // session.
        Analytics.sendVideoAction(mVideoItem, getLastVideoGroup(), VideoActionType.AD_IMPRESSION, null)

        DPLog.dtrace(traceLength, "onAdRequested")
    }

    @JvmStatic
    fun onAdPlayingStarted() {
        Analytics.sendVideoAction(mVideoItem, getLastVideoGroup(), VideoActionType.AD_LOAD, null)

        DPLog.dtrace(traceLength, "onAdPlayingStarted")
    }
}
