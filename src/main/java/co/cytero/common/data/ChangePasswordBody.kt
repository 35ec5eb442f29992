/*
 * Gson body pairing the current password with the new one, keyed currentPassword and newPassword.
 */
package co.cytero.common.data

import com.google.gson.annotations.SerializedName

data class ChangePasswordBody(
        @field:SerializedName("currentPassword")
        val currentPassword: String,

        @field:SerializedName("newPassword")
        val newPassword: String
)
