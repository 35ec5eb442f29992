/*
 * Gson payload for one watch-time report; duration is in seconds, while the channel and content
 * progress fields may be null.
 */
package co.cytero.common.analytics

import com.google.gson.annotations.SerializedName

data class TimeWatchBody(
		@SerializedName("duration")
		val mWatchedDurationSec: Long, //seconds
		@SerializedName("videoUid")
		val mVideoUid: String,
		@SerializedName("channelId")
		val mChannelId: String?,
		@SerializedName("contentProgress")
		val mContentProgress: Long?,
		@SerializedName("contentDuration")
		val mContentDuration: Long?
)
