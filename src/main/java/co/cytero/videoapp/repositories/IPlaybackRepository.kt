/*
 * Shared holder of playback state and destination as BehaviorSubjects, plus a seek stream and
 * setters for all three.
 */
package co.cytero.videoapp.repositories

import co.cytero.videoapp.playback.PlaybackDestination
import co.cytero.videoapp.util.PlaybackState

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Where and in which state the current video plays, shared by the player and the screens.
 */
interface IPlaybackRepository {
    /**
     * A BehaviorSubject replays its latest value to each new subscriber, so a screen that
     * subscribes late still sees the current state.
     */
    fun getPlaybackState(): BehaviorSubject<PlaybackState>

    fun getPlaybackDestination(): BehaviorSubject<PlaybackDestination>

    fun isPlayingLocally(): Boolean

    fun onSeek(): Observable<Long>

    fun setPlaybackState(playbackState: PlaybackState)

    fun setPlaybackDestinationState(playbackDestination: PlaybackDestination)

    fun setLastSeek(toPositionInMs: Long)
}
