/*
 * Caches app start-up: the first successful init fetches remote config, then runs AppStartHelper
 * with the session's stored email and password, and later calls return the stored consumer without
 * repeating any work.
 */
package co.cytero.core.api.initializer

import android.content.Context
import co.cytero.core.BaseCyteroApplication
import co.cytero.core.api.model.Consumer
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.remote.config.IRemoteConfig
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ApplicationInitializer(private val context: Context, private val remoteConfig: IRemoteConfig) : IApplicationInitializer {

    private var consumer: Consumer? = null
    private var isSuccessAuth: Boolean = false

    override fun init(): Single<Consumer> {
        // A local copy lets the mutable field be null-checked and smart-cast.
        val consumer = consumer
        if (isSuccessAuth && consumer != null) {
            return Single.just(consumer)
        }
        val session = Session.getInstance()
        val application: BaseCyteroApplication = CyteroApplication.get(context)
        val dao = application.db.channelDetailsDao()
        // Nothing is cached on failure, so the next init retries the whole sequence; calls made
        // before one succeeds each run it separately.
        return remoteConfig.fetchAndActivateSettings()
                .flatMap {
                    AppStartHelper(
                            session.email,
                            session.password,
                            dao)
                            .start()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                }
                .doOnSuccess { consumer ->
                    isSuccessAuth = true
                    this.consumer = consumer
                }
    }
}
