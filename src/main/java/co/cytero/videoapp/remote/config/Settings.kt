package co.cytero.videoapp.remote.config

import co.cytero.videoapp.remote.config.model.RemotePubNubConfiguration
import co.cytero.videoapp.remote.config.model.RemoteSettingsLinks

class Settings(remoteSettings: RemoteSettings) {
    var isIapEnabled: Boolean
    var isMomentsEnabled: Boolean

    var isGifEnabled: Boolean

    var showPublishDate: Boolean
    var microsite: String?
    var showBundleContent: Boolean
    var pubnub: RemotePubNubConfiguration?
    val settingsCustomLinks: RemoteSettingsLinks?

    init {
        // A value not of the cast type throws here, as does null in a Boolean field; parseConfig
        // catches it and keeps the previous settings.
        isIapEnabled = remoteSettings.iapEnabled.value as Boolean
        isMomentsEnabled = remoteSettings.momentsEnabled.value as Boolean
        isGifEnabled = remoteSettings.gifEnabled.value as Boolean
        showPublishDate = remoteSettings.showPublishDate.value as Boolean
        microsite = remoteSettings.microsite.value as String?
        showBundleContent = remoteSettings.showBundleContent.value as Boolean
        pubnub = remoteSettings.pubnub.value as RemotePubNubConfiguration?

        settingsCustomLinks = remoteSettings.settingsCustomLinks.value as RemoteSettingsLinks?
    }
}
