package co.cytero.common.utils

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * In-memory values of the running session.
 */
object SessionPrefs {
    private val videoIdSubject = BehaviorSubject.createDefault(Optional<String>(null))

    fun setVideoId(videoId: String?) {
        videoIdSubject.onNext(Optional(videoId))
    }

    /**
     * Emits the current id on subscribe, then each different one.
     */
    fun onVideoIdChanged(): Observable<Optional<String>> =
        videoIdSubject.distinctUntilChanged { a, b -> a.getNullable() == b.getNullable() }
}
