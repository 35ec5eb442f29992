package co.cytero.videoapp.util

/**
 * An error worth reporting to the crash reporter that the app recovers from.
 */
class NonFatalException(message: String, cause: Throwable?) : Exception(message, cause)
