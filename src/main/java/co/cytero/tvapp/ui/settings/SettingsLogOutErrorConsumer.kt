/*
 * Logs any Throwable it receives through DPLog.e and does nothing else; the constructor is
 * private, so callers use the shared INSTANCE.
 */
package co.cytero.tvapp.ui.settings

import co.cytero.core.util.DPLog

import io.reactivex.functions.Consumer

internal class SettingsLogOutErrorConsumer private constructor() : Consumer<Throwable> {

    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        DPLog.e(throwable)
    }

    companion object {

        @JvmField
        val INSTANCE = SettingsLogOutErrorConsumer()
    }
}
