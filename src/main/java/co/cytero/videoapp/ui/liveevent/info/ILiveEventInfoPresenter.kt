/*
 * Presenter of a live event info screen: play and rating, with visibility changes ignored by
 * default.
 */
package co.cytero.videoapp.ui.liveevent.info

import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.IPresenter

interface ILiveEventInfoPresenter : IPresenter<MainRouter> {
    fun onPlayClicked()
    fun changeRateStatus(rated: Boolean, liked: Boolean)

    override fun onVisibilityChanged(visible: Boolean) {}
}
