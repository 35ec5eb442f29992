/*
 * Gson model of a video's category name, which may be null.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class VideoCategory(@SerializedName("name") val name: String?) : Serializable
