/*
 * Holds the current screen orientation in a BehaviorSubject, so each subscriber first gets the
 * latest value and then every change passed to setOrientation.
 */
package co.cytero.videoapp.repositories

import co.cytero.videoapp.CyteroApplication

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import javax.inject.Inject

class OrientationRepository @Inject constructor() : IOrientationRepository {
    /**
     * Seeded from the application's configuration when constructed, so the application instance
     * must already exist.
     */
    private val orientation = BehaviorSubject.createDefault(CyteroApplication.getInstance().resources.configuration.orientation)

    /**
     * Equal values set back to back reach subscribers only once.
     */
    override fun onOrientationChanged(): Observable<Int> = orientation.distinctUntilChanged()

    override fun setOrientation(newOrientation: Int) {
        orientation.onNext(newOrientation)
    }
}
