/*
 * Gson wrapper that reads a value of any type T from the "android" key.
 */
package co.cytero.videoapp.remote.config.model

import com.google.gson.annotations.SerializedName

class RemoteValue<T>  constructor(
        @SerializedName("android")
        val value: T)
