/*
 * Calls the details presenter makes on its form: fill in names, date and gender, open the date
 * picker, show or clear an error, confirm success and close.
 */
package co.cytero.videoapp.ui.userinfo.edit.details

import co.cytero.videoapp.ui.base.IView

import java.util.Calendar

interface IEditDetailsView : IView {
    fun refreshUserName(firstName: String?, lastName: String?)
    fun refreshDateOfBirth(dateOfBirth: String?)
    /**
     * position is the gender's ordinal, its place in the spinner; both are null when none is set.
     */
    fun refreshGender(name: String?, position: Int?)
    fun showDatePicker(date: Calendar)
    fun clearError()
    fun showError(errorMessage: String)
    fun showSuccess()
    fun onDataSaved()
}
