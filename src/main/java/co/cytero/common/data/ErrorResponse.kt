/*
 * Gson error body of three strings, read from keys name, message and msg.
 */
package co.cytero.common.data

import com.google.gson.annotations.SerializedName

data class ErrorResponse(
        @field:SerializedName("name")
        val name: String,

        @field:SerializedName("message")
        val message: String,

        @field:SerializedName("msg")
        val msg: String
)
