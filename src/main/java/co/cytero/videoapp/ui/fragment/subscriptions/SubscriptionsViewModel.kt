/*
 * Exposes the channel details stored in the app database as LiveData, using an Activity supplied
 * through its own factory.
 */
package co.cytero.videoapp.ui.fragment.subscriptions

import android.app.Activity
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import co.cytero.core.BaseCyteroApplication
import co.cytero.core.db.model.DbChannelDetails

class SubscriptionsViewModel(activity: Activity) : ViewModel() {
    val channels: LiveData<List<DbChannelDetails>> = BaseCyteroApplication.get(activity).db.channelDetailsDao().getAll()


    /**
     * Needed because the default factory only builds view models that take no constructor
     * arguments.
     */
    class NewInstanceFactory(val activity: Activity) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>) = SubscriptionsViewModel(activity) as T
    }
}
