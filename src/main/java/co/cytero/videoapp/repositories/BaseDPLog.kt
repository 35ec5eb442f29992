/*
 * Forwards each call to DPLog. The two-argument e passes the throwable first, which is the order
 * DPLog takes.
 */
package co.cytero.videoapp.repositories

import co.cytero.core.util.DPLog

open class BaseDPLog : DPLogInterface {
    override fun d(message: String) = DPLog.d(message)

    override fun e(message: String, throwable: Throwable) = DPLog.e(throwable, message)

    override fun e(throwable: Throwable) = DPLog.e(throwable)
}
