/*
 * Mutable holder of the date of birth and gender picked while editing.
 */
package co.cytero.videoapp.ui.userinfo.edit.details

import java.util.Calendar

/**
 * The choices being edited; null means none yet.
 */
class EditDetailsModel {
    var mDateOfBirth: Calendar? = null
    var mGender: Gender? = null
}
