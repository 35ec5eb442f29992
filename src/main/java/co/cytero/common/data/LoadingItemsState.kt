/*
 * Tracks the loading state of each item by id and publishes an id whenever its load completes.
 * Callers move an id to LOADING, then to IDLE or ALL_DATA_LOADED depending on whether the response
 * has more; an error returns it to IDLE without publishing.
 */
package co.cytero.common.data

import co.cytero.core.api.model.response.IVideosResponse
import co.cytero.videoapp.repositories.DPLogInterface

import io.reactivex.ObservableSource
import io.reactivex.subjects.PublishSubject

open class LoadingItemsState(private val dpLog: DPLogInterface) {
    private val loadingState = HashMap<String, State>()
    private val itemChangedSubject = PublishSubject.create<String>()

    fun onLoadingStart(itemId: String) {
        dpLog.d("Loading start for: $itemId")
        loadingState[itemId] = State.LOADING
    }

    fun onLoadingDone(itemId: String, response: IVideosResponse<*>) {
        dpLog.d("Loading done for: $itemId")
        loadingState[itemId] = if (response.hasMore()) State.IDLE else State.ALL_DATA_LOADED
        itemChangedSubject.onNext(itemId)
    }

    fun onLoadingError(itemId: String, throwable: Throwable) {
        dpLog.e("Loading error for: $itemId", throwable)
        loadingState[itemId] = State.IDLE
    }

    /**
     * Ids never loaded report DEF rather than null.
     */
    fun getState(itemId: String) = loadingState[itemId] ?: State.DEF

    fun onItemChanged(baseItemId: String?): ObservableSource<String> {
        // Each subscriber sees only completions for its own id; a null id matches nothing.
        return itemChangedSubject.filter { it == baseItemId }
    }

    enum class State {
        DEF, IDLE, LOADING, ALL_DATA_LOADED
    }
}
