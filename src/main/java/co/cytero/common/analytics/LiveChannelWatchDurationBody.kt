/*
 * Gson body pairing a live channel id with a watch duration, under matching JSON keys.
 */
package co.cytero.common.analytics

import com.google.gson.annotations.SerializedName

data class LiveChannelWatchDurationBody(
        @SerializedName("liveChannelId")
        val liveChannelId: String,
        @SerializedName("duration")
        val duration: Long
)
