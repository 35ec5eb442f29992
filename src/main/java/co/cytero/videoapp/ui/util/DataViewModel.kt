/*
 * Base ViewModel that gets the data repository and prepare manager injected from the application
 * component as it is constructed. Subclasses add their Rx subscriptions to compositeDisposable,
 * and onCleared disposes them.
 */
package co.cytero.videoapp.ui.util

import android.arch.lifecycle.ViewModel

import co.cytero.common.data.IDataRepository
import co.cytero.common.data.PrepareManager
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.util.LogTags

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

abstract class DataViewModel : ViewModel() {
    @Inject
    lateinit var dataRepository: IDataRepository
    @Inject
    lateinit var prepareManager: PrepareManager
    val compositeDisposable = CompositeDisposable()

    init {
        // This runs before any subclass property initializer, so subclasses can already use the
        // injected fields there.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onCleared() {
        DPLog.it(LogTags.VIEW_MODEL, "DataViewModel cleared")
        super.onCleared()
        compositeDisposable.clear()
    }
}
