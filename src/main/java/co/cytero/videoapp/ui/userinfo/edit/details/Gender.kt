/*
 * Lists the genders a profile can hold, each with the value sent to the API and a display label
 * loaded lazily from the app's string resources.
 */
package co.cytero.videoapp.ui.userinfo.edit.details

import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication

enum class Gender(val apiValue: String) {
    Unspecified(""),
    Male("male"),
    Female("female");

    val dropName: String by lazy {
        when (this) {
            Unspecified -> "-----"
            Male -> CyteroApplication.getInstance().getString(R.string.profile_gender_male)
            Female -> CyteroApplication.getInstance().getString(R.string.profile_gender_female)
        }
    }

    val selectedName: String by lazy {
        dropName
    }
}
