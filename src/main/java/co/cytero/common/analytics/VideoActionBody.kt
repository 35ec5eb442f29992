/*
 * Gson payload for one video action of a given type, with code and load time settable after
 * construction.
 */
package co.cytero.common.analytics

import com.google.gson.annotations.SerializedName

data class VideoActionBody(
		@SerializedName("videoUid")
		val mVideoUid: String?,
		@SerializedName("channelId")
		val mChannelId: String?,
		@SerializedName("type")
		val type: String,
		@SerializedName("code")
		var code: Int? = null,
		@SerializedName("loadTime")
		var loadTime: Long? = null
)
