/*
 * Shared holder of playback state, playback destination and seek positions, exposed as Rx
 * subjects. State and destination are BehaviorSubjects that start at IDLE and LOCAL and replay
 * their latest value to new subscribers. Each setter pushes onto its matching subject.
 */
package co.cytero.videoapp.repositories

import co.cytero.videoapp.playback.PlaybackDestination
import co.cytero.videoapp.util.PlaybackState

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import javax.inject.Inject

class PlaybackRepository @Inject constructor() : IPlaybackRepository {
    /**
     * A PublishSubject, so seek positions reach only current subscribers and nothing is replayed
     * to later ones.
     */
    private val lastSeekToMs: PublishSubject<Long> = PublishSubject.create<Long>()
    private val playbackState = BehaviorSubject.createDefault(PlaybackState.IDLE)
    private val playbackDestination = BehaviorSubject.createDefault(PlaybackDestination.LOCAL)

    /**
     * Returns the subject itself, so callers can also push into it or read its value directly.
     */
    override fun getPlaybackState(): BehaviorSubject<PlaybackState> {
        return playbackState
    }

    override fun getPlaybackDestination(): BehaviorSubject<PlaybackDestination> {
        return playbackDestination
    }

    override fun isPlayingLocally(): Boolean {
        // True at start, since the destination defaults to LOCAL.
        return playbackDestination.value == PlaybackDestination.LOCAL
    }

    override fun onSeek(): Observable<Long> {
        return lastSeekToMs
    }

    override fun setPlaybackState(playbackState: PlaybackState) {
        this.playbackState.onNext(playbackState)
    }

    override fun setPlaybackDestinationState(playbackDestination: PlaybackDestination) {
        this.playbackDestination.onNext(playbackDestination)
    }

    override fun setLastSeek(toPositionInMs: Long) {
        lastSeekToMs.onNext(toPositionInMs)
    }
}
