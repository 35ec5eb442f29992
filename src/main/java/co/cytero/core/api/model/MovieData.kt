package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Details of a movie or series. The movie call answers with the video itself under "video".
 */
data class MovieData(
    @SerializedName("background") val background: String? = null,
    @SerializedName("poster") val poster: String? = null,
    @SerializedName("video") var video: VideoItem? = null,
    @SerializedName("seasons") val seasons: Array<SeriesSeason>? = null,
    @SerializedName("uid") val uid: String = "",
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("releaseYear") val releaseYear: Int = 0,
    @SerializedName("channels") val channelIds: Array<String>? = null,
    @SerializedName("genres") val genres: Array<String>? = null,
    @SerializedName("mpaa") val mpaa: String? = null,
    @SerializedName("extras") val extras: Array<String>? = null,
    @SerializedName("creators") val creators: Array<String>? = null,
    @SerializedName("directors") val directors: Array<String>? = null,
    @SerializedName("cast") val cast: Array<String>? = null,
    @SerializedName("id") val id: String? = null
) : Serializable
