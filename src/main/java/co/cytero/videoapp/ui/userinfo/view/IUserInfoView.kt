/*
 * Fills the profile screen with email, display name, gender and birth date strings.
 */
package co.cytero.videoapp.ui.userinfo.view

import co.cytero.videoapp.ui.base.IView

interface IUserInfoView : IView {
    fun refreshUserInfo(email: String, displayName: String, gender: String, dateOfBirth: String)
}
