/*
 * Gson body holding an email and password under those same keys.
 */
package co.cytero.common.data

import com.google.gson.annotations.SerializedName

data class ChangeEmailBody(
        @field:SerializedName("email")
        val email: String,

        @field:SerializedName("password")
        val password: String
)
