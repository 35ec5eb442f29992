/*
 * Gson body for user details; gender is a plain string and the birth date, keyed dob, is a
 * nullable Int.
 */
package co.cytero.common.data

import com.google.gson.annotations.SerializedName

data class ChangeUserDetailsBody(

        @field:SerializedName("firstName")
        val firstName: String,

        @field:SerializedName("lastName")
        val lastName: String,

        @field:SerializedName("gender")
        val gender: String,

        @field:SerializedName("dob")
        val dateOfBirth: Int?
)
