/*
 * Gson request body with a timemarker number and a tag string.
 */
package co.cytero.common.data

import com.google.gson.annotations.SerializedName

data class AddMomentBody(

        @SerializedName("timemarker")
        val mTimeMarker: Long,

        @SerializedName("tag")
        val mTag: String
)
