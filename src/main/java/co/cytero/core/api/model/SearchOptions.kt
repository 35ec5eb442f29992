package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Which search tabs a channel shows; a missing flag shows its tab.
 */
class SearchOptions(
    @SerializedName("showMovies") val showMovies: Boolean = true,
    @SerializedName("showSeries") val showSeries: Boolean = true,
    @SerializedName("showVideos") val showVideos: Boolean = true,
    @SerializedName("showMoments") val showMoments: Boolean = true
) : Serializable
