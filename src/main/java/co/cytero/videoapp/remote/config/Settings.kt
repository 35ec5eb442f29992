/*
 * Copies a parsed RemoteSettings into plain properties, unwrapping each RemoteValue once at
 * construction, so readers of IRemoteConfig.data get a snapshot instead of the Gson model.
 */
package co.cytero.videoapp.remote.config

import co.cytero.videoapp.remote.config.model.RemotePubNubConfiguration
import co.cytero.videoapp.remote.config.model.RemoteSettingsLinks

class Settings(remoteSettings: RemoteSettings) {
    /**
     * The flags are non-null Kotlin Booleans, while microsite, pubnub and the custom links stay
     * nullable and are null unless the JSON supplies them.
     */
    var isIapEnabled: Boolean
    var isMomentsEnabled: Boolean

    var isGifEnabled: Boolean

    var showPublishDate: Boolean
    var microsite: String?
    var showBundleContent: Boolean
    var pubnub: RemotePubNubConfiguration?
    val settingsCustomLinks: RemoteSettingsLinks?

    init {
        // A null in a Boolean field throws here; parseConfig catches it and keeps the previous
        // settings.
        isIapEnabled = remoteSettings.iapEnabled.value
        isMomentsEnabled = remoteSettings.momentsEnabled.value
        isGifEnabled = remoteSettings.gifEnabled.value
        showPublishDate = remoteSettings.showPublishDate.value
        microsite = remoteSettings.microsite.value
        showBundleContent = remoteSettings.showBundleContent.value
        pubnub = remoteSettings.pubnub.value

        settingsCustomLinks = remoteSettings.settingsCustomLinks.value
    }
}
