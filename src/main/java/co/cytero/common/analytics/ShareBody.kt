/*
 * Gson body for a share event; mGroupId serializes as channelId, and only contentId may be null.
 */
package co.cytero.common.analytics

import com.google.gson.annotations.SerializedName

data class ShareBody(
        @SerializedName("channelId")
        val mGroupId: String,
        @SerializedName("contentId")
        val mContentId: String?,
        @SerializedName("type")
        val type: String,
        @SerializedName("videoUid")
        val mVideoUid: String)
