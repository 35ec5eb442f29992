/*
 * Turns toolbar view clicks into a stream of view ids that subscribers receive through
 * onToolbarViewClicked.
 */
package co.cytero.videoapp.viewmodels

import android.arch.lifecycle.ViewModel
import android.view.View
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ToolbarViewModel : ViewModel() {
    /**
     * A PublishSubject replays nothing, so clicks made before anyone subscribes are lost.
     */
    private val toolbarViewClickedSubject: PublishSubject<Int> = PublishSubject.create()

    fun onViewClicked(view: View) {
        toolbarViewClickedSubject.onNext(view.id)
    }

    fun onToolbarViewClicked(): Observable<Int> {
        return toolbarViewClickedSubject
    }
}
