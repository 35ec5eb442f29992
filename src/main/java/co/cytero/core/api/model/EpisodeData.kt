package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * An episode's place: the series id, the series uid and its number in the season.
 */
class EpisodeData(
    @SerializedName("id") val id: String?,
    @SerializedName("seriesUid") val seriesUid: String?,
    @SerializedName("episode") val episode: Int?
) : Serializable
