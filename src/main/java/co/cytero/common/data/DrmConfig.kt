/*
 * DRM type, license URL and auth token, made Java Serializable.
 */
package co.cytero.common.data

import java.io.Serializable

data class DrmConfig(
        val drmType: String,
        val licenseUrl: String,
        val authToken: String
) : Serializable
