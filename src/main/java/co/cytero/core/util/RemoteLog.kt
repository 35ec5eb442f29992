/*
 * Static wrappers that pass log lines and caught throwables to Crashlytics, callable from Java
 * without a companion.
 */
package co.cytero.core.util

import com.crashlytics.android.Crashlytics

/**
 * Breadcrumbs and non-fatal errors for the crash reporter.
 */
object RemoteLog {
    @JvmStatic
    fun logMessage(message: String) {
        Crashlytics.log(message)
    }

    @JvmStatic
    fun sendNonFatal(throwable: Throwable) {
        Crashlytics.logException(throwable)
    }
}
