/*
 * Receives the new email, its retyped copy and the password when saving.
 */
package co.cytero.videoapp.ui.userinfo.edit.email

import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.IPresenter

interface IEditEmailPresenter : IPresenter<MainRouter> {
    fun onSaveClicked(email: String, retypeEmail: String, password: String)
}
