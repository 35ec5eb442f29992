/*
 * Three calls: d takes a message, and e takes a throwable with or without a message.
 */
package co.cytero.videoapp.repositories

/**
 * The logging the repositories use, so tests can pass their own.
 */
interface DPLogInterface {
    fun d(message: String)

    fun e(message: String, throwable: Throwable)

    fun e(throwable: Throwable)
}
