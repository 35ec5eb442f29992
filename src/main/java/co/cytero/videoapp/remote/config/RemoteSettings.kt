/*
 * Gson reads the microsite's remote JSON into this class, and each SerializedName gives the key
 * for its field. The no-argument constructor runs first, so the field initializers remain as
 * defaults for any key the JSON lacks.
 */
package co.cytero.videoapp.remote.config

import co.cytero.videoapp.remote.config.model.RemotePubNubConfiguration
import co.cytero.videoapp.remote.config.model.RemoteSettingsLinks
import co.cytero.videoapp.remote.config.model.RemoteValue

import com.google.gson.annotations.SerializedName

class RemoteSettings {

    @SerializedName("iap_enabled")
    var iapEnabled = RemoteValue(false)

    @SerializedName("moments_enabled")
    var momentsEnabled = RemoteValue(true)

    @SerializedName("gif_enabled")
    var gifEnabled = RemoteValue(true)

    @SerializedName("show_publish_date")
    var showPublishDate = RemoteValue(true)

    @SerializedName("microsite_override")
    var microsite = RemoteValue<String?>(null)

    @SerializedName("show_bundle_content")
    var showBundleContent = RemoteValue(true)

    /**
     * A key that is present replaces the whole RemoteValue, so its JSON shape must match that
     * wrapper.
     */
    @SerializedName("chat_configuration")
    var pubnub = RemoteValue<RemotePubNubConfiguration?>(null)

    @SerializedName("settings_custom_links")
    var settingsCustomLinks = RemoteValue<RemoteSettingsLinks?>(null)

}
