/*
 * Adds User properties that turn the raw date-of-birth string and gender value into a Calendar and
 * a Gender.
 */
package co.cytero.videoapp.extensions

import co.cytero.core.api.model.User
import co.cytero.videoapp.ui.userinfo.edit.details.Gender
import co.cytero.videoapp.util.DateUtils

import java.util.Calendar

val User.parsedDateOfBirth: Calendar?
    get() = dateOfBirth?.let { Calendar.getInstance().apply { timeInMillis = DateUtils.USER_DETAILS_DATE_FORMAT.parse(it).time } }

val User.parsedGender: Gender
    get() {
        gender?.let {
            for (g in Gender.values()) if (g.apiValue == it) return g
        }
        // Null and unrecognised gender values both end here.
        return Gender.Unspecified
    }
