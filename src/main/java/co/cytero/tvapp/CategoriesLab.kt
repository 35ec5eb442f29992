/*
 * Loads the channels for the TV browse rows after the app's start-up and keeps them in order, so a
 * row's position maps back to its channel.
 */
package co.cytero.tvapp

import co.cytero.common.cache.ICacheRepository
import co.cytero.core.api.initializer.IApplicationInitializer
import co.cytero.core.api.model.Channel
import co.cytero.videoapp.CyteroApplication

import io.reactivex.Single

import javax.inject.Inject

/**
 * The channels of the TV's browse rows: those of the consumer's directory.
 */
class CategoriesLab {
    @Inject
    lateinit var mApplicationInitializer: IApplicationInitializer

    @Inject
    lateinit var mCacheRepository: ICacheRepository

    /**
     * Empty until loadChannels succeeds; a consumer with no directory item leaves it empty too.
     */
    var channels: List<Channel> = emptyList()
        private set

    init {
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    /**
     * Runs the start-up (done at once after it succeeded) and takes the directory channels it
     * stored. Each is also cached by uid, where the player and the live event screen look it up.
     */
    fun loadChannels(): Single<List<Channel>> = mApplicationInitializer.init().map { consumer ->
        channels = consumer.findDirectoryItem()?.id?.let { mCacheRepository.getChannelsByDirectoryId(it) } ?: emptyList()
        channels.forEach { mCacheRepository.putItem(it) }
        channels
    }

    /**
     * The index must be below channels.size(); the browse rows pass a row's position here.
     */
    fun getChannel(index: Int) = channels[index]
}
