/*
 * Base for view models that field-injects both repositories at construction and clears collected
 * Rx subscriptions when the model is cleared.
 */
package co.cytero.common.data

import android.arch.lifecycle.ViewModel

import co.cytero.common.cache.ICacheRepository
import co.cytero.videoapp.CyteroApplication

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

abstract class BaseViewModel : ViewModel() {

    @Inject
    lateinit var dataRepository: IDataRepository

    @Inject
    lateinit var cacheRepository: ICacheRepository

    val compositeDisposable: CompositeDisposable = CompositeDisposable()

    init {
        // Runs before subclass initializers, so their init blocks can already use both
        // repositories.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }

}
