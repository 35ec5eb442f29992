/*
 * Declares the save action the password dialog invokes with all three typed strings.
 */
package co.cytero.videoapp.ui.userinfo.edit.password

import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.IPresenter

interface IEditPasswordPresenter : IPresenter<MainRouter> {
    fun onSaveClicked(currentPassword: String, newPassword: String, confirmPassword: String)
}
