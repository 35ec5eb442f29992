/*
 * Routes playback either to a local player or to a Chromecast session, and tracks which one is
 * active along with the current video and channel. Control calls such as toggle, seek and pause go
 * to the active destination. A Handler loop posts position ticks to the progress listener and to
 * analytics. Connect, disconnect and remote status callbacks switch the destination and move the
 * playback position between devices. The hosting activity must implement Listener, which receives
 * completion, duration and watched-time callbacks.
 */
package co.cytero.videoapp.playback

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.support.v7.app.MediaRouteButton
import android.text.TextUtils
import co.cytero.common.cache.ICacheRepository
import co.cytero.core.analytics.AnalyticsHelper
import co.cytero.core.api.model.LiveChannel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.AppManager
import co.cytero.core.util.DPLog
import co.cytero.core.util.PlaybackInfoState
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ads.IAdsManager
import co.cytero.videoapp.ads.IAdsPlayerConnector
import co.cytero.videoapp.ads.IPlaybackConnector
import co.cytero.videoapp.ads.UIEvent
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.playback.chromecast.ChromecastListener
import co.cytero.videoapp.playback.chromecast.ChromecastManager
import co.cytero.videoapp.playback.event.ProgressListener
import co.cytero.videoapp.playback.local.ContentType
import co.cytero.videoapp.playback.local.PlayerFactory
import co.cytero.videoapp.playback.local.CyteroLocalPlayer
import co.cytero.videoapp.repositories.IPlaybackRepository
import co.cytero.videoapp.ui.view.VideoSurfaceView
import co.cytero.videoapp.util.LogTags
import co.cytero.videoapp.util.PlaybackState
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import io.reactivex.Observable
import javax.inject.Inject

/**
 * Acts as the Chromecast session listener and as the playback connector for ads, so both of those
 * systems call back into it.
 */
class PlaybackManager(activity: MainActivity, localPlayerState: CyteroLocalPlayer.SavedState?) : ChromecastListener, IPlaybackConnector {

    /**
     * Callbacks go to the activity passed to the constructor, and are dropped once
     * onActivityDestroy clears the reference.
     */
    interface Listener {
        fun onReplayLastVideoRequired()
        fun onVideoComplete()
        fun onFetchedVideoDuration(videoUid: String, duration: Long)
        /**
         * The watched time is in whole seconds, because callers divide millisecond positions by
         * 1000 before calling.
         */
        fun onVideoWatched(watchedDurationSec: Long, video: VideoItem, channelId: String)
    }

    companion object {
        private val TAG = LogTags.PLAYBACK
        /**
         * The delay between progress ticks, in milliseconds, used both for the first post and for
         * each repost.
         */
        private var PROGRESS_UPDATE_INTERVAL = 500

        /**
         * Returns true for a null or empty url or for one of four marker strings; both initPlayer
         * overloads that take a surface swap an empty url for "video/unplayable" so that casting
         * skips it.
         */
        @JvmStatic
        fun isStubVideo(url: String?): Boolean =
                TextUtils.isEmpty(url) || "video/unplayable" == url
                        || "video/private" == url || "video/unauthorized" == url
                        || "video/geoblocked" == url

        /**
         * A null source makes the "== true" test false, so such videos get DEFAULT rather than
         * HLS.
         */
        fun getVideoContentType(video: VideoItem): ContentType =
                if (video.source?.isCytero() == true) ContentType.HLS else ContentType.DEFAULT
    }

    /**
     * Filled by appComponent.inject in the init block; reading it before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var mPlaybackRepository: IPlaybackRepository

    @Inject
    lateinit var mAdsManager: IAdsManager

    @Inject
    lateinit var mCacheRepository: ICacheRepository

    var pageViewSent = false

    val localPlayer: CyteroLocalPlayer
    private val castingManager: CastingManager

    private var progressListener: ProgressListener? = null
    /**
     * A read-only view of the destination; all writes go through setPlaybackDestination so that
     * the repository stays in sync.
     */
    val playbackDestination: PlaybackDestination
        get() = destination
    private var destination = PlaybackDestination.LOCAL

    /**
     * An empty string means there is no channel; stopLocalPlayer resets it to this.
     */
    private var currentChannelId = ""

    /**
     * Set by both initPlayer overloads and cleared by stopLocalPlayer; comparing uids against it
     * detects a change of video, and a null value on Chromecast connect means there is nothing to
     * cast yet.
     */
    private var currentVideo: VideoItem? = null
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so progress ticks
     * run on that thread.
     */
    private val handler = Handler()

    private var listener: Listener? = null

    /**
     * Injection comes first, and the local player exists before ChromecastManager receives this as
     * its listener, so any cast callback finds localPlayer set.
     */
    init {
        CyteroApplication.getInstance().appComponent.inject(this)
        listener = activity as Listener
        localPlayer = PlayerFactory.createPlayer(activity, localPlayerState)
        setupLocalPlayerEvents()
        castingManager = ChromecastManager(activity, this)
    }

    /**
     * The repository is written only on a real change, so setting the same destination twice
     * publishes nothing.
     */
    private fun setPlaybackDestination(dest: PlaybackDestination) {
        if (destination != dest) {
            destination = dest
            mPlaybackRepository.setPlaybackDestinationState(destination)
        }
    }

    fun getCastingDeviceName(): String? {
        return when (playbackDestination) {
            PlaybackDestination.CAST -> castingManager.deviceName
            PlaybackDestination.LOCAL -> null
        }
    }

    fun isPlayingLocally() = playbackDestination == PlaybackDestination.LOCAL

    fun getLocalPlayerState(): CyteroLocalPlayer.SavedState = localPlayer.getState()

    /**
     * The cast player can be null, and in that case IDLE is reported instead of querying it.
     */
    fun getPlaybackState(): PlaybackState {
        val player = getCurrentPlayer()
        return if (player != null) player.getPlaybackState() else PlaybackState.IDLE
    }

    ///============Current playback control section==========================================
    fun getCurrentPlayer(): CyteroPlayer? = when (playbackDestination) {
        PlaybackDestination.LOCAL -> localPlayer
        PlaybackDestination.CAST -> castingManager.player
    }

    fun getCurrentPosition(): Long {
        val player = getCurrentPlayer()
        return if (player != null) player.getCurrentPosition() else 0
    }

    fun getCurrentDuration(): Long {
        val player = getCurrentPlayer()
        return if (player != null) player.getDuration() else 0
    }
    ///============Current playback control section ends ====================================

    private fun setupLocalPlayerEvents() {
        // Progress ticks follow every local state change, even while casting, but the state goes
        // to the repository only when local; cast states come from ChromecastStatusListener.
        localPlayer.setPlaybackStateChangedListener(object : CyteroLocalPlayer.PlaybackStateChangedListener {
            override fun onPlaybackStateChanged(state: PlaybackState) {
                if (state.isPlaying()){
                    stopProgressUpdates()
                    startProgressUpdates()
                } else {
                    stopProgressUpdates()
                }
                if (playbackDestination == PlaybackDestination.LOCAL) {
                    sendPlaybackStateChangedEvent(state)
                }
            }
        })

        // Completion first tells the activity and then reports the full video length as watched.
        localPlayer.setOnCompletionListener(object : CyteroLocalPlayer.OnCompletionListener {
            override fun onCompletion() {
                DPLog.dt(TAG, "onCompletion, listener = %s", listener)
                listener?.onVideoComplete()
                sendVideoFullyWatched()
            }
        })
    }

    fun setOnErrorListener(onErrorListener: CyteroLocalPlayer.OnErrorListener) {
        localPlayer.setOnErrorListener(onErrorListener)
    }

    /**
     * Duration is in milliseconds and integer division truncates, so 95500 becomes 95 seconds;
     * nothing is sent when no video is current.
     */
    private fun sendVideoFullyWatched() {
        currentVideo?.let {
            listener?.onVideoWatched(it.duration / 1000, it, currentChannelId)
        }
    }

    fun setProgressListener(progressListener: ProgressListener) {
        this.progressListener = progressListener
    }


    ///============Lifecycle section==========================================================
    fun onActivityStart() {
        // Ticks were removed in onActivityStop, so they restart here only if the active player is
        // already playing.
        castingManager.startDiscover()
        getCurrentPlayer()?.takeIf { it.isPlaying() }?.let {
            startProgressUpdates()
        }
    }

    fun onActivityPause() {
        onActivityStop()
    }

    fun onActivityStop() {
        // AUTO_PAUSED keeps this apart from a user pause; toggleLocalVideoPlayback resumes from
        // either one.
        localPlayer.pause(PlaybackState.AUTO_PAUSED)
        castingManager.stopDiscover()
        stopProgressUpdates()
    }

    /**
     * Nulling both listeners makes later player callbacks do nothing; the local player is
     * released, so the manager should not be used again.
     */
    fun onActivityDestroy() {
        localPlayer.release()
        castingManager.teardown()
        stopProgressUpdates()
        progressListener = null
        listener = null
    }

    fun onLocalPlayerPrepared() {
        // The local player is told first, so ticks begin against a prepared player.
        localPlayer.onPrepared()
        startProgressUpdates()
    }
    ///============Lifecycle section ends=====================================================


    fun setInitPosition(position: Long) {
        DPLog.dt(TAG, "Set init position: [%s]", position)
        // Pushed to both players, so whichever destination starts next begins at this position.
        localPlayer.setInitPosition(position)
        castingManager.setPlaybackInitPosition(position)
    }

    ///============Local player control section===============================================
    fun stopLocalPlayer() {
        // The video and channel are cleared even while casting, but the local player is stopped
        // only when it is the active one.
        currentVideo = null
        currentChannelId = ""
        if (isPlayingLocally()) {
            localPlayer.stop()
            stopProgressUpdates()
        }
    }

    fun startLocalPlaybackIfNeeded() {
        DPLog.checkpoint(TAG)
        // The live flag falls back to false when no video is current; ticks start only if this
        // call actually left the player playing.
        localPlayer.startPlaybackIfNeeded(false, currentVideo?.isLiveEvent ?: false)
        val state = localPlayer.getPlaybackState()
        if (state.isPlaying()) {
            startProgressUpdates()
        }
    }

    fun resumeLocalPlayerIfNeeded() {
        if (isPlayingLocally()) {
            localPlayer.resumeIfNotPaused()
            startProgressUpdates()
        }
    }

    fun forcePauseLocalPlayer(state: PlaybackState) {
        DPLog.vtrace(LogTags.LOCAL_PLAYBACK, 3, "Force pause local player")
        // Unlike pauseLocalPlayer, this pauses regardless of the active destination.
        localPlayer.forcePause(state)
        stopProgressUpdates()
    }

    /**
     * Called through IPlaybackConnector; it does nothing while casting.
     */
    override fun pauseLocalPlayer(state: PlaybackState) {
        if (isPlayingLocally()) {
            localPlayer.pause(state)
            stopProgressUpdates()
        }
    }

    fun setLocalPlayerSurface(surface: VideoSurfaceView) {
        localPlayer.setPlaybackSurface(surface)
    }

    ///============Local player control section ends==========================================
    fun onVideoChanged() {
        // The outgoing video's position is captured before anything stops; the cast session is
        // paused rather than stopped, so the connection stays open.
        val progress = when (playbackDestination) {
            PlaybackDestination.LOCAL -> localPlayer.getCurrentPosition()
            PlaybackDestination.CAST -> {
                val position = castingManager.playbackPosition
                castingManager.pause()
                position
            }
        }
        stopProgressUpdates()
        // The local player is stopped in both cases.
        localPlayer.stop()

        currentVideo?.let {
            // Only more than one second counts as watched: 4700 ms reports 4 s, while 900 ms
            // reports nothing.
            if (progress > 1000) {
                listener?.onVideoWatched(progress / 1000, it, currentChannelId)
            }
        }
    }

    ///============Playback control section==================================================
    fun toggleVideoPlayback() {
        when (playbackDestination) {
            PlaybackDestination.LOCAL -> toggleLocalVideoPlayback()
            PlaybackDestination.CAST -> castingManager.togglePlayback()
            else -> {
            }
        }
    }

    private fun toggleLocalVideoPlayback() {
        when (localPlayer.getPlaybackState()) {
            // PREPARED is grouped with the paused states, so the first toggle after preparation
            // starts playback.
            PlaybackState.PAUSED, PlaybackState.AUTO_PAUSED, PlaybackState.PREPARED -> {
                localPlayer.resume()
                startProgressUpdates()
            }
            PlaybackState.PLAYING -> localPlayer.pause(PlaybackState.PAUSED)

            // IDLE means nothing is loaded, so the activity is asked to reload the last video
            // instead.
            PlaybackState.IDLE -> listener?.onReplayLastVideoRequired()

            else -> DPLog.wt(TAG, "Trying to toggle playback in state [%s]", localPlayer.getPlaybackState())
        }
    }

    /**
     * The new position is clamped at 0 but not at the duration: at 3000 ms, a change of -5000
     * seeks to 0; when casting with no player, the seek goes to 0.
     */
    fun seekBy(changeByMillis: Long) {
        val position = when (playbackDestination) {
            PlaybackDestination.LOCAL -> {
                val newPosition = localPlayer.getCurrentPosition() + changeByMillis
                if (newPosition < 0) 0 else newPosition
            }
            PlaybackDestination.CAST -> {
                castingManager.player?.let {
                    val newPosition = it.getCurrentPosition() + changeByMillis
                    if (newPosition < 0) 0 else newPosition
                } ?: 0
            }
        }

        if (isPlayingLocally()) localPlayer.seekTo(position) else castingManager.seekTo(position)
    }

    fun seekTo(progressMillis: Long) {
        when (playbackDestination) {
            PlaybackDestination.LOCAL -> localPlayer.seekTo(progressMillis)
            PlaybackDestination.CAST -> castingManager.seekTo(progressMillis)
            else -> {
            }
        }
        // The progress listener must be set beforehand or the !! throws; the UI gets the target
        // position at once instead of waiting for the next tick.
        progressListener!!.onProgress(progressMillis)
        mPlaybackRepository.setLastSeek(progressMillis)
    }
    ///============Playback control section ends==============================================

    fun isSelectedInLocalPlayer(url: String?): Boolean = localPlayer.isUrlSelected(url)

    /**
     * Expects currentVideo to be set already, which both initPlayer overloads do before calling
     * it. A stub or null url reports completion so the caller can move on.
     */
    private fun initCasting(video: VideoItem, url: String?, isVideoChanged: Boolean) {
        if (url != null && !isStubVideo(url)) {

            if (isVideoChanged) {
                startCasting()
            } else {
                // For the same video, only a moment seeks to its marker and resumes; for any other
                // unchanged video nothing happens.
                if (currentVideo!!.isMoment) {
                    DPLog.dt(LogTags.CHROMECAST, "Skipping to moment [%s]", currentVideo!!.timeMarker)
                    castingManager.seekTo(currentVideo!!.timeMarkerMs.toLong())
                    castingManager.resume()
                }
            }
        } else {
            DPLog.wt(LogTags.CHROMECAST, "Video [%s] in unplayable, skipping", video.title)
            // The !! throws if this runs after onActivityDestroy has cleared the listener.
            listener!!.onVideoComplete()
        }
    }

    private fun startCasting() {
        currentVideo?.let { video ->
            var channel = mCacheRepository.getChannelByUid(currentChannelId)
            if (channel == null) {
                channel = video.channel
            }

            channel?.let { channel ->
                castingManager.start(video, channel, object : IAdsPlayerConnector {
                    // Zero surface sizes are returned because no local surface belongs to the
                    // remote playback; position and duration are read from whichever player is
                    // current.
                    override fun getVideoSurfaceWidth(): Int = 0

                    override fun getVideoSurfaceHeight(): Int = 0

                    override fun getCurrentPosition(): Long = getCurrentPlayer()?.getCurrentPosition() ?: 0

                    override fun getDuration(): Long = getCurrentPlayer()?.getDuration() ?: 0

                    override fun onIMAAdsLoaded(adsManager: AdsManager) {}
                })
            }
        }
    }

    fun initPlayer(video: VideoItem, context: Context, url: String?, urlType: String?, channelId: String) {
        DPLog.dtrace(TAG, 3, "Init player for video: [%s]", video.title)
        // The change check has to run before currentVideo is overwritten on the next line.
        val isVideoChanged = currentVideo == null || currentVideo!!.uid != video.uid
        currentVideo = video
        currentChannelId = channelId
        // This overload initialises the local player only when local, and otherwise only the cast
        // session.
        when (playbackDestination) {
            PlaybackDestination.LOCAL -> {
                localPlayer.init(context, video, url, urlType)
            }
            PlaybackDestination.CAST -> initCasting(video, url, isVideoChanged)
        }
    }

    /**
     * Unlike the Context overload, this always initialises the local player on the surface, and
     * casting as well when the destination is CAST.
     */
    fun initPlayer(video: VideoItem, activity: Activity, videoSurface: VideoSurfaceView, url: String?, urlType: String, channelId: String) {
        var url = url
        if (TextUtils.isEmpty(url)) {
            url = "video/unplayable"
        }
        DPLog.dtrace(TAG, 5, "Init player for video: [%s], url [%s]", video.title, url)

        val isVideoChanged = currentVideo == null || currentVideo!!.uid != video.uid
        currentVideo = video
        currentChannelId = channelId
        localPlayer.init(activity.applicationContext, videoSurface, video, url, urlType)

        if (playbackDestination === PlaybackDestination.CAST) {
            initCasting(video, url, isVideoChanged)
        }
    }

    fun selectQuality(format: Format, isAuto: Boolean) = localPlayer.selectQuality(format, isAuto)

    fun getQualities() = localPlayer.getQualities()

    fun getSelectedQuality() = localPlayer.getSelectedQuality()

    /**
     * A channel takes priority over a playlist; when neither exists, the shared video info is left
     * unchanged.
     */
    fun sendPlaybackEvent(videoItem: VideoItem, series: VideoItem?) {
        val channel = DataProvider.getInstance().getChannel()
        val playlist = DataProvider.getInstance().getPlaylist()

        if (channel != null) {
            AppManager.playbackInfoState.videoInfo = PlaybackInfoState.VideoInfo(videoItem, channel, series)
        } else if (playlist != null) {
            AppManager.playbackInfoState.videoInfo = PlaybackInfoState.VideoInfo(videoItem, playlist, series)
        }
    }

    fun initLiveChannelPlayer(activity: Activity, videoSurface: VideoSurfaceView, liveChannel: LiveChannel, urlType: String) {
        // A synthetic "epg" VideoItem wraps the live channel; currentVideo and currentChannelId
        // are not touched, so completion, watched-time and casting logic do not see it.
        val url = if (TextUtils.isEmpty(liveChannel.url)) "video/unplayable" else liveChannel.url
        DPLog.dtrace(TAG, 5, "Init player for live channel: url [%s]", url)
        val videoItem = VideoItem()
        videoItem.title = liveChannel.name
        videoItem.url = url
        videoItem.urlType = urlType
        videoItem.videoType = "epg"

        localPlayer.init(activity.applicationContext, videoSurface, videoItem, url, urlType)
    }
    ///============Player section ends========================================================

    fun initMediaRouteButton(button: MediaRouteButton) {
        (castingManager as ChromecastManager).initMediaRouteButton(button)
    }

    ///============Chromecast section=========================================================
    override fun onChromecastConnected() {
        // The status listener cast needs castingManager to be a ChromecastManager, which is what
        // init creates.
        DPLog.dt(TAG, "Chromecast connected")

        (castingManager as ChromecastManager).setOnStatusUpdatedListener(ChromecastStatusListener())

        // With a video loaded, casting starts, but the destination changes only when the remote
        // reports PLAYING; with no video, the destination switches at once.
        if (currentVideo != null) {
            mAdsManager.onUiEvent(UIEvent.CHROMECAST_CONNECTED)
            startCasting()
        } else {
            setPlaybackDestination(PlaybackDestination.CAST)
        }
    }

    override fun onChromecastDisconnected() {
        // The position must be read before stop(), which ends the remote playback.
        val position = castingManager.playbackPosition
        castingManager.stop()

        DPLog.dt(LogTags.CHROMECAST, "Chromecast disconnected, local player state [%s], progress [%s]",
                localPlayer.getPlaybackState(), position)

        val isLiveContent = currentVideo?.isLiveEvent ?: false
        // A PREPARED player is started and then seeked, while any other state is seeked and then
        // resumed; live content keeps the live position and skips the seek.
        if (localPlayer.getPlaybackState() == PlaybackState.PREPARED) {
            localPlayer.startPlaybackIfNeeded(false, isLiveContent)

            if (!isLiveContent) {
                localPlayer.seekTo(position)
            }
        } else {
            if (!isLiveContent) {
                localPlayer.seekTo(position)
            }

            localPlayer.resume()
        }

        // Ticks restart and the destination returns to LOCAL no matter which branch ran.
        startProgressUpdates()
        setPlaybackDestination(PlaybackDestination.LOCAL)
    }

    inner class ChromecastStatusListener : RemoteMediaClient.Listener {
        override fun onStatusUpdated() {
            // Besides guarding, the type check lets player below resolve as a smart cast to the
            // Chromecast player type.
            if (castingManager !is ChromecastManager) {
                return
            }

            val player = castingManager.player
            if (player == null) {
                return
            }


            val status = player.mediaStatus ?: return

            DPLog.it(LogTags.CHROMECAST, "Media status updated. player state=[%s]", status.getPlayerState())
            when (status.getPlayerState()) {
                MediaStatus.PLAYER_STATE_PLAYING -> {
                    DPLog.it(LogTags.CHROMECAST, "Chromecast is PLAYING")

                    // A PLAYING update while still LOCAL is the handoff: the local player goes
                    // INACTIVE and the remote jumps to the local position; on later PLAYING
                    // updates, seekToInitPosition is called instead.
                    if (playbackDestination === PlaybackDestination.LOCAL) {
                        localPlayer.pause(PlaybackState.INACTIVE)
                        player.seekTo(localPlayer.getCurrentPosition())
                    } else {
                        player.seekToInitPosition()
                    }

                    setPlaybackDestination(PlaybackDestination.CAST)
                    startProgressUpdates()

                    // The remote duration is reported for the current video id, or skipped when
                    // there is no current video.
                    val videoId = if (currentVideo != null) currentVideo!!.uid else null
                    if (videoId != null) {
                        listener?.onFetchedVideoDuration(videoId, player.getDuration())
                    }
                    sendPlaybackStateChangedEvent(PlaybackState.PLAYING)
                }

                MediaStatus.PLAYER_STATE_PAUSED -> {
                    DPLog.it(LogTags.CHROMECAST, "Chromecast is PAUSED")
                    stopProgressUpdates()
                    // Ticks stop on every remote pause, but PAUSED is published only while the
                    // cast session is the active destination.
                    if (playbackDestination == PlaybackDestination.CAST) {
                        sendPlaybackStateChangedEvent(PlaybackState.PAUSED)
                    }
                }

                MediaStatus.PLAYER_STATE_IDLE -> {
                    val reason = status.getIdleReason()
                    DPLog.it(LogTags.CHROMECAST, "Chromecast is IDLE (reason %d)", reason)

                    // Only IDLE_REASON_FINISHED counts as completion; other idle reasons only log.
                    if (reason == MediaStatus.IDLE_REASON_FINISHED) {
                        AnalyticsHelper.videoPlayingCompleted(player.getCurrentPosition(), player.getDuration())
                        listener?.onVideoComplete()
                        sendVideoFullyWatched()
                    }
                }
                else -> DPLog.it(LogTags.CHROMECAST, "Chromecast changed state: [%s]", status.getPlayerState())
            }
        }

        /**
         * The remaining callbacks only log a checkpoint.
         */
        override fun onMetadataUpdated() {
            DPLog.checkpoint(TAG)
        }

        override fun onQueueStatusUpdated() {
            DPLog.checkpoint(TAG)
        }

        override fun onPreloadStatusUpdated() {
            DPLog.checkpoint(TAG)
        }

        override fun onSendingRemoteMediaRequest() {
            DPLog.checkpoint(TAG)
        }

        override fun onAdBreakStatusUpdated() {
            DPLog.checkpoint(TAG)
        }
    }
    ///============Chromecast section ends=========================================================

    private inner class UpdateProgressRunnable : Runnable {
        /**
         * Needs a current player (the !! throws otherwise); a dead player gets no tick or repost,
         * and the loop reposts only while playing, so it ends by itself when playback stops.
         */
        override fun run() {
            val player = getCurrentPlayer()!!
            if (player.isAlive()) {
                val position = player.getCurrentPosition()

                if (progressListener != null) {
                    progressListener!!.onProgress(position)
                }

                AnalyticsHelper.videoPlayingInProgress(position, player.getDuration())
                if (player.isPlaying()) {
                    handler.postDelayed(this, PROGRESS_UPDATE_INTERVAL.toLong())
                }
            }
        }
    }

    private fun startProgressUpdates() {
        // Removing first guarantees at most one pending tick, so repeated starts never run the
        // loop twice.
        stopProgressUpdates()
        handler.postDelayed(updateProgressRunnable, PROGRESS_UPDATE_INTERVAL.toLong())
    }

    private fun stopProgressUpdates() {
        handler.removeCallbacks(updateProgressRunnable)
    }

    /**
     * Property initialisers run in declaration order after the init block, so this is null until
     * construction finishes; the progress methods must not run during construction.
     */
    private val updateProgressRunnable = UpdateProgressRunnable()

    private fun sendPlaybackStateChangedEvent(playbackState: PlaybackState) {
        // Playback state reaches the rest of the app only through the repository.
        mPlaybackRepository.setPlaybackState(playbackState)
    }

    fun onSubtitlesChanged(): Observable<List<HlsMasterPlaylist.HlsUrl>> {
        // Subtitle track changes are exposed only for the local player.
        return localPlayer.onSubtitlesChanged()
    }
}
