/*
 * New orientations go in through setOrientation, and onOrientationChanged gives the stream of
 * those values.
 */
package co.cytero.videoapp.repositories

import io.reactivex.Observable

interface IOrientationRepository {
    /**
     * Configuration.ORIENTATION_* values.
     */
    fun onOrientationChanged(): Observable<Int>

    fun setOrientation(newOrientation: Int)
}
