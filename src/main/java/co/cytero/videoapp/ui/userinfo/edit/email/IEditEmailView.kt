/*
 * Email form calls: show the current address, clear or show an error, close once saved.
 */
package co.cytero.videoapp.ui.userinfo.edit.email

import co.cytero.videoapp.ui.base.IView

interface IEditEmailView : IView {
    fun refreshCurrentEmail(email: String)
    fun clearError()
    fun showError(errorMessage: String?)
    fun onDataSaved()
}
