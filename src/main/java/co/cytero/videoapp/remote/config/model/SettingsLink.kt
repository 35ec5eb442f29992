/*
 * Gson model of one settings link, read from the "title" and "url" keys.
 */
package co.cytero.videoapp.remote.config.model

import com.google.gson.annotations.SerializedName

data class SettingsLink(@SerializedName("title") val title: String, @SerializedName("url") val url: String) {}
