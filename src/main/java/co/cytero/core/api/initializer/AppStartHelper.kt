/*
 * Runs the app-start sequence as one Single: authenticate, load the consumer from the repository,
 * then refresh the local channel table from the consumer's directory item. The repository is
 * field-injected during construction, so start can be called right after creating the helper.
 */
package co.cytero.core.api.initializer

import co.cytero.common.data.IDataRepository
import co.cytero.core.BaseSession
import co.cytero.core.api.model.Consumer
import co.cytero.core.db.dao.ChannelDetailsDao
import co.cytero.core.db.model.DbChannelDetails
import co.cytero.videoapp.CyteroApplication
import io.reactivex.Single
import javax.inject.Inject

class AppStartHelper(private val username: String?,
                     private val password: String?,
                     private val dao: ChannelDetailsDao) {

    @Inject lateinit var mDataRepository: IDataRepository

    init {
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    fun start(): Single<Consumer> {
        // The auth result itself is discarded; only its success or error gates the consumer fetch.
        return authObservable(username, password)
                .flatMap { mDataRepository.getConsumer() }
                .flatMap { loadDirectoryChannels(it) }
    }

    private fun loadDirectoryChannels(consumer: Consumer): Single<Consumer>{
        val directoryId = consumer.findDirectoryItem()?.id
        if (directoryId != null) {
            return mDataRepository
                    .getDirectoryChannels(directoryId)
                    .doOnSuccess { channels ->
                        dao.deleteAll()
                        channels.forEach {
                            dao.insert(DbChannelDetails(it))
                        }
                    }
                    .map { consumer }
        }
        // Without a directory item the channel table is left untouched.
        return Single.just(consumer)
    }

    private fun authObservable(username: String?, password: String?): Single<*> {
        // A failed login falls back to checkUser instead of erroring; if either credential is
        // missing the session is cleared first.
        return if (username != null && password != null) {
            mDataRepository.login(username, password)
                    .flatMap { if (it.isSuccess) Single.just(it) else mDataRepository.checkUser() }
        } else {
            BaseSession.getBaseInstance().clearSession()
            mDataRepository.checkUser()
        }
    }
}
