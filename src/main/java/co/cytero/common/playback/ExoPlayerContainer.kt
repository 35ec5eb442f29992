package co.cytero.common.playback

import co.cytero.core.analytics.AnalyticsHelper
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * Wraps one SimpleExoPlayer and republishes its state changes and errors as Rx streams for
 * subscribers.
 */
class ExoPlayerContainer {

    val TAG = "ExoPlayerContainer"

    /**
     * Set by prepare() and cleared on the first STATE_READY, so only one READY per prepare is
     * reported as PREPARED.
     */
    private var mIsPreparing = false

    private val mPlayer: SimpleExoPlayer =
        ExoPlayerFactory.newSimpleInstance(CyteroApplication.getInstance(), DefaultTrackSelector())

    private val playerEventSubject: PublishSubject<PlayerEvent> = PublishSubject.create()
    /**
     * Starts at IDLE, so a new subscriber gets the latest state at once. Events use a
     * PublishSubject, so errors emitted before anyone subscribes are not replayed.
     */
    private val playerStateSubject: BehaviorSubject<PlayerState> = BehaviorSubject.createDefault(PlayerState.IDLE)


    /**
     * The action runs before the listener is attached. Each call attaches one more listener.
     */
    fun initWithPlayer(action: (SimpleExoPlayer) -> Unit) {

        val player: SimpleExoPlayer = mPlayer
        action.invoke(player)

        player.addListener(object : Player.EventListener {
            override fun onLoadingChanged(isLoading: Boolean) {}

            override fun onPositionDiscontinuity(reason: Int) {}

            override fun onTimelineChanged(
                timeline: Timeline?,
                manifest: Any?,
                reason: Int
            ) {
            }

            override fun onTracksChanged(
                trackGroups: TrackGroupArray?,
                trackSelections: TrackSelectionArray?
            ) {
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {}

            override fun onSeekProcessed() {}

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

                // Read before any onNext, so the resume check below compares against the previous
                // state.
                val oldState = playerStateSubject.value
                DPLog.it(TAG, "onPlayerStateChanged: from  [%s] to [%s]", oldState, playbackStateToString(playbackState))

                when(playbackState) {
                    Player.STATE_IDLE -> {
                        // The player does not have any media to play.
                        playerStateSubject.onNext(PlayerState.IDLE)
                    }
                    Player.STATE_BUFFERING -> {
                        // The player cannot immediately play the media starting at the current position.
                        // The player may be unable to play for a number of reasons, such as needing to
                        // buffer additional data, a seek being in progress, or the current position being
                        // outside of the current Timeline window.

                        AnalyticsHelper.videoPlayingPaused()

                        playerStateSubject.onNext(PlayerState.BUFFERING)

                    }
                    Player.STATE_READY -> {
                        // The player is able to immediately play from its current position.

                        if ((oldState == PlayerState.IDLE || oldState == PlayerState.BUFFERING) && mPlayer.playWhenReady) {
                            AnalyticsHelper.videoPlayingResumed()
                        }

                        // The first READY after prepare() becomes PREPARED. Every later READY is
                        // passed on as READY.
                        if(mIsPreparing){
                            playerStateSubject.onNext(PlayerState.PREPARED)
                            mIsPreparing = false
                        }
                        else {
                            playerStateSubject.onNext(PlayerState.READY)
                        }


                    }
                    Player.STATE_ENDED -> {
                        // The player has finished playing the media.
                        AnalyticsHelper.videoPlayingCompleted(mPlayer.currentPosition, mPlayer.duration)
                        playerStateSubject.onNext(PlayerState.COMPLETED)
                    }
                }
            }

            override fun onPlayerError(error: ExoPlaybackException?) {
                // Errors go only to the event stream. The state stream keeps its last value.
                playerEventSubject.onNext(PlayerErrorEvent(error))
            }

            override fun onRepeatModeChanged(repeatMode: Int) {

            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

            }

        })

    }

    /**
     * Used only for logging. Unknown codes are printed with their number.
     */
    private fun playbackStateToString(playbackState: Int): String {

        return when(playbackState) {
            Player.STATE_IDLE -> "IDLE" // The player does not have any media to play.
            Player.STATE_BUFFERING -> "BUFFERING" // The player cannot immediately play the media starting at the current position.
                // The player may be unable to play for a number of reasons, such as needing to
                // buffer additional data, a seek being in progress, or the current position being
                // outside of the current Timeline window.
            Player.STATE_READY -> "READY" // The player is able to immediately play from its current position.
            Player.STATE_ENDED -> "ENDED" // The player has finished playing the media.
            else -> "Unknown state: $playbackState"
        }
    }

    fun prepare(mediaSource: MediaSource) {
        // Set before prepare, so the first READY is reported as PREPARED. playWhenReady false
        // keeps playback from starting on its own.
        mIsPreparing = true
        mPlayer.prepare(mediaSource)
        mPlayer.playWhenReady = false
        AnalyticsHelper.onInitPlayback()
    }

    /**
     * A null type passes every event. Otherwise only events with an equal eventType pass.
     */
    fun onPlayerEvent(eventType: EventType?): Observable<PlayerEvent> {

        return playerEventSubject
            .filter { eventType == null || it.eventType == eventType }
    }

    /**
     * A null state passes every state. A matching current state is delivered immediately on
     * subscribe.
     */
    fun onPlayerState(playerState: PlayerState?): Observable<PlayerState> {

        return playerStateSubject
            .filter { playerState == null || playerState == it }
    }
}
