/*
 * Events from the details form: save with the typed names, a gender pick, a request to change the
 * date, and the date picked.
 */
package co.cytero.videoapp.ui.userinfo.edit.details

import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.IPresenter

interface IEditDetailsPresenter : IPresenter<MainRouter> {
    fun onSaveClicked(firstName: String, lastName: String)
    fun onGenderSelected(gender: Gender)
    fun onDateChangeClicked()
    /**
     * month is zero-based, as in Calendar.
     */
    fun onDateSelected(year: Int, month: Int, dayOfMonth: Int)
}
