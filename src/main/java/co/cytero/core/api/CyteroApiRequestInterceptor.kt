/*
 * An OkHttp interceptor that tags every outgoing request with the device type.
 */
package co.cytero.core.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the device type (AppUtil.getSource) to every request as the "device-type" header.
 */
class CyteroApiRequestInterceptor(private val source: String) : Interceptor {
    /**
     * header() replaces any device-type value already on the request instead of adding a second
     * one.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("device-type", source).build())
}
