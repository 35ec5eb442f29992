/*
 * Keeps values of the running session in memory only, so nothing survives a restart. The current
 * video id goes through a subject, so observers learn of each change without polling.
 */
package co.cytero.common.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * In-memory values of the running session.
 */
object SessionPrefs {
    /**
     * Ids are wrapped in Optional because an RxJava subject can't emit null.
     */
    private val videoIdSubject = PublishSubject.create<Optional<String>>()

    fun setVideoId(videoId: String?) {
        videoIdSubject.onNext(Optional(videoId))
    }

    /**
     * Emits each id set after subscribing that differs from the one before (LandscapeBehavior
     * subscribes before its wheel exists, so nothing may come on subscribe).
     */
    fun onVideoIdChanged(): Observable<Optional<String>> =
        videoIdSubject.distinctUntilChanged { a, b -> a.getNullable() == b.getNullable() }
}
