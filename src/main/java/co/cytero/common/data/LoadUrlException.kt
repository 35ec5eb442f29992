/*
 * Exception pairing a message with an ExceptionType and optional UrlData.
 */
package co.cytero.common.data

class LoadUrlException(message: String, val exceptionType: ExceptionType, val data: UrlData?) : Exception(message)
