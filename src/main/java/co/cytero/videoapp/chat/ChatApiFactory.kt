/*
 * Builds a ChatApi from the remote pubnub keys, the session's device id and the app's endpoint,
 * and names chat channels by microsite and video.
 */
package co.cytero.videoapp.chat

import android.net.Uri
import android.text.TextUtils
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.remote.config.Settings
import co.cytero.videoapp.util.AppSettings
import com.pubnub.api.PNConfiguration
import com.pubnub.api.PubNub

object ChatApiFactory {

	@JvmStatic
	fun create(config: Settings, session: Session): ChatApi? {
		// Null when the pubnub settings are missing or either key is empty. No client is built
		// then.
		val configuration = config.run {
			val subKey = pubnub?.subscribeKey ?: return@run null
			val pubKey = pubnub?.publishKey ?: return@run null
			PNConfiguration().apply {
				if (!TextUtils.isEmpty(pubKey) && !TextUtils.isEmpty(subKey)) {
					publishKey = pubKey
					subscribeKey = subKey
				} else {
					return@run null
				}
				uuid = session.deviceId
				// The host and port of the endpoint become the PubNub origin, and TLS is used only
				// when the endpoint's scheme is https.
				Uri.parse(CyteroApplication.getInstance().getString(R.string.endpoint)).let { origin = it.authority; isSecure = it.scheme == "https" }
			}
		}

		return configuration?.let { ChatApi(PubNub(it)) }
	}

	/**
	 * Channel names take the form powr.<microsite>.<video uid>, so all viewers of one video on one
	 * microsite share a channel.
	 */
	@JvmStatic
	fun createChannel(videoItem: VideoItem) = "powr." + AppSettings.getMicrosite() + "." + videoItem.uid
}
