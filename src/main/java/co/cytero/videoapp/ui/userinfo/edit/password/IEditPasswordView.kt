/*
 * Password form calls: clear or show an error, close once saved.
 */
package co.cytero.videoapp.ui.userinfo.edit.password

import co.cytero.videoapp.ui.base.IView

interface IEditPasswordView : IView {
    fun clearError()
    fun showError(errorMessage: String)
    fun onDataSaved()
}
