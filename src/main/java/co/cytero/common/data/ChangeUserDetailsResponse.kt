/*
 * Gson response holding only the success flag of a user-details change.
 */
package co.cytero.common.data

import com.google.gson.annotations.SerializedName

data class ChangeUserDetailsResponse(
        @field:SerializedName("success")
        val success: Boolean
)
