/*
 * A setup call plus a fetch whose Single yields one Settings value or an error.
 */
package co.cytero.videoapp.remote.config

import io.reactivex.Single

interface IRemoteConfig {
    /**
     * The last parsed settings, or the defaults before any.
     */
    val data: Settings

    fun init()

    fun fetchAndActivateSettings(): Single<Settings>
}
