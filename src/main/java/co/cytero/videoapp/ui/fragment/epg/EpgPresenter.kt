/*
 * Fetches one asset's EPG from the injected repository and returns just its channels.
 */
package co.cytero.videoapp.ui.fragment.epg

import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.LiveChannel
import co.cytero.videoapp.CyteroApplication

import io.reactivex.Single

import javax.inject.Inject

/**
 * Loads the guide of an EPG asset.
 */
class EpgPresenter {

    @Inject
    lateinit var dataRepository: IDataRepository

    /**
     * Injection runs in the constructor, so dataRepository is set before any loadChannels call.
     */
    init {
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    fun loadChannels(assetId: String): Single<List<LiveChannel>> = dataRepository.loadEpg(assetId).map { it.channels }
}
