/*
 * Reads one JSON entry from Firebase Remote Config, keyed by the microsite, and turns it into a
 * Settings snapshot. init applies the minimum fetch interval and then parses the values that are
 * already active. fetchAndActivateSettings fetches fresh values and parses them again. The current
 * snapshot lives in one field, and both parseConfig and the data getter lock this object's monitor
 * around it.
 */
package co.cytero.videoapp.remote.config

import co.cytero.videoapp.repositories.DPLogInterface

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson

import io.reactivex.Single
import io.reactivex.SingleEmitter

class RemoteConfig(private val firebaseRemoteConfig: FirebaseRemoteConfig,
                   private val interval: Long,
                   private val microSite: String,
                   private val dpLog: DPLogInterface) : IRemoteConfig {

    private var settings: Settings = Settings(
            RemoteSettings())
    /**
     * Single.create runs its block once per subscriber, so each subscription starts a new fetch. A
     * failed task fires both listeners, but the emitter keeps only the first onSuccess, so a
     * failure still emits the last good or default settings.
     */
    private val fetchAndActivateObservable = Single.create<Settings> { emitter ->
        val task = firebaseRemoteConfig.fetchAndActivate()
        task.addOnCompleteListener { taskResult(emitter) }
        task.addOnFailureListener { taskResult(emitter) }
    }

    override fun init() {
        val settings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(interval)
                .build()
        firebaseRemoteConfig.setConfigSettings(settings)
        parseConfig()
    }

    override val data: Settings
        @Synchronized get() = settings

    override fun fetchAndActivateSettings(): Single<Settings> = fetchAndActivateObservable

    internal fun taskResult(emitter: SingleEmitter<Settings>) {
        emitter.onSuccess(parseConfig())
    }

    private fun parseConfig(): Settings {
        // Remote config keys use underscores where the microsite name has dashes
        val string = firebaseRemoteConfig.getString(microSite.replace("-", "_"))
        try {
            val settings = Gson().fromJson(string, RemoteSettings::class.java)
            synchronized(this) {
                this.settings = Settings(settings)
            }
        } catch (e: Exception) {
            dpLog.e("failed to deserialize json", e)
        }
        // This returns the field, not the local from the try block, so a failed parse hands back
        // the previous snapshot.
        return settings
    }
}
