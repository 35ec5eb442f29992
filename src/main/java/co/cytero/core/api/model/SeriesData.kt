package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The series an episode belongs to, as far as lists show it.
 */
class SeriesData(@SerializedName("title") val title: String?) : Serializable
