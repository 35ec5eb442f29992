/*
 * Bridges the app's casting abstraction to the Google Cast framework. A SessionManagerListener,
 * attached by startDiscover and detached by stopDiscover, creates a fresh CyteroChromecastPlayer
 * whenever a session starts or resumes, and tells the ChromecastListener about connects and
 * disconnects. Playback calls go to that player. The position is saved as a session ends, so
 * playbackPosition still answers once the device is gone, and teardown ends the session and stops
 * casting.
 */
package co.cytero.videoapp.playback.chromecast

import android.content.Context
import android.support.v7.app.MediaRouteButton

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.ads.IAdsPlayerConnector
import co.cytero.videoapp.playback.CastingManager
import co.cytero.videoapp.util.LogTags

import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient

/**
 * Forwards playback controls to the current CyteroChromecastPlayer; each control does nothing
 * until a Cast session connects and creates one.
 */
class ChromecastManager(private val mContext: Context, private val listener: ChromecastListener?) : CastingManager() {

    companion object {
        private val TAG = LogTags.CHROMECAST
    }

    private var castContext: CastContext? = null
    /**
     * Captured in init if a session is already running, so deviceName can report it before any
     * callback; no player exists for that session until a start or resume callback arrives.
     */
    private var castSession: CastSession? = null

    /**
     * Captured as a session ends and cleared when the next one connects; while set it takes
     * precedence over the player's live position.
     */
    private var lastPlaybackPosition: Long? = null
    /**
     * Built once in init; the same instance must be passed to add and remove, so stopDiscover
     * detaches what startDiscover attached.
     */
    private var sessionManagerListener: SessionManagerListener<CastSession>? = null

    override var player: CyteroChromecastPlayer? = null

    override val deviceName: String?
        get() {
            castSession?.let { session ->
                session.castDevice?.let { device ->
                    return device.friendlyName
                }
            }

            return null
        }

    init {
        // If the shared CastContext cannot be obtained, castContext stays null and the
        // session-manager calls in startDiscover, stopDiscover and teardown are skipped.
        try {
            castContext = CastContext.getSharedInstance(mContext)
            castSession = castContext?.sessionManager?.currentCastSession
        } catch (e: Exception) {}

        // Only creates the listener; nothing reaches it until startDiscover registers it.
        setupCastListener()
    }

    override fun stop() {
        player?.stop()
    }

    override fun resume() {
        player?.resume()
    }

    override fun seekTo(position: Long) {
        player?.seekTo(position)
    }

    override fun start(video: VideoItem, channel: Channel, adsPlayerConnector: IAdsPlayerConnector) {
        DPLog.d(TAG, "startVideo $video")
        player?.start(video, channel, adsPlayerConnector)
    }

    override fun togglePlayback() {
        player?.togglePlayback()
    }

    override fun pause() {
        player?.pause()
    }

    /**
     * Example: a session ending at 42000 ms makes this 42000 until the next connect clears the
     * saved value; after that it follows the new player, and with no player it is 0.
     */
    override val playbackPosition: Long
        get() = lastPlaybackPosition ?: player?.getCurrentPosition() ?: 0

    override fun setPlaybackInitPosition(position: Long) {
        player?.setInitPosition(position)
    }

    override fun teardown() {
        player?.setOnStatusUpdatedListener(null)

        // Passing true also stops the receiver app rather than only disconnecting; if the listener
        // is still registered, the resulting end callbacks save the position and report the
        // disconnect.
        castContext?.let { context ->
            context.sessionManager?.endCurrentSession(true)
        }
    }

    fun initMediaRouteButton(button: MediaRouteButton) {
        CastButtonFactory.setUpMediaRouteButton(mContext, button)
    }

    override fun startDiscover() {
        if (sessionManagerListener == null)
            setupCastListener()

        castContext?.let { context ->
            context.sessionManager?.addSessionManagerListener(sessionManagerListener, CastSession::class.java)
        }
    }

    override fun stopDiscover() {
        castContext?.let { context ->
            context.sessionManager?.removeSessionManagerListener(sessionManagerListener, CastSession::class.java)
        }
    }

    private fun setupCastListener() {
        sessionManagerListener = object : SessionManagerListener<CastSession> {

            // Ended sessions and failed starts or resumes all report a disconnect; the starting,
            // resuming and suspended callbacks only log.
            override fun onSessionEnded(session: CastSession, error: Int) {
                DPLog.checkpoint(TAG)
                onApplicationDisconnected()
            }

            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
                DPLog.checkpoint(TAG)
                onApplicationConnected(session)
            }

            override fun onSessionResumeFailed(session: CastSession, error: Int) {
                DPLog.checkpoint(TAG)
                onApplicationDisconnected()
            }

            override fun onSessionStarted(session: CastSession, sessionId: String) {
                DPLog.checkpoint(TAG)
                onApplicationConnected(session)
            }

            override fun onSessionStartFailed(session: CastSession, error: Int) {
                DPLog.checkpoint(TAG)
                onApplicationDisconnected()
            }

            override fun onSessionStarting(session: CastSession) {
                DPLog.checkpoint(TAG)
            }

            override fun onSessionEnding(session: CastSession) {
                DPLog.checkpoint(TAG)
                // Read before the session ends, while the player can still report where the
                // receiver was.
                lastPlaybackPosition = player?.getCurrentPosition()
            }

            override fun onSessionResuming(session: CastSession, sessionId: String) {
                DPLog.checkpoint(TAG)
            }

            override fun onSessionSuspended(session: CastSession, reason: Int) {
                DPLog.checkpoint(TAG)
            }

            private fun onApplicationConnected(castSession: CastSession) {
                DPLog.checkpoint(TAG)

                this@ChromecastManager.castSession = castSession
                // Clearing the saved value lets playbackPosition follow the new player, which
                // replaces any player from an earlier session.
                lastPlaybackPosition = null
                player = CyteroChromecastPlayer(castSession)

                listener?.onChromecastConnected()
            }

            private fun onApplicationDisconnected() {
                DPLog.checkpoint(TAG)

                listener?.onChromecastDisconnected()
            }
        }
    }

    /**
     * Has no effect before a session connects, since there is no player yet; a player made by a
     * later connect does not get the listener set here.
     */
    fun setOnStatusUpdatedListener(listener: RemoteMediaClient.Listener?) {
        player?.setOnStatusUpdatedListener(listener)
    }
}
