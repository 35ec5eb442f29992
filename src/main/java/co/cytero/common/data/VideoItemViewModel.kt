/*
 * On each selection, cancels any earlier preparation and runs PrepareManager.prepare. The prepared
 * item goes to onItemPrepared, and errors are only logged.
 */
package co.cytero.common.data

import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class VideoItemViewModel : BaseViewModel() {

    @Inject
    lateinit var prepareManager: PrepareManager

    var itemCompositeDisposable = CompositeDisposable()


    /**
     * Injection must happen here so that prepareManager is set before onItemSelected reads the
     * lateinit field.
     */
    init {
        CyteroApplication.getInstance().appComponent.inject(
            this)
    }

    fun onItemSelected(videoItem: VideoItem) {
        // Clearing disposes the previous subscription, so a slower earlier prepare cannot deliver
        // after a newer selection.
        itemCompositeDisposable.clear()
        itemCompositeDisposable.add(prepareManager.prepare(videoItem)
                                        .subscribe({ item -> onItemPrepared(item) },
                                                   { throwable -> DPLog.e(throwable) }))
    }

    private fun onItemPrepared(item: VideoItem) {

    }
}
