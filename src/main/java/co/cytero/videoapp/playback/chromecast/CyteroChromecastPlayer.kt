/*
 * Adapts a Cast session's RemoteMediaClient to the app's CyteroPlayer interface. The client is
 * looked up from the session on each access, so a null session or a missing client makes queries
 * return defaults and makes the control calls do nothing. Control calls also swallow any
 * exception. start sends the video with its ad VMAP data as custom data and autoplays from 0; the
 * caller then applies the initial position with seekToInitPosition. One status listener is
 * tracked, so it can be removed later.
 */
package co.cytero.videoapp.playback.chromecast

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ads.IAdsManager
import co.cytero.videoapp.ads.IAdsPlayerConnector
import co.cytero.videoapp.playback.PlaybackManager
import co.cytero.videoapp.playback.CyteroPlayer
import co.cytero.videoapp.util.LogTags
import co.cytero.videoapp.util.PlaybackState

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback

import javax.inject.Inject

import org.json.JSONObject

class CyteroChromecastPlayer(private val castSession: CastSession?) : CyteroPlayer() {

    @Inject
    lateinit var mAdsManager: IAdsManager

    private var remoteMediaClientListener: RemoteMediaClient.Listener? = null
    /**
     * Returned as the position when no remote client exists.
     */
    private var savedPosition: Long = 0

    init {
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    /**
     * This is recomputed on every read, so two reads can see different clients.
     */
    private val player: RemoteMediaClient?
        get() = castSession?.remoteMediaClient

    val mediaStatus: MediaStatus?
        get() = player?.mediaStatus

    override fun isAlive(): Boolean {
        return player != null
    }

    override fun getCurrentPosition(): Long {
        val player = player
        var position: Long
        if (player != null) {
            position = player.approximateStreamPosition
            // The Cast estimate can be negative before playback starts; for example, -1 is
            // reported as 0.
            if (position < 0) {
                position = 0
            }
        } else {
            position = savedPosition
        }
        return position

    }

    override fun getDuration(): Long {
        // No client gives a duration of 0.
        return if (player != null) player!!.streamDuration else 0
    }

    override fun isPlaying(): Boolean {
        val status = player?.mediaStatus
        return status != null && status.playerState == MediaStatus.PLAYER_STATE_PLAYING
    }

    override fun getPlaybackState(): PlaybackState {
        player?.mediaStatus?.also { status ->
            when (status.playerState) {
                MediaStatus.PLAYER_STATE_PLAYING -> return PlaybackState.PLAYING
                MediaStatus.PLAYER_STATE_PAUSED -> return PlaybackState.PAUSED
            }
        }
        return PlaybackState.IDLE
    }

    fun start(video: VideoItem, channel: Channel, adsPlayerConnector: IAdsPlayerConnector) {

        val adInfo = mAdsManager.generateAdsInfo(video, channel, adsPlayerConnector)

        val title = video.title
        val url = video.url

        val videoType = PlaybackManager.getVideoContentType(video).code
        DPLog.it(TAG, "Starting video [%s] [%s]: [%s]", videoType, title, url)

        val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)

        movieMetadata.putString(MediaMetadata.KEY_TITLE, title)

        // ads
        val customData = JSONObject()

        if (adInfo != null && adInfo.adTagUrl != null) {
            customData.put("vmapURL", adInfo.adTagUrl)
        }

        if (adInfo != null && adInfo.adsResponse != null) {
            customData.put("vmapString", adInfo.adsResponse)
        }

        val mediaInfo = MediaInfo.Builder(url)
                .setCustomData(customData)
                .setContentType(videoType)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(movieMetadata)
                .build()

        // The load always starts at 0. A resume position is applied afterwards through
        // seekToInitPosition.
        val options = MediaLoadOptions.Builder()
                .setAutoplay(true)
                .setPlayPosition(0)
                .build()

        try {
            // A null client makes the result null, so the load silently does nothing. Failures are
            // only logged.
            val result = player?.load(mediaInfo, options)
            result?.setResultCallback(object : ResultCallback<RemoteMediaClient.MediaChannelResult> {
                override fun onResult(result: RemoteMediaClient.MediaChannelResult?) {
                    val status = result?.status
                    if (status != null && status.isSuccess) {
                        DPLog.it(TAG, "RemoteMediaClient load result: [%s]", status)
                    } else {
                        DPLog.et(TAG, "RemoteMediaClient wasn't able to start: [%s]", result?.status)
                    }
                }
            })
        } catch (e: Exception) {
            DPLog.e(e)
        }

    }

    fun togglePlayback() {
        // Anything other than PLAYING, including buffering, leads to resume.
        if (isPlaying()) {
            pause()
        } else {
            resume()
        }
    }

    fun resume() {
        try {
            player?.play()
        } catch (ignored: Exception) {
        }

    }

    fun stop() {
        try {
            player?.stop()
        } catch (ignored: Exception) {
        }

    }

    fun pause() {
        try {
            player?.pause()
        } catch (ignored: Exception) {
        }

    }

    fun seekTo(position: Long) {
        try {
            player?.seek(position)
        } catch (ignored: Exception) {
        }

    }

    fun seekToInitPosition() {
        try {
            // The seek happens once, and the position is then reset to 0 so later calls do not
            // seek again. If seek throws, the position is kept.
            if (mInitPosition > 0) {
                player?.seek(mInitPosition)
                mInitPosition = 0
            }
        } catch (ignored: Exception) {
        }

    }

    fun setOnStatusUpdatedListener(listener: RemoteMediaClient.Listener?) {
        // Null removes the stored listener from the current client. A non-null listener is stored
        // and added to the current client.
        if (listener == null) {
            if (remoteMediaClientListener != null) {
                player?.removeListener(remoteMediaClientListener)
                remoteMediaClientListener = null
            }
        } else {
            remoteMediaClientListener = listener
            player?.addListener(remoteMediaClientListener)
        }
    }

    companion object {
        internal val TAG = LogTags.CHROMECAST
    }
}
