/*
 * Gson body for a live channel event; channelId serializes as liveChannelId, eventType as type.
 */
package co.cytero.common.analytics

import com.google.gson.annotations.SerializedName

data class LiveChannelEventBody(
        @SerializedName("liveChannelId")
        val channelId: String?,
        @SerializedName("type")
        val eventType: String
)
