/*
 * Gson model holding the settings screen's custom links, read from the "customLinks" key.
 */
package co.cytero.videoapp.remote.config.model

import com.google.gson.annotations.SerializedName

data class RemoteSettingsLinks(@SerializedName("customLinks") val customLinks: List<SettingsLink>) {}
