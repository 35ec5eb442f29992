/*
 * Relays picks through a PublishSubject held in a ViewModel. Only subscribers present at the
 * moment of selectItem see a pick; nothing is replayed to later ones.
 */
package co.cytero.videoapp.ui.viewmodel.movieinfo

import android.arch.lifecycle.ViewModel

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Shares the item picked on the movie info screens with the activity that plays it.
 */
class SelectionViewModel : ViewModel() {
    private val selectedItem = PublishSubject.create<SelectedItem>()

    fun selectItem(item: SelectedItem) {
        selectedItem.onNext(item)
    }

    fun onPublishItemSelected(): Observable<SelectedItem> = selectedItem
}
