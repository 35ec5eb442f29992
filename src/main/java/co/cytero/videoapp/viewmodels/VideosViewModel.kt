/*
 * Keeps the info-active flag as a stream that hands its latest value to each new subscriber.
 */
package co.cytero.videoapp.viewmodels

import android.arch.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class VideosViewModel : ViewModel() {
    /**
     * The flag starts at false before any setInfoActiveState call.
     */
    private val infoActiveState: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    fun onInfoActiveState(): Observable<Boolean> {
        return infoActiveState
    }

    fun setInfoActiveState(active: Boolean) {
        infoActiveState.onNext(active)
    }
}
